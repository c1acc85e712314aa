/*
 * Lists the messages of the thread that Data marks as active, lets the user tick messages for
 * export, and exports a single attachment of a multimedia message through a long-press menu. The
 * list adapter is built on the thread's message list, and selection flags live on the Message
 * objects, so notifyDataSetChanged is enough to redraw them. After every selection change the
 * options menu is invalidated, so onPrepareOptionsMenu recomputes whether Select all and Select
 * none are enabled. An attachment is first written to a temporary file and then handed to a share
 * chooser.
 */
package com.quavitec.exportmessages.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitec.exportmessages.Data;
import com.quavitec.exportmessages.Prefs;
import com.quavitec.exportmessages.R;
import com.quavitec.exportmessages.common.SDCard;
import com.quavitec.exportmessages.common.ShareUtils;
import com.quavitec.exportmessages.dialogs.InformationalDialog;
import com.quavitec.exportmessages.model.MMessage;
import com.quavitec.exportmessages.model.MPart;
import com.quavitec.exportmessages.model.Message;
import com.quavitec.exportmessages.model.MessageFolder;
import com.quavitec.exportmessages.model.MessageThread;
import com.quavitec.sweetlib.SweetAlertDialog;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.concurrent.Callable;

public class MessagesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Taken from Data once in onCreate. The active thread must be set before this screen starts,
     * because getActiveMessageThread returns null for an out-of-range index and this field is
     * dereferenced without a check.
     */
    private MessageThread messageThread;
    private ListView messagesListView;
    private MessageAdapter listAdapter;
    /**
     * The shared format from Data, so message dates are formatted the same way wherever it is
     * used.
     */
    private DateFormat messageDateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_activity_messages);

        messageDateFormat = Data.getInstance().getMessageDateFormat();

        messageThread = Data.getInstance().getActiveMessageThread();

        messagesListView = findViewById(R.id.messagesListView);
        listAdapter = new MessageAdapter();
        messagesListView.setAdapter(listAdapter);
        messagesListView.setOnItemClickListener(this);
        registerForContextMenu(messagesListView);

        // The callable passed as the dismiss action clears the flag in Prefs, so the dialog stops
        // appearing once the user chooses the don't-show-again button.
        if (Prefs.getInfoMessages(this)) {
            InformationalDialog dlg = new InformationalDialog( this // context
                    , getString(R.string.info_messages_title) // title
                    , getString(R.string.info_messages_content) // contentText
                    , new Callable<Void>() { @Override  public Void call() throws Exception {
                                Prefs.dismissInfoMessages(MessagesActivity.this);
                                return null;
                            }
                       } // dismissCallable
                    , getString(R.string.info_do_not_show_this_again)); // dismissButtonText
            dlg.show();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_messages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_selectAll:
                selectMessages(true);
                break;
            case R.id.action_selectNone:
                selectMessages(false);
                break;
        }
        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Clicking a row toggles its export flag; the adapter is refreshed to redraw the checkbox,
        // and the menu is invalidated so its items are enabled again correctly.
        Message message = (Message) messagesListView.getItemAtPosition(position); // get selected list item
        message.setSelectedForExport(!message.isSelectedForExport());
        listAdapter.notifyDataSetChanged();
        MessagesActivity.this.invalidateOptionsMenu();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (v.getId() == R.id.messagesListView) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Message message = (Message) messagesListView.getItemAtPosition(info.position); // get selected list item
            // Only multimedia messages with at least one part get menu items. Each part's item id
            // is its index plus 1000, which onContextItemSelected subtracts back, so the third
            // part gets id 1002.
            if (message instanceof MMessage) {
                MMessage mMessage = (MMessage) message;
                if (mMessage.getParts().size() > 0) {
                    menu.setHeaderTitle(getString(R.string.menuHeader_export_attachment));
                    for (int idx = 0; idx < mMessage.getParts().size(); idx++) {
                        MPart part = mMessage.getParts().get(idx);
                        menu.add(Menu.NONE, idx + 1000, Menu.NONE, part.getFilename());
                    }
                }
            }
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids from 1000 up are the attachment items added in onCreateContextMenu; item 1002 maps
        // back to part 2. The size check keeps that index inside the part list, and all other ids
        // go to the superclass.
        if (item.getItemId() >= 1000) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            Message message = (Message) messagesListView.getItemAtPosition(info.position); // get selected list item
            if (message instanceof MMessage) {
                int partIdx = item.getItemId() - 1000;
                MMessage mMessage = (MMessage) message;
                if (mMessage.getParts().size() > partIdx) {
                    exportPart(mMessage.getParts().get(partIdx));
                    return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Writes the part to a temporary file through SDCard and passes that file, with the part's
     * filename and content type, to the share chooser. A null file and an IOException both end in
     * the same error dialog.
     */
    private void exportPart(MPart part) {
        // First write the bytes to a temp file (named locally with the filename in part)
        File tempFile;
        try {
            tempFile = SDCard.getInstance().writePartToFile(this, part);
            if (tempFile == null) {
                Log.e("exportPart", "writePartToFile returned null");
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Error")
                        .setContentText(getString(R.string.toast_export_attachment_failed))
                        .show();
            } else {
                ShareUtils.shareFile(this,
                        getString(R.string.title_export_attachment_to),
                        tempFile,
                        part.getFilename(),
                        part.getContentType(),
                        102);
            }
        } catch (IOException e) {
            Log.e("exportPart", "Exception occurred.", e);
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Error")
                    .setContentText(getString(R.string.toast_export_attachment_failed))
                    .show();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // With 5 messages and 2 selected, both items are enabled; with 5 of 5 selected, only
        // Select none is; with no messages, both are disabled.
        int itemCount = messageThread.getMessages().size();
        int itemsSelected = messageThread.getAllMessagesForExportCount();

        MenuItem selectAllMenuItem = menu.findItem(R.id.action_selectAll);
        selectAllMenuItem.setEnabled(itemCount > 0 && itemsSelected < itemCount);

        MenuItem selectNoneMenuItem = menu.findItem(R.id.action_selectNone);
        selectNoneMenuItem.setEnabled(itemsSelected > 0);

        return super.onPrepareOptionsMenu(menu);
    }
    private void selectMessages(boolean allMessages) {
        // Hands the bulk change to the thread, then refreshes the rows and the menu the same way a
        // single click does.
        messageThread.setAllMessagesForExport(allMessages);
        listAdapter.notifyDataSetChanged();
        MessagesActivity.this.invalidateOptionsMenu();
    }
    private class MessageAdapter extends ArrayAdapter<Message> {
        public MessageAdapter() {
            super(MessagesActivity.this, R.layout.layout_listitem_message, messageThread.getMessages());
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View itemView = view;
            // Reuses a recycled row when one is given; every view below is set again, because a
            // reused row still shows the previous message.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.layout_listitem_message, parent, false);
            }
            Message message = messageThread.getMessages().get(position);

            Button checkboxButton = itemView.findViewById(R.id.item_message_checkboxButton);
            TextView messageText = itemView.findViewById(R.id.item_message_textView_messageText);
            TextView messageDate = itemView.findViewById(R.id.item_message_textView_messageDate);
            ImageView imageViewOther = itemView.findViewById(R.id.item_message_imageView_other);
            ImageView imageViewMe = itemView.findViewById(R.id.item_message_imageView_me);

            checkboxButton.setBackgroundResource(message.isSelectedForExport() ? R.drawable.checkbox_full_32 : R.drawable.checkbox_empty_32);

            boolean messageReceived;
            // Only inbox messages count as received; every other folder is drawn as sent, aligned
            // to the end with the avatar on the "me" side.
            if (message.getMessageFolder() == MessageFolder.MESSAGE_TYPE_INBOX) {
                // Message Received
                messageReceived = true;
            } else {
                // Message Sent
                messageReceived = false;
            }

            messageText.setText(getMessageTextForDisplay(message));
            // The shared pattern gives weekday, month, day and year, then 12-hour time with
            // seconds and an AM/PM marker.
            messageDate.setText(messageDateFormat.format(message.getMessageDate()));

            if (messageReceived) {

                // A null contact URI gives the generic user icon, the literal NOT_A_CONTACT gives
                // the offline icon, and any other value is parsed as an image URI.
                if (message.getSpeakerContactUri() == null) {
                    imageViewOther.setImageResource(R.drawable.ic_user);
                } else {
                    if (message.getSpeakerContactUri().equals("NOT_A_CONTACT")) {
                        imageViewOther.setImageResource(R.drawable.ic_user_offline);
                    } else {
                        imageViewOther.setImageURI(Uri.parse(message.getSpeakerContactUri()));
                    }
                }
                // Clears the unused avatar so a recycled row doesn't keep the image from its
                // previous message.
                imageViewMe.setImageURI(null);

                messageText.setGravity(Gravity.START);
                messageDate.setGravity(Gravity.START);

            } else {

                imageViewOther.setImageURI(null);
                if (message.getSpeakerContactUri() == null) {
                    imageViewMe.setImageResource(R.drawable.ic_user);
                } else {
                    if (message.getSpeakerContactUri().equals("NOT_A_CONTACT")) {
                        imageViewMe.setImageResource(R.drawable.ic_user_offline);
                    } else {
                        imageViewMe.setImageURI(Uri.parse(message.getSpeakerContactUri()));
                    }
                }

                messageText.setGravity(Gravity.END);
                messageDate.setGravity(Gravity.END);
            }

            return itemView;

        } // getView
    }
    /**
     * Cheapie helper function to customize how the sender's name shows up in group texts.
     */
    private String getMessageTextForDisplay(Message message) {

        // In a group thread, a received message gets the speaker's name on a line above its text
        // so senders can be told apart; sent messages and one-to-one threads show the text alone.
        if (messageThread.isGroupThread() && message.getMessageFolder() == MessageFolder.MESSAGE_TYPE_INBOX) {
            return message.getSpeakerDisplayName() + "\n" + message.getMessageText();
        } else {
            return message.getMessageText();
        }
    }
}
