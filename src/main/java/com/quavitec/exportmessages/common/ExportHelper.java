/*
 * Turns the user's selected messages into a plain-text report and delivers it to the clipboard, to
 * a text share, to a shared .txt file or to a shared .zip archive. Each public export method
 * stores the calling activity in a static field and collects the threads that have selected
 * messages. When any of those threads has a selected MMS with media, it shows a dialog before
 * handing off to a private step-two method. getReportText builds one report per thread, reading
 * string resources through the static activity, so that field must be set before any step runs.
 * getFilenameOrSubject names files and subjects after the contacts for one thread or after a fixed
 * resource for several, followed by a timestamp.
 */
package com.quavitec.exportmessages.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.quavitec.exportmessages.Data;
import com.quavitec.exportmessages.R;
import com.quavitec.exportmessages.model.Message;
import com.quavitec.exportmessages.model.MessageThread;
import com.quavitec.sweetlib.SweetAlertDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExportHelper {

    /**
     * Every private helper uses this for resources, dialogs and file writes. Each public entry
     * point overwrites it, so the helpers act on whichever activity started the most recent
     * export.
     */
    private static Activity activity;
    /**
     * Taken from Data once, when the class is initialised, and then used to format the timestamp
     * of every message in every report.
     */
    private static DateFormat messageDateFormat = Data.getInstance().getMessageDateFormat();

    /**
     * Copies the combined report for all selected threads to the clipboard as plain text and shows
     * a success dialog. Any exception from building the text or from the clipboard is logged and
     * shown as an error dialog instead.
     */
    public static void exportToClipboard(Activity activity) {
        // Set before getRawText runs, because getReportText reads its format strings through this
        // static field.
        ExportHelper.activity = activity;

        try {
            List<MessageThread> selectedMessageThreads = MessageThreadUtils.getThreadsWithSelectedMessages();

            String rawMessageText = getRawText(selectedMessageThreads);

            // "Exported Messages" is only the clip's label; the clip's content is the report text.
            ClipData clip = ClipData.newPlainText(
                "Exported Messages",
                rawMessageText
            );

            ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(clip);

            new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(activity.getString(R.string.title_success))
                .setContentText(activity.getString(R.string.success_copied_to_clipboard))
                .show();

        } catch (Exception e) {
            Log.e("copyMessagesToClipboard", "Exception occurred.", e);
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(activity.getString(R.string.title_error))
                .setContentText(activity.getString(R.string.error_failed_to_copy_to_clipboard))
                .show();
        }
    }


    /**
     * Shares the report as plain text. If at least one thread has a selected MMS with attached
     * media, a warning says the attachments will be ignored, and export continues only when OK is
     * tapped. Cancelling the dialog by touching outside it means the confirm listener never runs,
     * so nothing is exported.
     */
    public static void exportAsRawText(Activity activity, final int requestCode) {
        ExportHelper.activity = activity;
        // Final so the anonymous listener can capture it. The same list object is passed to step
        // two after the dialog closes.
        final List<MessageThread> selectedMessageThreads = MessageThreadUtils.getThreadsWithSelectedMessages();

        int mmsCount = MessageThreadUtils.getCountOfThreadsWithAtLeastOneMmsSelectedWithAttachedMedia(selectedMessageThreads);
        if (mmsCount > 0) {
            SweetAlertDialog dlg = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(activity.getString(R.string.title_ignore_media_attachments))
                .setContentText(activity.getString(R.string.message_ignore_media_attachments))
                .setConfirmText(activity.getString(R.string.label_ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // Dismisses the dialog first, then continues with the thread list captured
                        // when the dialog was built.
                        exportAsRawText_step2(selectedMessageThreads, requestCode);
                    }
                });
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
        }
        else {
            exportAsRawText_step2(selectedMessageThreads, requestCode);
        }
    }

    /**
     * Builds the full report and passes it to ShareUtils. The subject comes from
     * getFilenameOrSubject with an empty suffix, so it has the form name_yyyyMMdd-HHmmss. Failures
     * are logged and shown as an error dialog.
     */
    private static void exportAsRawText_step2(List<MessageThread> selectedMessageThreads, int requestCode) {
        try {
            String rawMessageText = getRawText(selectedMessageThreads);

                ShareUtils.shareText(
                    activity,
                    activity.getString(R.string.title_export_raw_text),
                    rawMessageText,
                    getFilenameOrSubject(selectedMessageThreads, ""),
                    requestCode
                );

        } catch (Exception e) {
            Log.e("shareMessages_text", "Exception occurred.", e);
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(activity.getString(R.string.title_error))
                .setContentText(activity.getString(R.string.error_failed_to_export_messages))
                .show();
        }
    }


    /**
     * Uses the same warning-and-confirm flow as exportAsRawText, but step two writes the report to
     * a .txt file and shares that file.
     */
    public static void exportAsTextFile(Activity activity, final int requestCode) {
        ExportHelper.activity = activity;
        final List<MessageThread> selectedMessageThreads = MessageThreadUtils.getThreadsWithSelectedMessages();

        int mmsCount = MessageThreadUtils.getCountOfThreadsWithAtLeastOneMmsSelectedWithAttachedMedia(selectedMessageThreads);
        if (mmsCount > 0) {
            SweetAlertDialog dlg = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(activity.getString(R.string.title_ignore_media_attachments))
                .setContentText(activity.getString(R.string.message_ignore_media_attachments))
                .setConfirmText(activity.getString(R.string.label_ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        exportAsTextFile_step2(selectedMessageThreads, requestCode);
                    }
                });
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
        }
        else {
            exportAsTextFile_step2(selectedMessageThreads, requestCode);
        }
    }

    private static void exportAsTextFile_step2(List<MessageThread> selectedMessageThreads, int requestCode) {
        try {
            // Runs cleanupAppFolder before anything new is written, so the cleanup cannot remove
            // the file this export is about to create.
            SDCard.getInstance().cleanupAppFolder();

            String rawMessageText = getRawText(selectedMessageThreads);

            File textFile = SDCard.getInstance().writeTextToFile(
                activity,
                rawMessageText,
                getFilenameOrSubject(selectedMessageThreads, ".txt")
            );

            // Shares the file under its own generated name with the MIME type text/plain.
            ShareUtils.shareFile(
                activity,
                activity.getString(R.string.title_export_text_file),
                textFile,
                textFile.getName(),
                "text/plain",
                requestCode
            );

        } catch (Exception e) {
            Log.e("shareMessages_text", "Exception occurred.", e);
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(activity.getString(R.string.title_error))
                .setContentText(activity.getString(R.string.error_failed_to_export_messages))
                .show();
        }
    }


    /**
     * Unlike the other exports, the media dialog here offers a choice: confirm continues with
     * attachments included and cancel continues without them. With no media selected, it goes
     * straight to step two without attachments.
     */
    public static void exportAsArchiveFile(Activity activity, final int requestCode) {
        ExportHelper.activity = activity;
        final List<MessageThread> selectedMessageThreads = MessageThreadUtils.getThreadsWithSelectedMessages();

        int mmsCount = MessageThreadUtils.getCountOfThreadsWithAtLeastOneMmsSelectedWithAttachedMedia(selectedMessageThreads);
        if (mmsCount > 0) {
            SweetAlertDialog dlg = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(activity.getString(R.string.title_include_media_attachments))
                .setContentText(activity.getString(R.string.message_include_media_attachments))
                .setConfirmText(activity.getString(R.string.label_yes_include))
                .setCancelText(activity.getString(R.string.label_no_exclude))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        exportAsArchiveFile_step2(selectedMessageThreads, true, requestCode);
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        exportAsArchiveFile_step2(selectedMessageThreads, false, requestCode);
                    }
                });
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
        }
        else {
            exportAsArchiveFile_step2(selectedMessageThreads, false, requestCode);
        }
    }

    /**
     * With one thread and attachments, the thread's own zip (report plus media) is shared as it
     * is. With one thread and no attachments, its text file is wrapped in a new zip. With several
     * threads, each becomes a nested zip only if attachments were requested and that thread has
     * selected media, and a .txt file otherwise. All of them are then zipped under the
     * multi-thread name. Example: three threads, attachments on, and one of them has media, so the
     * outer zip holds one .zip and two .txt files.
     */
    private static void exportAsArchiveFile_step2(List<MessageThread> selectedMessageThreads, boolean includeAttachments, int requestCode) {
        try {

            SDCard.getInstance().cleanupAppFolder();

            File zipFileToExport;
            // A single thread with attachments gives a zip directly, so the shared archive is that
            // zip and is not wrapped in a second one.
            if (selectedMessageThreads.size() == 1) {
                if (includeAttachments)
                    zipFileToExport = createZipFileFromMessageThread(selectedMessageThreads.get(0));
                else {
                    List<File> filesToZip = new ArrayList<>();
                    filesToZip.add(createTextFileFromMessageThread(selectedMessageThreads.get(0)));
                    zipFileToExport = CreateZipArchive.createZipFromFiles(activity, filesToZip, getFilenameOrSubject(selectedMessageThreads, ".zip"));
                }
            }
            else {
                List<File> filesToZip = new ArrayList<>();
                for (MessageThread messageThread : selectedMessageThreads) {
                    if (includeAttachments && messageThread.hasAtLeastOneMmsSelectedWithAttachedMedia())
                        filesToZip.add(createZipFileFromMessageThread(messageThread));
                    else
                        filesToZip.add(createTextFileFromMessageThread(messageThread));
                }
                zipFileToExport = CreateZipArchive.createZipFromFiles(activity, filesToZip, getFilenameOrSubject(selectedMessageThreads, ".zip"));
            }

            ShareUtils.shareFile(
                activity,
                activity.getString(R.string.title_export_archive_file),
                zipFileToExport,
                zipFileToExport.getName(),
                "application/zip",
                requestCode
            );

        } catch (Exception e) {
            Log.e("shareMessages_text", "Exception occurred.", e);
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(activity.getString(R.string.title_error))
                .setContentText(activity.getString(R.string.error_failed_to_export_messages))
                .show();
        }
    }


    /**
     * Returns display part + "_" + local timestamp (yyyyMMdd-HHmmss) + suffix. One thread uses
     * contact names, and more than one uses the filename_multiple_threads resource. Example:
     * "Contact A, +15551234 plus 1 more" loses its '+' and ',' characters and has its spaces
     * turned into underscores, giving "Contact_A_15551234_plus_1_more", and then the timestamp and
     * ".zip".
     */
    private static String getFilenameOrSubject(List<MessageThread> selectedMessageThreads, String suffix) {
        String displayName;
        if (selectedMessageThreads.size() == 1) {
            displayName = generateFilenameFromContacts(selectedMessageThreads.get(0));
        }
        else {
            displayName = activity.getString(R.string.filename_multiple_threads);
        }
        displayName = displayName.replace("+", "").replace(",", "").replace(" ", "_");
        // A fresh formatter is created on each call and uses the device's default time zone and
        // locale.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        return displayName + "_" + dateFormat.format(new Date()) + suffix;
    }

    @NonNull
    private static String generateFilenameFromContacts(MessageThread messageThread) {
        StringBuilder sb = new StringBuilder();
        int contactsProcessed = 0;
        for (String contactDisplayName : messageThread.getDisplayNamesOfContacts()) {
            if (contactsProcessed < 2) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(contactDisplayName);
                contactsProcessed++;
            }
        }
        for (String nonContactDisplayName : messageThread.getDisplayNamesOfNonContacts()) {
            if (contactsProcessed < 2) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(nonContactDisplayName);
                contactsProcessed++;
            }
        }
        // Counts every participant, not only the two that were named, so N = total - 2. With two
        // or fewer participants nothing is appended.
        int totalContactsInThread = messageThread.getDisplayNamesOfContacts().size() + messageThread.getDisplayNamesOfNonContacts().size();
        if (totalContactsInThread > 2)
            sb.append(" plus ").append(Integer.toString(totalContactsInThread-2)).append(" more");
        return sb.toString();
    }


    @NonNull
    private static String getRawText(List<MessageThread> selectedMessageThreads) {
        StringBuilder sbAllReportText = new StringBuilder();
        for (MessageThread messageThread: selectedMessageThreads) {
            String reportText = getReportText(messageThread.getDisplayName(), messageThread.getPhoneNumber(), messageThread.getAllMessagesForExport());
            sbAllReportText.append(reportText);
        }
        return sbAllReportText.toString();
    }

    @NonNull
    private static String getReportText(String displayName, String phoneNumber, List<Message> selectedMessages) {
        StringBuilder sb = new StringBuilder();

        String headerInfo = String.format(activity.getResources().getString(R.string.report_header), displayName, phoneNumber);
        sb.append(headerInfo);
        sb.append("\n\n");

        for (Message currMessage : selectedMessages) {
            // The speaker name is the one LoadMessageThreadsTask assigned when the threads were
            // built.
            String nameToDisplay = currMessage.getSpeakerDisplayName();
            String messageText = String.format(
                activity.getResources().getString(R.string.report_message),
                messageDateFormat.format(currMessage.getMessageDate()),
                nameToDisplay,
                currMessage.getMessageText()
            );
            sb.append(messageText);
            sb.append("\n");
        }

        sb.append("\n");
        return sb.toString();
    }


    /**
     * Wraps the thread in a one-element list so that getFilenameOrSubject takes the single-thread
     * branch and names the .txt after its contacts rather than using the multi-thread name.
     * Exceptions propagate to the calling step-two handler.
     */
    private static File createTextFileFromMessageThread(MessageThread messageThread) throws Exception {
        List<MessageThread> threadList = new ArrayList<MessageThread>();
        threadList.add(messageThread);

        String reportText = getReportText(messageThread.getDisplayName(), messageThread.getPhoneNumber(), messageThread.getAllMessagesForExport());

        File textFile = SDCard.getInstance().writeTextToFile(
            activity,
            reportText,
            getFilenameOrSubject(threadList, ".txt")
        );

        return textFile;
    }

    /**
     * Uses the same one-element-list naming as the text-file helper. The selected messages are
     * fetched once and used both for the report and by CreateZipArchive, which receives them along
     * with the report to build the archive.
     */
    private static File createZipFileFromMessageThread(MessageThread messageThread) throws Exception {
        List<MessageThread> threadList = new ArrayList<MessageThread>();
        threadList.add(messageThread);

        List<Message> selectedMessages = messageThread.getAllMessagesForExport();

        String reportText = getReportText(messageThread.getDisplayName(), messageThread.getPhoneNumber(), selectedMessages);

        File zipFileToExport = CreateZipArchive.createZipWithMessageAttachments(
            activity,
            reportText,
            selectedMessages,
            getFilenameOrSubject(threadList, ".zip")
        );

        return zipFileToExport;
    }

}
