package com.quavitec.exportmessages.common;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.quavitec.exportmessages.R;
import com.quavitec.exportmessages.model.MPart;
import com.quavitec.sweetlib.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

public class SDCard {

    /**
     * The folder sits under the external storage root. It ends with "/", and every file the class
     * creates goes directly into it.
     */
    private final String APP_FOLDER = String.format("%s/data/exportmessages/", Environment.getExternalStorageDirectory());

    private static SDCard instance;

    public static SDCard getInstance() {
        if (instance == null) {
            instance = new SDCard();
        }
        return instance;
    }
    private SDCard() { }


    /**
     * Ensures that the application folder exists on the SD card.
     */
    private void ensureAppFolderExists(Activity activity) throws IOException {
        // The result of mkdirs() is ignored; exists() decides success. A null activity, as passed
        // by cleanupAppFolder, suppresses the error dialog but still throws.
        File appFolder = new File(APP_FOLDER);
        appFolder.mkdirs();
        if (!appFolder.exists()) {
            if (activity != null) {
                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(activity.getResources().getString(R.string.title_error))
                        .setContentText(activity.getString(R.string.error_accessing_external_storage))
                        .show();
            }
            throw new IOException("Application path does not exist and cannot be created.");
        }
    }


    /**
     * Creates a temporary text file on the SD card from the given text.
     */
    public File writeTextToFile(Activity activity, String text, String filename) throws IOException {
        ensureAppFolderExists(activity);
        File tempFile = createTempFile(activity, "text/plain", filename);
        PrintWriter out = new PrintWriter(tempFile);
        out.println(text);
        out.close();
        return tempFile;
    }


    /**
     * Writes part of MMS message to file on disk.
     */
    public File writePartToFile(Activity activity, MPart part) throws IOException {

        ensureAppFolderExists(activity);

        Uri partUri;
        try {
            // A part without a URI, such as a text part, makes this throw. The method then returns
            // null instead of a file, so callers must handle null.
            partUri = Uri.parse(part.getPartUri());
        } catch (Exception e) {
            Log.e("SDCard.writePartToFile", "Exception occurred: ", e);
            return null;
        }

        File tempFile;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(partUri);
            tempFile = createTempFile(activity, part.getContentType(), part.getFilename());
            out = new FileOutputStream(tempFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // Closing inside the try lets a flush failure propagate. The finally block closes
            // again only to cover the error path, and errors from that close are swallowed.
            out.close();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }

        return tempFile;
    }


    /**
     * Creates a uniquely-named file in the application folder on the SD card.
     */
    public File createTempFile(Activity activity, String contentType, String filename) throws IOException {
        File tempFile;
        ensureAppFolderExists(activity);
        if (filename != null) {
            // Only the last path component is used, so the file always lands in the application folder.
            filename = new File(filename).getName();
            if (filename.equals(".") || filename.equals("..")) {
                filename = null;
            }
        }
        String prefix;
        String suffix;
        if (filename != null && filename.length() > 0) {
            // If a filename was provided, then try to honor it.
            tempFile = new File(APP_FOLDER, filename);
            if (tempFile.exists()) {
                // If the file already exists, then the filename needs to be changed to insert a numerical counter and
                // preserve as much as possible of the provided filename.
                prefix = filename;
                suffix = null;
                int pos = filename.lastIndexOf(".");
                if (pos >= 0) {
                    prefix = filename.substring(0, pos);
                    suffix = filename.substring(pos);
                } else {
                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
                    suffix = extension != null ? "." + extension : "";
                }
                String testFilename;
                int numeric = 1;
                do {
                    // Insert a three-digit counter between the name and the extension, e.g. "photo_001.jpg".
                    testFilename = String.format("%s_%03d%s", prefix, numeric++, suffix);
                    tempFile = new File(APP_FOLDER, testFilename);
                } while (tempFile.exists() && numeric < 255);
                if (!tempFile.exists()) {
                    tempFile.createNewFile();
                    return tempFile;
                }
            } else {
                tempFile.createNewFile();
                return tempFile;
            }
        } else {
            prefix = "export";
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
            suffix = extension != null ? "." + extension : "";
        }
        // This is reached when no filename was given or no counted name was free.
        // File.createTempFile adds a random part between prefix and suffix to keep the name
        // unique.
        tempFile = File.createTempFile(prefix, suffix, new File(APP_FOLDER));
        return tempFile;
    }


    /**
     * Deletes all files in the application folder.
     */
    public void cleanupAppFolder() throws IOException {
        ensureAppFolderExists(null);
        File appFolder = new File(APP_FOLDER);
        // Only direct entries are deleted and results are ignored. A subdirectory that is not
        // empty stays in place.
        File[] files = appFolder.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

}
