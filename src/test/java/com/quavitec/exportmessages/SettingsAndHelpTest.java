/*
 * Robolectric tests that drive the settings and help screens from the main screen through the
 * AppTest helpers. The first test changes the default sort order in a dialog and follows it into
 * the stored preference, the settings row and the threads screen. The second test presses each
 * help button and checks the dialog or intent it produces. Because no app store is registered
 * here, rating ends in the error dialog.
 */
package com.quavitec.exportmessages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.quavitec.exportmessages.activities.HelpActivity;
import com.quavitec.exportmessages.activities.SettingsActivity;
import com.quavitec.exportmessages.dialogs.LongTextDialog;
import com.quavitec.exportmessages.dialogs.SortOrderDialog;
import com.quavitec.exportmessages.model.SortOrder;
import com.quavitec.sweetlib.SweetAlertDialog;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14: the settings and help screens. */
public class SettingsAndHelpTest extends AppTest {

    @Test
    public void defaultSortOrderIsShownChosenSavedAndUsedByTheThreadsScreen() throws Exception {
        phoneWithThreads();
        Activity main = launch();
        main.findViewById(R.id.button_settings).performClick();
        SettingsActivity settings = next(main, SettingsActivity.class);
        // Row 0 of the settings list holds the default sort order, and it reads Name, Ascending
        // before anything has been saved.
        assertEquals("Default sort order", text(row(settings, R.id.settingsListView, 0), R.id.item_detail_name));
        assertEquals("Name, Ascending", text(row(settings, R.id.settingsListView, 0), R.id.item_detail_description));

        ListView list = settings.findViewById(R.id.settingsListView);
        // Clicking child 0 at position 0 takes the same list path as a user's tap and opens the
        // sort dialog.
        list.performItemClick(list.getChildAt(0), 0, 0);
        SortOrderDialog dialog = latest(SortOrderDialog.class);
        assertTrue(shown(dialog).startsWith("Default sort order\n"));
        click(dialog, "Last message time");
        click(dialog, "Descending");
        click(dialog, "OK");
        // The preference is read back so the test proves that both the method and the direction
        // were stored, not only that the row's label changed.
        SortOrder saved = Prefs.getDefaultSortOrder(settings);
        assertEquals(SortOrder.SortMethod.LAST_MESSAGE_TIME, saved.getSortMethod());
        assertEquals(SortOrder.SortDirection.DESCENDING, saved.getSortDirection());
        assertEquals("Last message time, Descending", text(row(settings, R.id.settingsListView, 0), R.id.item_detail_description));

        Activity threads = openThreads();
        // These are the three threads that ThreadsTest lists in name order, now with the newest
        // last message first, so the saved default reaches a newly opened threads screen.
        assertEquals("Bob, Carol, +15559998888 (0/2)\nAlice (0/3)\n+15559998888 (0/1)\n",
                rows(threads, R.id.threadsListView, R.id.item_contact_textView));
    }

    @Test
    public void helpShowsGuideAndCreditsSendsFeedbackAndRates() throws Exception {
        Activity main = launch();
        main.findViewById(R.id.button_help).performClick();
        HelpActivity help = next(main, HelpActivity.class);

        help.findViewById(R.id.button_user_guide).performClick();
        LongTextDialog guide = latest(LongTextDialog.class);
        assertTrue(shown(guide).startsWith("User guide\nExport Messages reads the text (SMS) and picture (MMS) messages"));
        help.findViewById(R.id.button_credits).performClick();
        assertTrue(shown(latest(LongTextDialog.class)).startsWith("Credits\nExport Messages by Quavitec."));

        help.findViewById(R.id.button_feedback).performClick();
        Intent email = chosen(help, "Choose an email program");
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:"), email.getData());
        assertArrayEquals(new String[]{"feedback@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Export Messages feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));

        help.findViewById(R.id.button_rate).performClick();
        assertTrue(shown(latest(SweetAlertDialog.class)).startsWith("Error\n"));
        // Null means that pressing rate started no activity and only showed the error.
        assertEquals(null, shadowOf(help).getNextStartedActivity());
    }
}
