/*
 * Decides on each nagCheck call whether to show a rate-the-app prompt, using run counts and
 * timestamps kept in Prefs, and shows an animated dialog when one is due. nagCheck reads the
 * counters, records a first-run time if none is stored, and asks determineToLaunch. It then either
 * resets the counters and shows the dialog, or adds one to the run count. Two buttons switch
 * nagging off for good; the third only dismisses, so the next prompt waits for the subsequent
 * thresholds.
 */
package com.quavitec.exportmessages.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;

import com.quavitec.exportmessages.Prefs;
import com.quavitec.exportmessages.R;
import com.quavitec.exportmessages.activities.HelpActivity;
import com.quavitec.sweetlib.OptAnimationLoader;

public class RateAppNagDialog extends Dialog {

    /**
     * Before the first nag, the INITIAL pair applies, counted from the first run. After it, the
     * SUBSEQUENT pair applies, counted from the last nag. In both cases either threshold alone is
     * enough.
     */
    private static final int INITIAL_MINIMUM_RUNS = 10;
    private static final int INITIAL_MINIMUM_DAYS = 14;
    private static final int SUBSEQUENT_MINIMUM_RUNS = 10;
    private static final int SUBSEQUENT_MINIMUM_DAYS = 30;

    private Activity activity;

    private View mDialogView;
    private AnimationSet mModalInAnim;

    public static void nagCheck(Activity activity) {
        // Once nagging is disallowed, nothing is read or written, so the run count stops growing.
        if (Prefs.getNagAllowed(activity)) {
            int timesRunSinceNag = Prefs.getTimesRunSinceNag(activity);
            long lastNagTime = Prefs.getLastNagTime(activity);
            long currentTime = System.currentTimeMillis();
            long firstRunTime = Prefs.getFirstRunTime(activity);
            // A stored value of 0 is taken as no first run yet. This run becomes the first and is
            // saved, so on this call only the run count can trigger a nag.
            if (firstRunTime == 0) {
                firstRunTime = currentTime;
                Prefs.setFirstRunTime(activity, currentTime);
            }

            // determine if should nag
            boolean launchNag = determineToLaunch(timesRunSinceNag, lastNagTime, currentTime, firstRunTime);

            // launch, or update prefs
            if (launchNag) {
                setPrefsAfterLaunch(activity);
                RateAppNagDialog dlg = new RateAppNagDialog(activity);
                dlg.show();
            } else {
                setPrefsAfterNonLaunch(activity, timesRunSinceNag);
            }
        }
    }

    /**
     * lastNagTime 0 means no nag has been shown. Example: 3 runs and 15 days since the first run
     * gives 15 >= 14, so it launches. After a nag, 10 runs trigger even 5 days later. The day
     * spans start from the long literal 1000L because 30 days is 2,592,000,000 ms, above the int
     * maximum.
     */
    private static boolean determineToLaunch(int timesRunSinceNag, long lastNagTime,
                                             long currentTime, long firstRunTime) {
        boolean launchNag = false;
        if (lastNagTime == 0L) {
            boolean pastInitialRuns = (timesRunSinceNag >= INITIAL_MINIMUM_RUNS);
            boolean pastInitialDays = (currentTime - firstRunTime >= (1000L * 60 * 60 * 24 * INITIAL_MINIMUM_DAYS));
            if (pastInitialRuns || pastInitialDays) {
                launchNag = true;
            }
        } else {
            boolean pastSubsequentRuns = (timesRunSinceNag >= SUBSEQUENT_MINIMUM_RUNS);
            boolean pastSubsequentDays = (currentTime - lastNagTime >= (1000L * 60 * 60 * 24 * SUBSEQUENT_MINIMUM_DAYS));
            if (pastSubsequentRuns || pastSubsequentDays) {
                launchNag = true;
            }
        }
        return launchNag;
    }

    /**
     * The counters reset as soon as the dialog is shown, whichever button is pressed later.
     */
    private static void setPrefsAfterLaunch(Activity activity) {
        Prefs.setTimesRunSinceNag(activity, 0);
        Prefs.setLastNagTime(activity, System.currentTimeMillis());
    }

    private static void setPrefsAfterNonLaunch(Activity activity, int timesRunSinceNag) {
        Prefs.setTimesRunSinceNag(activity, timesRunSinceNag + 1);
    }

    private RateAppNagDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // The entry animation is loaded once here and replayed on every onStart.
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar; like any window feature, it must be requested before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_rate_app_nag_dialog);
        // The root content view is kept as the animation target. onCreate runs before the first
        // onStart, so it is set by the time onStart uses it.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        findViewById(R.id.button_rate_the_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Rating also disables future nags before handing the activity to HelpActivity's
                // store helper.
                Prefs.setNagAllowed(activity, false);
                HelpActivity.openAppInGooglePlayStore(activity);
            }
        });
        findViewById(R.id.button_never).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Prefs.setNagAllowed(activity, false);
            }
        });
        findViewById(R.id.button_maybe_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maybe later only closes the dialog; the counters were already reset when it was
                // shown.
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDialogView.startAnimation(mModalInAnim);
    }
}
