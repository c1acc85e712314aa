/*
 * Shows a titled dialog whose body is read from a raw resource, with optional copy and close
 * buttons and an optional left icon. The constructor only stores resource ids and flags. onCreate
 * applies them in the order the window requires, loads the text, and wires only the visible
 * buttons to onClick. Copy puts the displayed text on the clipboard under the given label and
 * reports the outcome in a SweetAlertDialog.
 */
package com.quavitec.exportmessages.dialogs;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavitec.exportmessages.R;
import com.quavitec.sweetlib.SweetAlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Dialog that displays long text and some buttons.
 */
public class LongTextDialog extends Dialog implements View.OnClickListener {

    private int titleResId;
    private int contentRawResId;
    private boolean contentIsSelectable;
    private int iconResId;
    private String clipboardLabel;
    private boolean showCopyButton;
    private boolean showCloseButton;

    public LongTextDialog(Context context, int titleResId, int contentRawResId, boolean contentIsSelectable,
                          int iconResId, String clipboardLabel, boolean showCopyButton, boolean showCloseButton) {
        super(context);
        this.showCopyButton = showCopyButton;
        this.showCloseButton = showCloseButton;
        this.titleResId = titleResId;
        this.contentRawResId = contentRawResId;
        this.contentIsSelectable = contentIsSelectable;
        this.iconResId = iconResId;
        this.clipboardLabel = clipboardLabel;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView. The icon feature is therefore
        // requested here, and its drawable is set only after the layout exists. Ids of 0 or less
        // mean no icon.
        if (this.iconResId > 0) {
            requestWindowFeature(Window.FEATURE_LEFT_ICON);
        }
        setContentView(R.layout.layout_long_text_dialog);
        // A hidden button gets no listener, so onClick only ever sees ids of buttons that are
        // shown.
        if (this.showCopyButton) {
            findViewById(R.id.button_copy).setOnClickListener(this);
        } else {
            findViewById(R.id.button_copy).setVisibility(View.GONE);
        }
        if (this.showCloseButton) {
            findViewById(R.id.button_close).setOnClickListener(this);
        } else {
            findViewById(R.id.button_close).setVisibility(View.GONE);
        }
        // With both buttons gone, the empty container is hidden too, leaving only the title and
        // text.
        if (!this.showCopyButton && !this.showCloseButton) {
            findViewById(R.id.button_container).setVisibility(View.GONE);
        }
        if (this.iconResId > 0) {
            setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, this.iconResId);
        }
        // The title is a string resource id, resolved by Dialog.setTitle.
        setTitle(titleResId);
        ((TextView) findViewById(R.id.long_text_dialog_content)).setText(
                getTextFromRawResource(this.contentRawResId));
        ((TextView) findViewById(R.id.long_text_dialog_content)).setTextIsSelectable(
                this.contentIsSelectable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_close:
                dismiss();
                break;
            case R.id.button_copy:
                copyToClipboard();
                break;
        }
    }

    /**
     * Copies the text as it currently appears in the content view, not a fresh read of the
     * resource. Any exception is logged and reported with an error dialog instead of the success
     * one.
     */
    private void copyToClipboard() {
        try {
            ClipData clip = ClipData.newPlainText(this.clipboardLabel,
                    ((TextView) findViewById(R.id.long_text_dialog_content)).getText());
            ClipboardManager clipboard =
                    (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(clip);
            new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(getContext().getString(R.string.title_success))
                    .setContentText(getContext().getString(R.string.success_item_copied_to_clipboard, this.clipboardLabel))
                    .show();
        } catch (Exception e) {
            Log.e("copyMessagesToClipboard", "Exception occurred.", e);
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getContext().getString(R.string.title_error))
                    .setContentText(getContext().getString(R.string.error_failed_to_copy_to_clipboard))
                    .show();
        }
    }

    /**
     * Appends the platform line separator after every line, so a resource holding lines "a" and
     * "b" becomes a, separator, b, separator, with a trailing separator even if the file had none.
     * An empty resource gives an empty string. An IOException partway through returns whatever was
     * read before it.
     */
    private String getTextFromRawResource(int resource) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        String lineSeparator = System.getProperty("line.separator");
        try {
            String line;
            InputStream inputStream = getContext().getResources().openRawResource(resource);
            // With no charset given, InputStreamReader decodes with the platform default.
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(streamReader);
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append(lineSeparator);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // reader stays null if opening failed before it was built, hence the check. Closing
            // the BufferedReader also closes the wrapped reader and stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
