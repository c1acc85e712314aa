/*
 * Shows the start screen, whose three buttons each open another activity. Every time the activity
 * is created it runs two startup checks: a welcome dialog when no first run time is stored, and
 * the rating nag check.
 */
package com.quavitec.exportmessages.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quavitec.exportmessages.Prefs;
import com.quavitec.exportmessages.R;
import com.quavitec.exportmessages.dialogs.InformationalDialog;
import com.quavitec.exportmessages.dialogs.RateAppNagDialog;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_activity_main);

        findViewById(R.id.button_threads).setOnClickListener(this);
        findViewById(R.id.button_settings).setOnClickListener(this);
        findViewById(R.id.button_help).setOnClickListener(this);

        // Check for first run
        long firstRunTime = Prefs.getFirstRunTime(this);
        // This activity never writes the first run time, so the welcome shows on every creation,
        // rotations included, until other code stores a nonzero value.
        if (firstRunTime == 0) {
            InformationalDialog dlg = new InformationalDialog(this
                    , getString(R.string.welcome_title)
                    , getString(R.string.welcome_content)
                    , null
                    , null);
            dlg.show();
        }

        // Runs after the welcome dialog is shown; RateAppNagDialog decides whether anything
        // appears.
        RateAppNagDialog.nagCheck(this);
    }

    @Override
    public void onClick(View view) {
        Intent activityIntent;
        // Each button maps to one explicit intent; any other id does nothing.
        switch (view.getId()) {
            case R.id.button_threads:
                activityIntent = new Intent(this, ThreadsActivity.class);
                startActivity(activityIntent);
                break;
            case R.id.button_settings:
                activityIntent = new Intent(this, SettingsActivity.class);
                startActivity(activityIntent);
                break;
            case R.id.button_help:
                activityIntent = new Intent(this, HelpActivity.class);
                startActivity(activityIntent);
                break;
        }
    }
}
