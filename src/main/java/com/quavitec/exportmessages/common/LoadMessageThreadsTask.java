/*
 * Loads every SMS and MMS, groups them into conversation threads, names each thread and each
 * message's speaker, and stores the sorted threads in the Data singleton. The progress dialog is
 * shown on the UI thread before work starts, and loading and grouping run in doInBackground. The
 * callback runs on the UI thread afterwards, when Data already holds the new threads. Threads are
 * keyed by a phone string, and a key containing spaces is treated as a group of several numbers.
 */
package com.quavitec.exportmessages.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.quavitec.exportmessages.Data;
import com.quavitec.exportmessages.model.Contact;
import com.quavitec.exportmessages.model.MMessage;
import com.quavitec.exportmessages.model.Message;
import com.quavitec.exportmessages.model.MessageFolder;
import com.quavitec.exportmessages.model.MessageThread;
import com.quavitec.exportmessages.model.SMessage;
import com.quavitec.exportmessages.model.SortOrder;
import com.quavitec.sweetlib.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LoadMessageThreadsTask extends AsyncTask<Void, Void, Void> {

    private Activity activity;
    private SweetAlertDialog progress;
    /**
     * Called from onPostExecute; any exception it throws is caught there and discarded.
     */
    private Callable<Void> callback;
    private SortOrder sortOrder;

    public LoadMessageThreadsTask(Activity activity, SweetAlertDialog progress, SortOrder sortOrder, Callable<Void> callback) {
        this.activity = activity;
        this.progress = progress;
        this.callback = callback;
        this.sortOrder = sortOrder;
    }

    @Override
    protected void onPreExecute() {
        progress.show();
    }

    @Override
    protected Void doInBackground(Void... params) {

        // MMS messages are appended onto the list returned for SMS, so that list must be
        // modifiable.
        List<Message> messages = Messages.getAllSmsMessages(activity);
        messages.addAll(Messages.getAllMmsMessages(activity));

        // The merged list is sorted oldest first by message date before it is grouped by phone.
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                return o1.getMessageDate().compareTo(o2.getMessageDate());
            }
        });

        HashMap<String, List<Message>> phoneToMessagesHash = Messages.generatePhoneToMessagesHash(messages);

        HashMap<String, Contact> phoneToContactMap = Contacts.generatePhoneToContactMap(activity, null);

        List<MessageThread> messageThreads = generateThreads(phoneToMessagesHash, phoneToContactMap);

        // Stored here in the background so the threads are in place before onPostExecute invokes
        // the callback.
        Data.getInstance().setMessageThreads(messageThreads);

        return null;
    }

    @Override
    protected void onPostExecute(Void params) {
        try {
            callback.call();
        }
        catch (Exception ex) {
        }
    }


    /**
     * Builds one MessageThread per map entry, skipping null or empty message lists. A key with one
     * part is named after its contact, or after the raw number when there is no contact. Split
     * keys become group threads. An exception stops the loop and skips sorting, and the threads
     * built so far are returned.
     */
    private List<MessageThread> generateThreads(HashMap<String, List<Message>> phoneToMessagesHash, HashMap<String, Contact> phoneToContactMap) {
        List<MessageThread> threads = new ArrayList<MessageThread>();

        try {
            for (Map.Entry<String, List<Message>> entry : phoneToMessagesHash.entrySet()) {

                if (entry.getValue() == null || entry.getValue().size() == 0)
                    continue;

                MessageThread thread = new MessageThread();
                thread.setPhoneNumber(entry.getKey());
                thread.setMessages(entry.getValue());

                // Splits on single spaces. Example: "+111 +222" gives two parts and a group
                // thread, while "+111" gives one part.
                String[] phoneParts = entry.getKey().split(" ");
                if (phoneParts.length == 1) {

                    Contact c = phoneToContactMap.get(phoneParts[0]);
                    if (c != null) {
                        thread.setDisplayName(c.getDisplayName());

                        thread.getDisplayNamesOfContacts().add(c.getDisplayName());

                        thread.setImageUri(c.getImageUri());
                    }
                    else {
                        thread.setDisplayName(phoneParts[0]);

                        thread.getDisplayNamesOfNonContacts().add(phoneParts[0]);

                        // The literal "NOT_A_CONTACT" is stored in place of an image uri for
                        // numbers with no contact; group speakers below use the same marker.
                        thread.setImageUri("NOT_A_CONTACT");
                    }

                    // Inbox messages are attributed to the thread's other party; messages in every
                    // other folder are attributed to the owner contact from Data.
                    for (Message message : thread.getMessages()) {
                        if (message.getMessageFolder() == MessageFolder.MESSAGE_TYPE_INBOX) {
                            message.setSpeakerDisplayName(thread.getDisplayName());
                            message.setSpeakerContactUri(thread.getImageUri());
                        }
                        else {
                            message.setSpeakerDisplayName(Data.getInstance().getOwnerContact().getDisplayName());
                            message.setSpeakerContactUri(Data.getInstance().getOwnerContact().getImageUri());
                        }
                    }
                }
                else {
                    // Each number is looked up on its own. Contact names come before non-contact
                    // numbers in the display name, whatever their position in the key. Example: in
                    // "+1 +2 +3" only +2 is a contact, named B, so the display name is "B, +1,
                    // +3".
                    thread.setGroupThread(true);

                    for (String phonePart : phoneParts) {
                        Contact c = phoneToContactMap.get(phonePart);
                        if (c != null) {
                            thread.getDisplayNamesOfContacts().add(c.getDisplayName());
                        }
                        else {
                            thread.getDisplayNamesOfNonContacts().add(phonePart);
                        }
                    }

                    StringBuilder sbDisplayName = new StringBuilder();
                    for (String contactDisplayName : thread.getDisplayNamesOfContacts()) {
                        if (sbDisplayName.length() > 0)
                            sbDisplayName.append(", ");
                        sbDisplayName.append(contactDisplayName);
                    }
                    for (String nonContactDisplayName : thread.getDisplayNamesOfNonContacts()) {
                        if (sbDisplayName.length() > 0)
                            sbDisplayName.append(", ");
                        sbDisplayName.append(nonContactDisplayName);
                    }
                    thread.setDisplayName(sbDisplayName.toString());

                    // set the speaker name and speaker contactUri for group SMS/TXT messages
                    for (Message message : thread.getMessages()) {
                        // For a group SMS in the inbox, the speaker is the message's own sender
                        // number, and a null number leaves the speaker unset. Messages that are
                        // neither SMessage nor MMessage are not touched.
                        if (message instanceof SMessage) {
                            if (message.getMessageFolder() == MessageFolder.MESSAGE_TYPE_INBOX) {
                                String phoneNumber = ((SMessage) message).getPhoneNumber();
                                if (phoneNumber != null) {
                                    Contact c = phoneToContactMap.get(phoneNumber);
                                    if (c != null) {
                                        message.setSpeakerDisplayName(c.getDisplayName());
                                        message.setSpeakerContactUri(c.getImageUri());
                                    } else {
                                        message.setSpeakerDisplayName(phoneNumber);
                                        message.setSpeakerContactUri("NOT_A_CONTACT");
                                    }
                                }
                            } else {
                                message.setSpeakerDisplayName(Data.getInstance().getOwnerContact().getDisplayName());
                                message.setSpeakerContactUri(Data.getInstance().getOwnerContact().getImageUri());
                            }
                        } else if (message instanceof MMessage) {
                            if (message.getMessageFolder() == MessageFolder.MESSAGE_TYPE_INBOX) {
                                // For a group MMS in the inbox, the speaker is the first of its
                                // phone numbers, and an empty list leaves the speaker unset.
                                if (((MMessage) message).getPhoneNumbers().size() > 0) {
                                    String phoneNumber = ((MMessage) message).getPhoneNumbers().get(0);
                                    Contact c = phoneToContactMap.get(phoneNumber);
                                    if (c != null) {
                                        message.setSpeakerDisplayName(c.getDisplayName());
                                        message.setSpeakerContactUri(c.getImageUri());
                                    } else {
                                        message.setSpeakerDisplayName(phoneNumber);
                                        message.setSpeakerContactUri("NOT_A_CONTACT");
                                    }
                                }
                            } else {
                                message.setSpeakerDisplayName(Data.getInstance().getOwnerContact().getDisplayName());
                                message.setSpeakerContactUri(Data.getInstance().getOwnerContact().getImageUri());
                            }
                        }
                    }
                }

                threads.add(thread);
            }

            // Threads are sorted by the requested order only after all of them are built, and only
            // if no exception occurred.
            MessageThreadUtils.sortMessageThreads(threads, sortOrder);
        } catch (Exception ex) {
            Log.e("generateThreads", "Exception occurred.", ex);
        }

        return threads;
    }

}
