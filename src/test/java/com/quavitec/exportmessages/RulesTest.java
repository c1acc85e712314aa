/*
 * Tests the rules under the jobs directly instead of through screens. It covers country calling
 * codes and number normalization for the US SIM, the four thread sort methods in both directions,
 * and how SDCard names temporary export files.
 */
package com.quavitec.exportmessages;

import android.app.Activity;

import com.quavitec.exportmessages.common.CountryCode;
import com.quavitec.exportmessages.common.MessageThreadUtils;
import com.quavitec.exportmessages.common.PhoneNumberUtils;
import com.quavitec.exportmessages.common.SDCard;
import com.quavitec.exportmessages.model.Message;
import com.quavitec.exportmessages.model.MessageThread;
import com.quavitec.exportmessages.model.SortOrder;
import com.quavitec.exportmessages.model.SortOrder.SortDirection;
import com.quavitec.exportmessages.model.SortOrder.SortMethod;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: phone numbers, sorting and export file names. */
public class RulesTest extends AppTest {

    @Test
    public void phoneNumbersTakeTheSimCountryCodeExceptTollFreeShortAndStarCodes() throws Exception {
        // An activity supplies the context that normalizePhoneNumber takes; the installed phone
        // has a US SIM.
        Activity activity = launch();
        assertEquals(1, CountryCode.findCallingCodeByCountryCode("us"));
        // An unknown or null country gives 0 instead of failing.
        assertEquals(0, CountryCode.findCallingCodeByCountryCode("zz"));
        assertEquals(0, CountryCode.findCallingCodeByCountryCode(null));

        // Ten digits get the SIM's +1; a leading 1 is taken as that code already, and a number
        // with its own plus code keeps it.
        assertEquals("+15551234567", PhoneNumberUtils.normalizePhoneNumber(activity, "(555) 123-4567"));
        assertEquals("+15551234567", PhoneNumberUtils.normalizePhoneNumber(activity, "1 555 123 4567"));
        assertEquals("+445551234567", PhoneNumberUtils.normalizePhoneNumber(activity, "+44 555 123 4567"));
        assertEquals("+18005551234", PhoneNumberUtils.normalizePhoneNumber(activity, "1-800-555-1234"));
        // A five-digit short code stays as it is, a star code keeps its star and loses its spaces,
        // and text with letters or null gives null.
        assertEquals("12345", PhoneNumberUtils.normalizePhoneNumber(activity, "12345"));
        assertEquals("*8612345", PhoneNumberUtils.normalizePhoneNumber(activity, "*86 12345"));
        assertNull(PhoneNumberUtils.normalizePhoneNumber(activity, "AMAZON"));
        assertNull(PhoneNumberUtils.normalizePhoneNumber(activity, null));
    }

    private static MessageThread thread(String name, boolean contact, long... messageTimes) {
        // A thread named once, counted as a contact or not, with one message per given time.
        MessageThread thread = new MessageThread();
        thread.setDisplayName(name);
        (contact ? thread.getDisplayNamesOfContacts() : thread.getDisplayNamesOfNonContacts()).add(name);
        for (long time : messageTimes) {
            Message message = new Message();
            message.setMessageDate(new Date(time));
            thread.getMessages().add(message);
        }
        return thread;
    }

    private static String sorted(List<MessageThread> threads, SortMethod method, SortDirection direction) {
        // Sorts the list in place, so each call below starts from the previous order.
        MessageThreadUtils.sortMessageThreads(threads, new SortOrder(method, direction));
        StringBuilder sb = new StringBuilder();
        for (MessageThread thread : threads) {
            sb.append(thread.getDisplayName()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void eachSortMethodInBothDirections() {
        // alice is a contact, last at 3, with one message; +1555 is not a contact, last at 1, with
        // three messages; Bob is a contact, last at 2, with two messages.
        List<MessageThread> threads = new ArrayList<>(Arrays.asList(
                thread("alice", true, 3), thread("+1555", false, 1, 1, 1), thread("Bob", true, 1, 2)));
        // Names compare case by case: capitals before small letters.
        assertEquals("+1555 Bob alice", sorted(threads, SortMethod.DISPLAY_NAME, SortDirection.ASCENDING));
        assertEquals("alice Bob +1555", sorted(threads, SortMethod.DISPLAY_NAME, SortDirection.DESCENDING));
        // Contacts come first both ways.
        assertEquals("Bob alice +1555", sorted(threads, SortMethod.CONTACTS_FIRST, SortDirection.ASCENDING));
        // Descending reverses the names within contacts but leaves the non-contact last.
        assertEquals("alice Bob +1555", sorted(threads, SortMethod.CONTACTS_FIRST, SortDirection.DESCENDING));
        // Ascending time puts the oldest last message first: +1555 at 1, Bob at 2, alice at 3.
        assertEquals("+1555 Bob alice", sorted(threads, SortMethod.LAST_MESSAGE_TIME, SortDirection.ASCENDING));
        assertEquals("alice Bob +1555", sorted(threads, SortMethod.LAST_MESSAGE_TIME, SortDirection.DESCENDING));
        // Ascending count gives 1, 2 and 3 messages: alice, Bob, +1555.
        assertEquals("alice Bob +1555", sorted(threads, SortMethod.MESSAGE_COUNT, SortDirection.ASCENDING));
        assertEquals("+1555 Bob alice", sorted(threads, SortMethod.MESSAGE_COUNT, SortDirection.DESCENDING));
    }

    @Test
    public void fileNamesStayInTheFolderAndCountOnACollision() throws Exception {
        Activity activity = launch();
        SDCard sdCard = SDCard.getInstance();
        // Empties the folder so earlier files cannot cause collisions here.
        sdCard.cleanupAppFolder();
        // The leading ../ is dropped, so the file lands in the app folder as photo.png.
        File first = sdCard.createTempFile(activity, "image/png", "../photo.png");
        assertEquals("photo.png", first.getName());
        // A taken name gets a three-digit counter before the extension.
        assertEquals("photo_001.png", sdCard.createTempFile(activity, "image/png", "photo.png").getName());
        // With no name, the file is export plus digits, with the extension from the content type.
        assertTrue(sdCard.createTempFile(activity, "image/png", null).getName().matches("export\\d+\\.png"));

        // Without an extension the content type gives one.
        sdCard.createTempFile(activity, "image/png", "picture");
        // The first picture became picture.png, so the second counts to 001.
        assertEquals("picture_001.png", sdCard.createTempFile(activity, "image/png", "picture").getName());

        // The counter stops at 254; after it, a random name.
        for (int i = 2; i < 254; i++) {
            // Creates photo_002 to photo_253, 252 files, so the next one reaches 254.
            sdCard.createTempFile(activity, "image/png", "photo.png");
        }
        assertEquals("photo_254.png", sdCard.createTempFile(activity, "image/png", "photo.png").getName());
        String last = sdCard.createTempFile(activity, "image/png", "photo.png").getName();
        // Past the counter, the name becomes photo followed by digits.
        assertTrue(last, last.matches("photo\\d+\\.png"));
    }
}
