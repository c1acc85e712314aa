/*
 * Drives each export from the threads screen over the phone that phoneWithThreads fills. On that
 * phone, row 0 is the number-only thread, row 1 Alice and row 2 the group. selectThreads ticks
 * rows, select runs a menu action, click answers the SweetAlertDialog it raises, chosen returns
 * the intent handed to the chooser, and sharedFile and unzip read back what was exported. File
 * names end in a time stamp, so they are matched against STAMP instead of compared.
 */
package com.quavitec.exportmessages;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.quavitec.exportmessages.common.SDCard;
import com.quavitec.exportmessages.model.MessageThread;
import com.quavitec.sweetlib.SweetAlertDialog;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 7 to 10: the exports of the selected threads, and how they name and fill their files. */
public class ExportTest extends AppTest {

    /**
     * Regular expression for the stamp: an underscore, eight digits, a hyphen and six digits.
     */
    private static final String STAMP = "_\\d{8}-\\d{6}";

    /** Opens the threads screen and selects the threads at these rows. */
    private static Activity selectThreads(int... positions) throws Exception {
        phoneWithThreads();
        Activity threads = openThreads();
        for (int position : positions) {
            // Taps the checkbox of a row view built from the adapter, which selects that thread
            // for export.
            row(threads, R.id.threadsListView, position).findViewById(R.id.item_contact_checkboxButton).performClick();
        }
        return threads;
    }

    private static String date(long millis) {
        // Uses the app's own message date format, so expected lines match however Data formats
        // dates.
        return Data.getInstance().getMessageDateFormat().format(new Date(millis));
    }

    /**
     * Shape of one thread's report: a header with the name and normalized number, a blank line, a
     * line per message with date, speaker and text, and a closing blank line. The owner's sent SMS
     * takes the profile name. The MMS, stored with date 4_000 in seconds, shows as 4_000_000 ms
     * with its attachment's filename in brackets.
     */
    private static final String ALICE_REPORT = "Conversation with Alice (+15552223333)\n\n"
            + date(1_000_000) + " Alice: Hi Owen\n"
            + date(2_000_000) + " Owen Owner: Hi Alice\n"
            + date(4_000_000) + " Alice: Look [a.png]\n\n";

    /**
     * A thread with no contact uses the normalized number as its name too: 5559998888 gets the
     * SIM's +1.
     */
    private static final String NUMBER_REPORT = "Conversation with +15559998888 (+15559998888)\n\n"
            + date(3_000_000) + " +15559998888: Who is this?\n\n";

    /** A zip's entries by name, each with its bytes. */
    private static TreeMap<String, byte[]> unzip(File zip) throws IOException {
        // Sorted by name, so keySet and firstKey come in a fixed order.
        TreeMap<String, byte[]> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                entries.put(entry.getName(), bytes.toByteArray());
            }
        }
        return entries;
    }

    private static String string(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void zipArchiveOfOneThreadWithItsAttachmentsIsSharedAndCleanedUp() throws Exception {
        Activity threads = selectThreads(1);
        // A file that an earlier export left behind.
        File old = SDCard.getInstance().writeTextToFile(threads, "old", "old.txt");
        select(threads, R.id.action_export_zipFile);
        SweetAlertDialog ask = latest(SweetAlertDialog.class);
        assertTrue(shown(ask).startsWith("Include attachments?\n"));
        click(ask, "Yes, include");

        Intent share = chosen(threads, "Export zip archive to");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/zip", share.getType());
        File zip = sharedFile(share);
        assertTrue(zip.getName().matches("Alice" + STAMP + "\\.zip"));
        TreeMap<String, byte[]> entries = unzip(zip);
        assertEquals("[a.png, messages.txt]", entries.keySet().toString());
        // Inside a file the reports are followed by one more newline.
        assertEquals(ALICE_REPORT + "\n", string(entries.get("messages.txt")));
        assertArrayEquals(new byte[]{1, 2, 3}, entries.get("a.png"));
        assertFalse(old.exists());

        close(threads);
        // Closing the threads screen deletes the shared zip too, leaving the export folder empty.
        assertEquals(0, zip.getParentFile().list().length);
    }

    @Test
    public void zipLeavesAttachmentsOutOrWrapsEachThread() throws Exception {
        Activity threads = selectThreads(1);
        select(threads, R.id.action_export_zipFile);
        click(latest(SweetAlertDialog.class), "No, leave out");
        TreeMap<String, byte[]> entries = unzip(sharedFile(chosen(threads, "Export zip archive to")));
        assertEquals(1, entries.size());
        // Without attachments, a single thread is zipped as one text file named after it.
        assertTrue(entries.firstKey().matches("Alice" + STAMP + "\\.txt"));
        assertEquals(ALICE_REPORT + "\n", string(entries.firstEntry().getValue()));

        // Several threads: one outer zip; a thread with media in a zip of its own, the others as text.
        select(threads, R.id.action_selectAll);
        select(threads, R.id.action_export_zipFile);
        click(latest(SweetAlertDialog.class), "Yes, include");
        File outer = sharedFile(chosen(threads, "Export zip archive to"));
        assertTrue(outer.getName().matches("Messages" + STAMP + "\\.zip"));
        entries = unzip(outer);
        // Names sort digits before capitals. First comes the number thread, whose file name drops
        // the plus sign. Then comes Alice as an inner zip, because she has a picture, then the
        // group as text. The group is named after two contacts, Bob and Carol, plus a count of the
        // one remaining participant.
        assertEquals(3, entries.size());
        String names = String.join("\n", entries.keySet());
        assertTrue(names, names.matches("15559998888" + STAMP + "\\.txt\nAlice" + STAMP + "\\.zip\nBob_Carol_plus_1_more" + STAMP + "\\.txt"));
    }

    @Test
    public void textFileWarnsThatAttachmentsStayOutAndHoldsEveryThread() throws Exception {
        Activity threads = selectThreads(0, 1);
        select(threads, R.id.action_export_textFile);
        SweetAlertDialog warning = latest(SweetAlertDialog.class);
        assertTrue(shown(warning).startsWith("Attachments left out\n"));
        click(warning, "OK");

        Intent share = chosen(threads, "Export text file to");
        assertEquals("text/plain", share.getType());
        File file = sharedFile(share);
        assertTrue(file.getName().matches("Messages" + STAMP + "\\.txt"));
        // Reports follow the row order, number thread then Alice, and the file ends with the extra
        // newline.
        assertEquals(NUMBER_REPORT + ALICE_REPORT + "\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void rawTextIsSharedWithTheThreadAsSubject() throws Exception {
        Activity threads = selectThreads(0);
        select(threads, R.id.action_export_rawText);
        Intent share = chosen(threads, "Export text to");
        assertEquals("text/plain", share.getType());
        assertEquals(NUMBER_REPORT, share.getStringExtra(Intent.EXTRA_TEXT));
        // The subject is the file name without an extension.
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).matches("15559998888" + STAMP));
    }

    @Test
    public void subjectNamesTwoParticipantsContactsFirstThenCountsTheRest() throws Exception {
        Activity threads = selectThreads(2);
        // The test takes index 2 of Data's list as the group selected at row 2, so a change to it
        // shows in the next export.
        MessageThread group = Data.getInstance().getMessageThreads().get(2);
        select(threads, R.id.action_export_rawText);
        assertTrue(chosen(threads, "Export text to").getStringExtra(Intent.EXTRA_SUBJECT).matches("Bob_Carol_plus_1_more" + STAMP));

        // With Carol gone, one contact is left, so the second name is the non-contact number; with
        // no one left over, no count follows.
        group.getDisplayNamesOfContacts().remove("Carol");
        select(threads, R.id.action_export_rawText);
        assertTrue(chosen(threads, "Export text to").getStringExtra(Intent.EXTRA_SUBJECT).matches("Bob_15559998888" + STAMP));
    }

    @Test
    public void copyPutsTheReportsOnTheClipboard() throws Exception {
        Activity threads = selectThreads(1);
        select(threads, R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) threads.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the report without the extra newline a file adds.
        assertEquals(ALICE_REPORT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Success\nThe selected messages were copied to the clipboard.\nOK\n", shown(latest(SweetAlertDialog.class)));
    }
}
