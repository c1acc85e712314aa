/*
 * Shows the help screen, whose four buttons open the user guide, open the credits, send the user
 * to the app's store listing, or start a feedback email. Every click goes through onClick, which
 * picks the action by view id. The store helper is static and takes any Context, so code outside
 * this screen can call it too.
 */
package com.quavitec.exportmessages.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quavitec.exportmessages.R;
import com.quavitec.exportmessages.common.ShareUtils;
import com.quavitec.exportmessages.dialogs.LongTextDialog;
import com.quavitec.sweetlib.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_activity_help);

        findViewById(R.id.button_user_guide).setOnClickListener(this);
        findViewById(R.id.button_credits).setOnClickListener(this);
        findViewById(R.id.button_rate).setOnClickListener(this);
        findViewById(R.id.button_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here are ignored; only the four buttons registered in onCreate use this
        // listener.
        switch (view.getId()) {
            case R.id.button_user_guide:
                showUserGuide();
                break;
            case R.id.button_credits:
                showCredits();
                break;
            case R.id.button_rate:
                openAppInGooglePlayStore(this);
                break;
            case R.id.button_feedback:
                showGiveFeedback();
                break;
        }
    }
    private void showUserGuide() {
        LongTextDialog dlg = new LongTextDialog(this, R.string.button_user_guide, R.raw.user_guide, true, R.drawable.book_32, getString(R.string.button_user_guide), false, false);
        dlg.show();
    }
    private void showCredits() {
        LongTextDialog dlg = new LongTextDialog(this, R.string.button_credits, R.raw.credits, true, R.drawable.award_star_32, getString(R.string.button_credits), false, false);
        dlg.show();
    }
    /**
     * Tries the market: URI first so an installed store app opens directly, then the web URL as a
     * fallback. It starts the first URI that some installed activity can handle and returns. If
     * neither resolves, it shows an error dialog, so startActivity is never called with an intent
     * nothing can handle.
     */
    public static void openAppInGooglePlayStore(Context context) {
        List<Uri> uriList = new ArrayList<>();
        uriList.add(Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName()));
        uriList.add(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName()));
        for (Uri uri : uriList) {
            Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
            if (context.getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
                context.startActivity(rateAppIntent);
                return;
            }
        }
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
            .setTitleText(context.getString(R.string.title_error))
            .setContentText(context.getString(R.string.error_could_not_rate_app))
            .show();
    }
    private void showGiveFeedback() {
        final String[] mailToAddresses = {"feedback@mail.example" };
        // Passes the fixed recipient list and the subject to ShareUtils, along with a chooser
        // title from resources.
        ShareUtils.launchEmptyEmail(this, getString(R.string.title_choose_email_program), mailToAddresses, getString(R.string.feedback_email_subject));
    }
}
