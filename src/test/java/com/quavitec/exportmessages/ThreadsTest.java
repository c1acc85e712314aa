/*
 * Robolectric tests of the threads screen over the fake stores that phoneWithThreads fills. They
 * check the row labels (name, then selected/total messages), the row pictures and checkboxes, the
 * threads the loader builds in Data, the menu's selection and sort actions, and refresh. imageOf
 * and checkboxOf read which drawable resource a row's views were created from.
 */
package com.quavitec.exportmessages;

import android.app.Activity;
import android.view.Menu;
import android.view.View;

import com.quavitec.exportmessages.dialogs.InformationalDialog;
import com.quavitec.exportmessages.dialogs.SortOrderDialog;
import com.quavitec.exportmessages.model.Message;
import com.quavitec.exportmessages.model.MessageThread;
import com.quavitec.sweetlib.SweetAlertDialog;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 to 6: the threads list, selecting threads, sorting and refreshing. */
public class ThreadsTest extends AppTest {

    @Test
    public void listShowsThreadsNamedFromContactsWithPicturesCountsAndFirstVisitInfo() throws Exception {
        phoneWithThreads();
        Activity threads = openThreads();
        // In the default name ascending order, a number beginning with + sorts before letters. The
        // group row is named from its members' contacts, and a member without a contact keeps its
        // number.
        assertEquals("+15559998888 (0/1)\nAlice (0/3)\nBob, Carol, +15559998888 (0/2)\n",
                rows(threads, R.id.threadsListView, R.id.item_contact_textView));
        // The pictures tell the cases apart: offline for a number without a contact, user for a
        // contact, and group for the shared thread.
        assertEquals(R.drawable.ic_user_offline, imageOf(threads, 0));
        assertEquals(R.drawable.ic_user, imageOf(threads, 1));
        assertEquals(R.drawable.ic_group, imageOf(threads, 2));
        assertEquals(R.drawable.checkbox_empty_32, checkboxOf(threads, 1));

        InformationalDialog info = latest(InformationalDialog.class);
        assertTrue(info.isShowing());
        assertTrue(shown(info).startsWith("Threads\n"));
        click(info, "Do not show this again");
        click(info, "Close");
        assertFalse(info.isShowing());
        threads.finish();
        openThreads();
        // Reopening creates no new info dialog, so the old one stays the latest, because Do not
        // show this again was saved.
        assertEquals(info, latest(InformationalDialog.class));
    }

    private static int imageOf(Activity threads, int position) {
        // The shadow reports which resource id the view's drawable was created from, which avoids
        // comparing bitmaps.
        return shadowOf(((android.widget.ImageView) row(threads, R.id.threadsListView, position)
                .findViewById(R.id.item_contact_imageView)).getDrawable()).getCreatedFromResId();
    }

    private static int checkboxOf(Activity threads, int position) {
        return shadowOf(row(threads, R.id.threadsListView, position)
                .findViewById(R.id.item_contact_checkboxButton).getBackground()).getCreatedFromResId();
    }

    @Test
    public void noMessagesGivesTheWarning() throws Exception {
        // Without phoneWithThreads the stores are empty, so opening the list gives the warning.
        openThreads();
        SweetAlertDialog dialog = latest(SweetAlertDialog.class);
        assertTrue(dialog.isShowing());
        assertEquals("No messages\nNo text or picture messages were found on this phone.\nOK\n", shown(dialog));
        click(dialog, "OK");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingGroupsNumbersAndMmsRecipientsAndNamesTheSpeakers() throws Exception {
        phoneWithThreads();
        openThreads();
        List<MessageThread> threads = Data.getInstance().getMessageThreads();
        // Index 1 is Alice in the default name order.
        MessageThread alice = threads.get(1);
        assertEquals("+15552223333", alice.getPhoneNumber());
        assertFalse(alice.isGroupThread());
        // Oldest first; the MMS to Alice and the owner joins her SMS, its first text part is its text.
        assertEquals("Hi Owen|Alice", textAndSpeaker(alice.getMessages().get(0)));
        assertEquals("Hi Alice|Owen Owner", textAndSpeaker(alice.getMessages().get(1)));
        assertEquals("Look [a.png]|Alice", textAndSpeaker(alice.getMessages().get(2)));
        // A number that has no contact gets the NOT_A_CONTACT marker as its speaker URI.
        assertEquals("NOT_A_CONTACT", threads.get(0).getMessages().get(0).getSpeakerContactUri());

        // Both MMS share a thread whatever the order of their recipients; the owner is left out.
        MessageThread group = threads.get(2);
        assertTrue(group.isGroupThread());
        // The group's number is its recipients joined by spaces in ascending order, with the
        // owner's number left out.
        assertEquals("+15554445555 +15556667777 +15559998888", group.getPhoneNumber());
        assertEquals("Party at 8|Bob", textAndSpeaker(group.getMessages().get(0)));
        assertEquals("See you|Owen Owner", textAndSpeaker(group.getMessages().get(1)));
    }

    private static String textAndSpeaker(Message message) {
        return message.getMessageText() + "|" + message.getSpeakerDisplayName();
    }

    @Test
    public void checkboxButtonAndMenuSelectThreads() throws Exception {
        phoneWithThreads();
        Activity threads = openThreads();
        Menu menu = menu(threads);
        // With nothing selected, export and select none are disabled, while select all and sort
        // stay enabled.
        assertFalse(menu.findItem(R.id.action_export_rootMenu).isEnabled());
        assertFalse(menu.findItem(R.id.action_selectNone).isEnabled());
        assertTrue(menu.findItem(R.id.action_selectAll).isEnabled());
        assertTrue(menu.findItem(R.id.action_sortBy).isEnabled());

        View checkbox = row(threads, R.id.threadsListView, 1).findViewById(R.id.item_contact_checkboxButton);
        // A non-focusable checkbox keeps the list row itself clickable, because a focusable child
        // in a ListView row takes the item click away.
        assertFalse(checkbox.isFocusable());
        checkbox.performClick();
        assertEquals("Alice (3/3)", text(row(threads, R.id.threadsListView, 1), R.id.item_contact_textView));
        assertEquals(R.drawable.checkbox_full_32, checkboxOf(threads, 1));
        assertTrue(menu(threads).findItem(R.id.action_export_rootMenu).isEnabled());

        // A partly selected thread is cleared, not filled.
        Data.getInstance().getMessageThreads().get(1).getMessages().get(0).setSelectedForExport(false);
        assertEquals(R.drawable.checkbox_partial_32, checkboxOf(threads, 1));
        row(threads, R.id.threadsListView, 1).findViewById(R.id.item_contact_checkboxButton).performClick();
        assertEquals("Alice (0/3)", text(row(threads, R.id.threadsListView, 1), R.id.item_contact_textView));

        select(threads, R.id.action_selectAll);
        assertEquals("+15559998888 (1/1)\nAlice (3/3)\nBob, Carol, +15559998888 (2/2)\n",
                rows(threads, R.id.threadsListView, R.id.item_contact_textView));
        // When every message is selected, select all has nothing left to do and is disabled.
        assertFalse(menu(threads).findItem(R.id.action_selectAll).isEnabled());
        select(threads, R.id.action_selectNone);
        assertEquals("+15559998888 (0/1)\nAlice (0/3)\nBob, Carol, +15559998888 (0/2)\n",
                rows(threads, R.id.threadsListView, R.id.item_contact_textView));
    }

    @Test
    public void sortDialogReordersTheList() throws Exception {
        phoneWithThreads();
        Activity threads = openThreads();
        select(threads, R.id.action_sortBy);
        SortOrderDialog dialog = latest(SortOrderDialog.class);
        // The dialog offers four methods and two directions.
        assertTrue(shown(dialog).startsWith("Sort threads by\nName\nContacts first\nLast message time\nMessage count\nAscending\nDescending\n"));
        click(dialog, "Message count");
        click(dialog, "Descending");
        click(dialog, "OK");
        assertFalse(dialog.isShowing());
        // Message count descending orders the rows by total messages: 3, 2, then 1.
        assertEquals("Alice (0/3)\nBob, Carol, +15559998888 (0/2)\n+15559998888 (0/1)\n",
                rows(threads, R.id.threadsListView, R.id.item_contact_textView));
    }

    @Test
    public void refreshReloadsAndSaysSo() throws Exception {
        phoneWithThreads();
        Activity threads = openThreads();
        // The SMS added after loading stays hidden until refresh. Its number, stored without a
        // country code, shows as +1 and sorts first by name.
        sms("5553334444", 7_000_000, "New here", 1);
        select(threads, R.id.action_refresh);
        assertEquals("Success\nThe messages were reloaded.\nOK\n", shown(latest(SweetAlertDialog.class)));
        assertEquals("+15553334444 (0/1)\n+15559998888 (0/1)\nAlice (0/3)\nBob, Carol, +15559998888 (0/2)\n",
                rows(threads, R.id.threadsListView, R.id.item_contact_textView));
    }
}
