/*
 * Shows a title, a message and an optional checkbox under a close button, using the strings passed
 * to the constructor once onCreate inflates the layout. Pressing close with the box ticked runs
 * the supplied callback, then dismisses the dialog.
 */
package com.quavitec.exportmessages.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavitec.exportmessages.R;

import java.util.concurrent.Callable;

public class InformationalDialog extends GenericSweetDialog implements View.OnClickListener {

    private String title;
    private String content;
    private String checkboxLabel;
    private Callable<Void> checkboxCallback;
    private CheckBox checkBox;

    public InformationalDialog(Context context, String title, String content, Callable<Void> checkboxCallback, String checkboxLabel) {
        super(context);
        // Outside touches do not close the dialog, so the callback can only run from the close
        // button's handler.
        setCanceledOnTouchOutside(false);
        this.title = title;
        this.content = content;
        this.checkboxLabel = checkboxLabel;
        this.checkboxCallback = checkboxCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_informational_dialog);

        TextView titleTextView = findViewById(R.id.info_dialog_title);
        titleTextView.setText(title);

        TextView contentTextView = findViewById(R.id.info_dialog_content);
        contentTextView.setText(content);

        checkBox = findViewById(R.id.info_dialog_checkbox);
        // A null or empty label removes the checkbox from the layout entirely, since GONE takes up
        // no space.
        if (checkboxLabel == null || checkboxLabel.length() == 0) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setText(checkboxLabel);
        }

        Button closeButton = findViewById(R.id.button_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_close) {
            // The callback runs only if the box is ticked and a callback was given. An exception
            // from it is only printed, and the dialog is still dismissed afterwards.
            if (this.checkBox.isChecked() && this.checkboxCallback != null) {
                try {
                    this.checkboxCallback.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            dismiss();
        }
    }
}
