package com.quavitec.exportmessages;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quavitec.exportmessages.activities.ThreadsActivity;
import com.quavitec.exportmessages.stubs.PhoneStores;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with the phone's stores from stubs/ (owner +1 555-123-4567 on a US
 * SIM), and fills them the way a phone would hold its messages and contacts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    private PhoneStores phoneStores;

    @Before
    public void installPhone() throws Exception {
        controllers.clear();
        phoneStores = PhoneStores.install("555-123-4567", "us");
        // LoadMessageThreadsTask's background work runs at once; its result waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        insert("content://com.android.contacts/profile", "display_name", "Owen Owner");
    }

    @After
    public void removePhone() {
        phoneStores.shutdown();
    }

    protected static Uri insert(String uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        return RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), values);
    }

    protected static void contact(String name, String number) {
        Uri contact = insert("content://com.android.contacts/contacts", "display_name", name, "has_phone_number", 1);
        insert("content://com.android.contacts/data/phones", "contact_id", contact.getLastPathSegment(), "data1", number);
    }

    /** type 1 is received, 2 sent; date in milliseconds. */
    protected static void sms(String address, long date, String body, int type) {
        insert("content://sms/", "address", address, "date", date, "body", body, "type", type);
    }

    /** An MMS to or from the addresses (m_type 132 received, 128 sent; date in seconds); returns its id. */
    protected static String mms(long date, int mType, String... addresses) {
        String id = insert("content://mms/", "date", date, "m_type", mType).getLastPathSegment();
        for (String address : addresses) {
            insert("content://mms/" + id + "/addr", "msg_id", id, "address", address);
        }
        return id;
    }

    protected static void textPart(String mmsId, String text) {
        insert("content://mms/part", "mid", mmsId, "ct", "text/plain", "text", text);
    }

    protected static void mediaPart(String mmsId, String contentType, String filename, byte[] bytes) throws IOException {
        File data = File.createTempFile("part", ".bin");
        data.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(data)) {
            out.write(bytes);
        }
        insert("content://mms/part", "mid", mmsId, "ct", contentType, "_data", data.getPath(), "cl", filename);
    }

    /** Starts the app from its launcher entry. */
    protected static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(type, shadowOf(from).getNextStartedActivity());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Closes the activity as the system does when the user leaves it. */
    protected static void close(Activity activity) {
        activity.finish();
        controllers.get(activity).pause().stop().destroy();
    }

    /** Opens the threads screen as a user does: launcher, then the Threads button. */
    protected static Activity openThreads() throws Exception {
        Activity main = launch();
        main.findViewById(R.id.button_threads).performClick();
        return next(main, ThreadsActivity.class);
    }

    /**
     * Three one-to-one threads and one group: Alice (two SMS, and an MMS with a picture), a number
     * that no contact has (one SMS), and Bob, Carol and that number with two MMS. An SMS from a
     * sender named with letters is left out.
     */
    protected static void phoneWithThreads() throws IOException {
        contact("Alice", "(555) 222-3333");
        contact("Bob", "555-444-5555");
        contact("Carol", "555 666 7777");
        sms("5552223333", 1_000_000, "Hi Owen", 1);
        sms("555-222-3333", 2_000_000, "Hi Alice", 2);
        sms("5559998888", 3_000_000, "Who is this?", 1);
        sms("GOOGLE", 3_500_000, "Your code is 1234", 1);
        String photo = mms(4_000, 132, "5552223333", "5551234567");
        insert("content://mms/part", "mid", photo, "ct", "application/smil", "cl", "smil.xml");
        textPart(photo, "Look");
        mediaPart(photo, "image/png", "a.png", new byte[]{1, 2, 3});
        textPart(mms(5_000, 132, "5554445555", "5559998888", "5556667777", "5551234567"), "Party at 8");
        textPart(mms(6_000, 128, "5556667777", "5559998888", "5554445555"), "See you");
    }

    /** The options menu as the action bar builds it. */
    protected static Menu menu(Activity activity) {
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    protected static void select(Activity activity, int itemId) {
        activity.onOptionsItemSelected(menu(activity).findItem(itemId));
        idle();
    }

    /** The intent that the activity handed to the system's chooser last, checking the chooser's title. */
    protected static Intent chosen(Activity activity, String chooserTitle) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(chooserTitle, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    protected static File sharedFile(Intent share) {
        return new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** The rows' texts of a list, one per line. */
    protected static String rows(Activity activity, int listId, int textId) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ((ListView) activity.findViewById(listId)).getCount(); i++) {
            sb.append(text(row(activity, listId, i), textId)).append('\n');
        }
        return sb.toString();
    }

    protected static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The dialog of that type shown last, or null. */
    protected static <T extends Dialog> T latest(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i))) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** The texts that the dialog shows, one per line. */
    protected static String shown(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        for (TextView view : visibleTexts(dialog.getWindow().getDecorView(), new ArrayList<TextView>())) {
            sb.append(view.getText()).append('\n');
        }
        return sb.toString();
    }

    /** Taps the dialog's button or box that shows the label. */
    protected static void click(Dialog dialog, String label) {
        for (TextView view : visibleTexts(dialog.getWindow().getDecorView(), new ArrayList<TextView>())) {
            if (view.getText().toString().equals(label)) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(label + " is not in the dialog:\n" + shown(dialog));
    }

    private static List<TextView> visibleTexts(View view, List<TextView> found) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                found.add((TextView) view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    visibleTexts(((ViewGroup) view).getChildAt(i), found);
                }
            }
        }
        return found;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
