/*
 * Reads SMS and MMS from the device's telephony content providers into SMessage and MMessage
 * objects, then groups them by conversation key. SMS are keyed by their normalized address. For
 * each MMS a second query reads its addresses, dropping the owner's own number, and a third reads
 * its parts: the first plain-text part becomes the message text and the other parts are summarized
 * after it. generatePhoneToMessagesHash groups by the SMS number or the MMS key, so an SMS and a
 * single-recipient MMS with the same normalized number land in the same list. Each reader logs any
 * exception and returns what it had collected up to that point.
 */
package com.quavitec.exportmessages.common;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.quavitec.exportmessages.Data;
import com.quavitec.exportmessages.model.MMessage;
import com.quavitec.exportmessages.model.MPart;
import com.quavitec.exportmessages.model.Message;
import com.quavitec.exportmessages.model.SMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Messages {

    /**
     * Rows whose address normalizes to null or to an empty string are skipped, for example
     * addresses that contain letters. The type column is stored unchanged as the folder.
     */
    public static List<Message> getAllSmsMessages(Activity activity) {
        List<Message> messages = new ArrayList<Message>();
        Cursor cursor = null;
        try {
            // Retrieve all SMS messages on the device.
            cursor = activity.getContentResolver().query(
                    Uri.parse("content://sms/"),
                    new String[]{"_id", "address", "date", "body", "type"},
                    null, null, null);
            // If a row throws, the messages read before it are still returned; the finally block
            // closes the cursor in every case.
            while (cursor.moveToNext()) {
                String rawPhoneNumber = CursorUtils.getValueAsString(cursor, "address");
                String normalizedPhoneNumber = PhoneNumberUtils.normalizePhoneNumber(activity, rawPhoneNumber);
                if (normalizedPhoneNumber != null && normalizedPhoneNumber.length() > 0) {
                    String id = CursorUtils.getValueAsString(cursor, "_id");
                    Date messageDate = CursorUtils.getValueAsDate(cursor, "date");
                    String messageBody = CursorUtils.getValueAsString(cursor, "body");
                    String messageType = CursorUtils.getValueAsString(cursor, "type");
                    SMessage sms = new SMessage();
                    sms.setMessageId(id);
                    sms.setPhoneNumber(normalizedPhoneNumber);
                    sms.setMessageDate(messageDate);
                    sms.setMessageText(messageBody);
                    sms.setMessageFolder(messageType);
                    messages.add(sms);
                }
            }
        } catch (Exception e) {
            Log.e("Messages", "Exception occurred.", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return messages;
    }


    public static List<Message> getAllMmsMessages(Activity activity) {
        List<Message> messages = new ArrayList<Message>();
        // Runs outside the try: Data's owner contact must hold at least one phone number, or this
        // throws out of the method. The number is used to drop the owner from each MMS address
        // list.
        String ownerPhoneNumber = Data.getInstance().getOwnerContact().getPhoneNumbers().get(0);
        Cursor cursor = null;
        try {
            // Retrieve all MMS messages on the device.
            cursor = activity.getContentResolver().query(
                    Uri.parse("content://mms/"),
                    new String[]{"_id", "date", "m_type"},
                    null, null, null);
            while (cursor.moveToNext()) {
                String id = CursorUtils.getValueAsString(cursor, "_id");
                // Appending "000" multiplies the seconds value by 1000 to get the milliseconds
                // that Date expects, so "1500000000" becomes 1500000000000.
                String date = CursorUtils.getValueAsString(cursor, "date") + "000";
                Date messageDate = new Date(Long.parseLong(date));
                String folder = CursorUtils.getValueAsString(cursor, "m_type");
                MMessage mms = new MMessage();
                mms.setMessageId(id);
                mms.setMessageDate(messageDate);
                // An m_type of "132" maps to folder "1" and every other value maps to "2".
                mms.setMessageFolder(folder.equals("132") ? "1" : "2");
                List<String> phoneNumbers = getMmsPhoneNumbers(activity, id, ownerPhoneNumber);
                mms.setPhoneNumbers(phoneNumbers);
                mms.setHashableKey(generateHashableKey(phoneNumbers));
                List<MPart> parts = getMmsParts(activity, id);
                String messageText = "";
                // Only the first text/plain part becomes the message text. It is removed so the
                // summary below does not list it again. The loop breaks right after the removal,
                // so no index shift can skip a part.
                for (int partIdx = 0; partIdx < parts.size(); partIdx++) {
                    MPart part = parts.get(partIdx);
                    if (part.getContentType().equals("text/plain")) {
                        messageText = part.getText();
                        parts.remove(partIdx);
                        break;
                    }
                }
                // The remaining parts are listed by filename, or by content type when they have
                // none. Text "Hi" with two images gives "Hi [a.jpg; b.png]", no text gives
                // "[a.jpg; b.png]", and text alone gives "Hi".
                StringBuilder sbPartTypes = new StringBuilder();
                if (parts.size() > 0) {
                    for (MPart part : parts) {
                        if (sbPartTypes.length() > 0) {
                            sbPartTypes.append("; ");
                        }
                        sbPartTypes.append(part.getFilename() != null ? part.getFilename() : part.getContentType());
                    }
                    sbPartTypes.insert(0, "[");
                    sbPartTypes.append("]");
                }
                StringBuilder sbMessageText = new StringBuilder();
                sbMessageText.append(messageText);
                if (messageText.length() > 0 && sbPartTypes.length() > 0) {
                    sbMessageText.append(" ");
                }
                sbMessageText.append(sbPartTypes.toString());
                mms.setMessageText(sbMessageText.toString());
                // Set after the removal, so the stored parts exclude the part used as text.
                mms.setParts(parts);
                messages.add(mms);
            }
        } catch (Exception e) {
            Log.e("Messages", "Exception occurred.", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return messages;
    }


    /**
     * Each list keeps the messages in input order. Any message that is not an SMessage is cast to
     * MMessage. An exception stops the grouping, and the map built so far is returned. An MMS
     * whose address list ended up empty has the empty string as key, so all such messages share
     * one list.
     */
    public static HashMap<String, List<Message>> generatePhoneToMessagesHash(List<Message> messages) {

        HashMap<String, List<Message>> phoneToMessagesHash = new HashMap<String, List<Message>>();
        try {
            for (Message message : messages) {
                String hashId = null;
                if (message instanceof SMessage) {
                    hashId = ((SMessage) message).getPhoneNumber();
                } else {
                    hashId = ((MMessage) message).getHashableKey();
                }
                List<Message> phoneMessageList = phoneToMessagesHash.get(hashId);
                if (phoneMessageList == null) {
                    phoneMessageList = new ArrayList<Message>();
                    phoneToMessagesHash.put(hashId, phoneMessageList);
                }
                phoneMessageList.add(message);
            }

        } catch (Exception e) {
            Log.e("Messages", "Exception occurred.", e);
        }

        return phoneToMessagesHash;
    }


    /**
     * Keeps duplicates and address order. It skips the "insert-address-token" placeholder, any
     * address that normalizes to null, and any that normalizes to the owner's number. A message
     * sent only to or from the owner therefore returns an empty list.
     */
    private static List<String> getMmsPhoneNumbers(Activity activity, String mmsId, String ownerPhoneNumber) {
        List<String> phoneNumbers = new ArrayList<String>();
        Cursor phoneCursor = null;
        try {
            // Retrieve recipient phone numbers.
            phoneCursor = activity.getContentResolver().query(
                    Uri.parse("content://mms/" + mmsId + "/addr"),
                    new String[]{"address"},
                    "msg_id=?",
                    new String[]{mmsId},
                    null);
            while (phoneCursor.moveToNext()) {
                String rawPhoneNumber = CursorUtils.getValueAsString(phoneCursor, "address");
                if (!rawPhoneNumber.equals("insert-address-token")) {
                    String normalizedPhoneNumber = PhoneNumberUtils.normalizePhoneNumber(activity, rawPhoneNumber);
                    if (normalizedPhoneNumber != null && !normalizedPhoneNumber.equals(ownerPhoneNumber)) {
                        phoneNumbers.add(normalizedPhoneNumber);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Messages", "Exception occurred.", e);
        } finally {
            if (phoneCursor != null && !phoneCursor.isClosed()) {
                phoneCursor.close();
            }
        }
        return phoneNumbers;
    }


    /**
     * Reads every part whose mid equals the message id and skips application/smil parts.
     */
    private static List<MPart> getMmsParts(Activity activity, String mmsId) {
        List<MPart> parts = new ArrayList<MPart>();
        Cursor partCursor = null;
        try {
            partCursor = activity.getContentResolver().query(
                    Uri.parse("content://mms/part"),
                    new String[]{"_id", "ct", "_data", "text", "cl"},
                    "mid=?",
                    new String[]{mmsId},
                    null);
            while (partCursor.moveToNext()) {
                String contentType = CursorUtils.getValueAsString(partCursor, "ct");
                if (!contentType.equals("application/smil")) {
                    String partId = CursorUtils.getValueAsString(partCursor, "_id");
                    String data = CursorUtils.getValueAsString(partCursor, "_data");
                    String text = CursorUtils.getValueAsString(partCursor, "text");
                    String filename = CursorUtils.getValueAsString(partCursor, "cl");
                    MPart part = new MPart();
                    part.setPartId(partId);
                    part.setContentType(contentType);
                    part.setData(data);
                    part.setText(text);
                    // Only non-text parts get a partUri and the filename from cl. A second
                    // text/plain part therefore has a null filename, and getAllMmsMessages lists
                    // it by its content type.
                    if (!contentType.equals("text/plain")) {
                        String partUri = "content://mms/part/" + partId;
                        part.setPartUri(partUri);
                        part.setFilename(filename);
                    }
                    parts.add(part);
                }
            }
        } catch (Exception e) {
            Log.e("Messages", "Exception occurred.", e);
        } finally {
            if (partCursor != null && !partCursor.isClosed()) {
                partCursor.close();
            }
        }
        return parts;
    }


    /**
     * A single number is used as is. Otherwise the numbers are sorted lexicographically and joined
     * with single spaces, so the same recipients in any order give the same key: ["+15550002",
     * "+15550001"] becomes "+15550001 +15550002". An empty list gives the empty string.
     */
    private static String generateHashableKey(List<String> phoneNumbers) {
        String key = null;
        if (phoneNumbers.size() == 1) {
            key = phoneNumbers.get(0);
        } else {
            try {
                List<String> temp = new ArrayList<String>();
                temp.addAll(phoneNumbers);
                Collections.sort(temp, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
                StringBuilder sb = new StringBuilder();
                for (String phoneNumber : temp) {
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(phoneNumber);
                }
                key = sb.toString();
            } catch (Exception e) {
                Log.e("Messages", "Exception occurred.", e);
                // Rethrown after logging, so the exception reaches the catch in getAllMmsMessages
                // and ends its loop.
                throw e;
            }
        }
        return key;
    }

}
