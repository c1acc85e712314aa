/*
 * Stand-in for the maker's own dialog library com.quavitec.sweetlib, which no registry serves.
 * Written from the app's calls alone: a plain Dialog built in code with a title, a content text,
 * a progress bar (progress type only) and confirm and cancel buttons. The title bar's colour tells
 * the types apart.
 */
package com.quavitec.sweetlib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    /** Colours the progress bar, also before the dialog is shown. */
    public class ProgressHelper {
        public void setBarColor(int color) {
            barColor = color;
            refresh();
        }
    }

    private int alertType;
    private String titleText;
    private String contentText;
    private String confirmText;
    private String cancelText;
    private OnSweetClickListener confirmClickListener;
    private OnSweetClickListener cancelClickListener;
    private Integer barColor;
    private final ProgressHelper progressHelper = new ProgressHelper();

    private TextView titleView;
    private TextView contentView;
    private ProgressBar progressBar;
    private Button confirmButton;
    private Button cancelButton;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setPadding(32, 24, 32, 24);
        contentView = new TextView(context);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setPadding(32, 24, 32, 24);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        confirmButton = new Button(context);
        confirmButton.setOnClickListener(this);
        cancelButton = new Button(context);
        cancelButton.setOnClickListener(this);
        layout.addView(titleView);
        layout.addView(contentView);
        layout.addView(progressBar);
        layout.addView(cancelButton);
        layout.addView(confirmButton);
        setContentView(layout);
        refresh();
    }

    /** Puts the current state on the views, once they exist. */
    private void refresh() {
        if (titleView == null) {
            return;
        }
        titleView.setText(titleText);
        titleView.setBackgroundColor(typeColor());
        contentView.setText(contentText);
        contentView.setVisibility(contentText == null ? View.GONE : View.VISIBLE);
        boolean progress = alertType == PROGRESS_TYPE;
        progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        if (barColor != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(barColor, PorterDuff.Mode.SRC_IN);
        }
        confirmButton.setText(confirmText == null ? "OK" : confirmText);
        confirmButton.setVisibility(progress ? View.GONE : View.VISIBLE);
        cancelButton.setText(cancelText);
        cancelButton.setVisibility(progress || cancelText == null ? View.GONE : View.VISIBLE);
    }

    private int typeColor() {
        switch (alertType) {
            case ERROR_TYPE: return Color.rgb(0xC6, 0x28, 0x28);
            case SUCCESS_TYPE: return Color.rgb(0x2E, 0x7D, 0x32);
            case WARNING_TYPE: return Color.rgb(0xE6, 0x51, 0x00);
            case PROGRESS_TYPE: return Color.rgb(0x15, 0x65, 0xC0);
            default: return Color.rgb(0x42, 0x42, 0x42);
        }
    }

    @Override
    public void onClick(View v) {
        OnSweetClickListener listener = v == confirmButton ? confirmClickListener : cancelClickListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        refresh();
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        refresh();
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        refresh();
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        refresh();
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public void changeAlertType(int alertType) {
        this.alertType = alertType;
        refresh();
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }
}
