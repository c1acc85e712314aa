package com.quavitec.exportmessages.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands text, files and e-mails to other apps through the system chooser.
 */
public class ShareUtils {

    public static void launchEmptyEmail(Activity activity, String chooserTitle, String[] addresses, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static void shareText(Activity activity, String chooserTitle, String text, String subject, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), requestCode);
    }

    /**
     * The file goes out as a file: URI, which the app's target SDK still allows; the filename is
     * the subject.
     */
    public static void shareFile(Activity activity, String chooserTitle, File file, String filename, String contentType, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentType);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_SUBJECT, filename);
        activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), requestCode);
    }
}
