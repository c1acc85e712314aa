/*
 * Groups messages into a thread with display, image and phone details, and tracks which of its
 * messages are selected for export. The message and name lists are created on first get, so those
 * getters never return null, and callers add to the returned lists directly. Every export query
 * walks getMessages() and reads each message's selection flag, while setAllMessagesForExport
 * writes that flag.
 */
package com.quavitec.exportmessages.model;

import java.util.ArrayList;
import java.util.List;

public class MessageThread {
	
    private String displayName;
    /**
     * No setters exist for these two lists; they are filled through the lists their getters
     * return.
     */
    private List<String> displayNamesOfContacts;
    private List<String> displayNamesOfNonContacts;
    private String imageUri;
    private String phoneNumber;
    private boolean groupThread = false;        // Whether this is a group or single-contact thread.

    private List<Message> messages;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getDisplayNamesOfContacts() {
        if (this.displayNamesOfContacts == null) {
            this.displayNamesOfContacts = new ArrayList<String>();
        }
        return displayNamesOfContacts;
    }

    public List<String> getDisplayNamesOfNonContacts() {
        if (this.displayNamesOfNonContacts == null) {
            this.displayNamesOfNonContacts = new ArrayList<String>();
        }
        return displayNamesOfNonContacts;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public List<Message> getMessages() {
        // Also covers setMessages(null): the next get replaces it with an empty list.
        if (this.messages == null) {
            this.messages = new ArrayList<Message>();
        }
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isGroupThread() {
        return groupThread;
    }

    public void setGroupThread(boolean groupThread) {
        this.groupThread = groupThread;
    }
    
    /**
     * Stops at the first selected message; an empty thread gives false.
     */
    public boolean hasMessagesForExport() {
        boolean result = false;
        for (Message m : this.getMessages()) {
            if (m.isSelectedForExport()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Only a selected MMessage with at least one part counts. Selected plain messages and
     * MMessages with empty part lists leave the result false.
     */
    public boolean hasAtLeastOneMmsSelectedWithAttachedMedia() {
        boolean result = false;
        for (Message m : this.getMessages()) {
            if (m.isSelectedForExport() && (m instanceof MMessage)) {
                MMessage mm = (MMessage)m;
                if (mm.getParts().size() > 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Gives the same number as getAllMessagesForExport().size() without building a list.
     */
    public int getAllMessagesForExportCount() {
        int result = 0;
        for (Message m : this.getMessages()) {
            if (m.isSelectedForExport()) {
                result++;
            }
        }
        return result;
    }

    /**
     * Returns a new list in thread order holding the same message objects, so changes to them also
     * show in the thread.
     */
    public List<Message> getAllMessagesForExport() {
        List<Message> result = new ArrayList<Message>();
        for (Message m : this.getMessages()) {
            if (m.isSelectedForExport()) {
                result.add(m);
            }
        }
        return result;
    }

    /**
     * Applies one flag to every message, e.g. false clears every selection.
     */
    public void setAllMessagesForExport(boolean selectedForExport) {
        for (Message m : this.getMessages()) {
            m.setSelectedForExport(selectedForExport);
        }
    }

    @Override
    public String toString() {
        // Reads the field rather than the getter, so it prints messages=null if the list was never
        // created.
        return String.format(
            "[MessageThread displayName=%s phoneNumber=%s imageUri=%s groupThread=%s messages=%s]",
            this.displayName,
            this.phoneNumber,
            this.imageUri,
            Boolean.toString(this.groupThread),
            this.messages
        );
    }
    
}
