/*
 * Opens a thread from the threads list and checks its messages screen. It covers how received and
 * sent rows look, how a tap toggles a message for export and how the menu and the threads row
 * follow. It also covers how a group names senders and how a long press exports one MMS
 * attachment. openMessages clicks a threads row and starts the activity that click launched.
 * messageRow builds a fresh row view from the adapter, so it shows the current selection.
 */
package com.quavitec.exportmessages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitec.exportmessages.activities.MessagesActivity;
import com.quavitec.exportmessages.dialogs.InformationalDialog;

import org.junit.Test;

import java.nio.file.Files;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 12: a thread's messages, and exporting one MMS attachment. */
public class MessagesTest extends AppTest {

    private static MessagesActivity openMessages(Activity threads, int position) {
        ListView list = threads.findViewById(R.id.threadsListView);
        // getChildAt(position) is the row at that position only while the list shows its first row
        // at the top.
        list.performItemClick(list.getChildAt(position), position, position);
        return next(threads, MessagesActivity.class);
    }

    private static View messageRow(Activity messages, int position) {
        return row(messages, R.id.messagesListView, position);
    }

    @Test
    public void messagesShowSidesDatesAndToggleForExport() throws Exception {
        phoneWithThreads();
        Activity threads = openThreads();
        MessagesActivity messages = openMessages(threads, 1);
        assertTrue(shown(latest(InformationalDialog.class)).startsWith("Messages\n"));

        View received = messageRow(messages, 0);
        assertEquals("Hi Owen", text(received, R.id.item_message_textView_messageText));
        assertEquals(Data.getInstance().getMessageDateFormat().format(new Date(1_000_000)),
                text(received, R.id.item_message_textView_messageDate));
        // Masking with the flag ignores vertical and other gravity bits; received text sits at the
        // start, sent text at the end.
        assertEquals(Gravity.START, ((TextView) received.findViewById(R.id.item_message_textView_messageText)).getGravity() & Gravity.START);
        // Only received rows carry the other side's avatar; the sent row's image view stays empty.
        assertEquals(R.drawable.ic_user, shadowOf(((ImageView) received.findViewById(R.id.item_message_imageView_other)).getDrawable()).getCreatedFromResId());
        View sent = messageRow(messages, 1);
        assertEquals(Gravity.END, ((TextView) sent.findViewById(R.id.item_message_textView_messageText)).getGravity() & Gravity.END);
        assertEquals(null, ((ImageView) sent.findViewById(R.id.item_message_imageView_other)).getDrawable());

        // A tap anywhere on the row toggles the message; its checkbox button takes no tap.
        ListView list = messages.findViewById(R.id.messagesListView);
        // The checkbox takes no taps, so the row's item click handles them.
        assertFalse(list.getChildAt(0).findViewById(R.id.item_message_checkboxButton).isClickable());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A new row view is built to read the checkbox drawable after the toggle.
        assertEquals(R.drawable.checkbox_full_32, shadowOf(messageRow(messages, 0)
                .findViewById(R.id.item_message_checkboxButton).getBackground()).getCreatedFromResId());
        assertTrue(menu(messages).findItem(R.id.action_selectNone).isEnabled());

        select(messages, R.id.action_selectAll);
        // With every message selected, Select all is turned off; Select none is on once one
        // message is selected.
        assertFalse(menu(messages).findItem(R.id.action_selectAll).isEnabled());
        select(messages, R.id.action_selectNone);
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Sends the threads screen a canceled result with no data for the messages screen it
        // started. Its row still counts one selected of three messages, so the count does not come
        // from the result.
        shadowOf(threads).receiveResult(shadowOf(threads).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Alice (1/3)", text(row(threads, R.id.threadsListView, 1), R.id.item_contact_textView));
    }

    @Test
    public void groupThreadNamesTheSenderOfReceivedMessages() throws Exception {
        phoneWithThreads();
        MessagesActivity messages = openMessages(openThreads(), 2);
        // A received group message shows its sender's name on its own line above the text; a sent
        // one shows the text alone.
        assertEquals("Bob\nParty at 8", text(messageRow(messages, 0), R.id.item_message_textView_messageText));
        assertEquals("See you", text(messageRow(messages, 1), R.id.item_message_textView_messageText));
    }

    @Test
    public void longPressOnMmsExportsTheChosenAttachment() throws Exception {
        phoneWithThreads();
        MessagesActivity messages = openMessages(openThreads(), 1);
        ListView list = messages.findViewById(R.id.messagesListView);
        list.getChildAt(2).performLongClick();
        idle();
        AlertDialog contextMenu = latest(AlertDialog.class);
        // The menu offers only the picture: the SMIL and text parts of that MMS are not listed.
        assertEquals("Export attachment\na.png\n", shown(contextMenu));
        contextMenu.getListView().performItemClick(contextMenu.getListView().getChildAt(0), 0, 0);
        idle();

        Intent share = chosen(messages, "Export attachment to");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals("a.png", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("a.png", sharedFile(share).getName());
        // The shared file takes the part's filename and holds the same bytes as the stored part.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(sharedFile(share).toPath()));
    }
}
