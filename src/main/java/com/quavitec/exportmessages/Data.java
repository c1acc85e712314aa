/*
 * Holds app-wide state in one lazily created instance that the activities share: the owner
 * contact, the loaded message threads, which thread is active, and one message date format. The
 * thread list and the active index are set separately. The active thread is looked up from both on
 * every read, so setting either one changes what later readers such as the messages screen get.
 */
package com.quavitec.exportmessages;

import android.annotation.SuppressLint;

import com.quavitec.exportmessages.model.Contact;
import com.quavitec.exportmessages.model.MessageThread;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton
 */
public class Data {

    private static Data instance;

    public static Data getInstance() {
        if (instance == null)  {
            instance =  new Data();
        }
        return instance;
    }
    private Data() {}

    private Contact ownerContact = null;

    public Contact getOwnerContact() {
        return ownerContact;
    }

    public void setOwnerContact(Contact ownerContact) {
        this.ownerContact = ownerContact;
    }

    private List<MessageThread> messageThreads = new ArrayList<>();

    public List<MessageThread> getMessageThreads() {
        return messageThreads;
    }

    public void setMessageThreads(List<MessageThread> messageThreads) {
        // Null becomes an empty list, so getMessageThreads never returns null.
        this.messageThreads = messageThreads == null ? new ArrayList<MessageThread>() : messageThreads;
    }

    private int activeMessageThreadIdx = 0;

    public void setActiveMessageThreadIdx(int activeMessageThreadIdx) {
        this.activeMessageThreadIdx = activeMessageThreadIdx;
    }

    /**
     * Returns null instead of throwing when the index is out of range; with three threads, index 3
     * or -1 gives null.
     */
    public MessageThread getActiveMessageThread() {
        return  messageThreads.size() > 0
                && activeMessageThreadIdx >= 0
                && activeMessageThreadIdx < messageThreads.size() ? messageThreads.get(activeMessageThreadIdx) : null;
    }

    @SuppressLint("SimpleDateFormat")
    private final DateFormat messageDateFormat = new SimpleDateFormat("EEE MMM d yyyy h:mm:ss a");

    public DateFormat getMessageDateFormat() {
        return messageDateFormat;
    }
}
