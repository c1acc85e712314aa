/*
 * Robolectric tests of the app's start. They check the main screen's buttons, the welcome that
 * appears only on the first run, and the rate-app nag. The nag's timing is tested through the
 * counters in Prefs. startWith overwrites those counters between two launches, and nagged inspects
 * the latest dialog.
 */
package com.quavitec.exportmessages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quavitec.exportmessages.activities.MainActivity;
import com.quavitec.exportmessages.dialogs.InformationalDialog;
import com.quavitec.exportmessages.dialogs.RateAppNagDialog;
import com.quavitec.sweetlib.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the start, its welcome and the rate nag. */
public class StartTest extends AppTest {

    /**
     * One day is 86,400,000 milliseconds. The L makes the product long, so 100 * DAY
     * (8,640,000,000) does not overflow an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void launcherStartsMainWithWelcomeOnTheFirstRunOnly() throws Exception {
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        assertEquals("Threads", text(main.getWindow().getDecorView(), R.id.button_threads));
        assertEquals("Settings", text(main.getWindow().getDecorView(), R.id.button_settings));
        assertEquals("Help", text(main.getWindow().getDecorView(), R.id.button_help));
        Dialog welcome = latest(Dialog.class);
        assertTrue(welcome instanceof InformationalDialog && welcome.isShowing());
        assertTrue(shown(welcome).startsWith("Welcome\n"));
        // nagCheck counted the start and stored the first run.
        assertEquals(1, Prefs.getTimesRunSinceNag(main));
        // A stored first-run time that is not zero shows that the first start recorded when it
        // happened.
        assertNotEquals(0L, Prefs.getFirstRunTime(main));

        welcome.dismiss();
        launch();
        // The second start shows no dialog, so the welcome comes only on the first run.
        assertFalse(latest(Dialog.class).isShowing());
        assertEquals(2, Prefs.getTimesRunSinceNag(main));
    }

    /**
     * The first launch lets the first run do its own bookkeeping, and its welcome is dismissed.
     * The counters are then set relative to now, and the second launch runs the nag check against
     * them. A lastNagAgo of 0 stores 0, which stands for never nagged rather than for a nag made
     * now.
     */
    private static Activity startWith(int runs, long firstRunAgo, long lastNagAgo) throws Exception {
        Activity main = launch();
        latest(Dialog.class).dismiss();
        long now = System.currentTimeMillis();
        Prefs.setTimesRunSinceNag(main, runs);
        Prefs.setFirstRunTime(main, now - firstRunAgo);
        Prefs.setLastNagTime(main, lastNagAgo == 0 ? 0 : now - lastNagAgo);
        return launch();
    }

    /**
     * Both checks are needed because a dismissed nag stays the latest dialog.
     */
    private static boolean nagged() {
        return latest(Dialog.class) instanceof RateAppNagDialog && latest(Dialog.class).isShowing();
    }

    @Test
    public void nagComesAfterTenStartsOrFourteenDaysThenTenStartsOrThirtyDays() throws Exception {
        // With 9 stored starts and a first run 13 days ago, both thresholds are just missed. The
        // next two cases show that 10 starts or 14 days each trigger the nag alone.
        startWith(9, 13 * DAY, 0);
        assertFalse(nagged());
        startWith(10, 0, 0);
        assertTrue(nagged());
        startWith(0, 14 * DAY, 0);
        assertTrue(nagged());
        // After a first nag, the days count from it.
        startWith(0, 100 * DAY, 29 * DAY);
        assertFalse(nagged());
        startWith(0, 100 * DAY, 30 * DAY);
        assertTrue(nagged());
        // Ten starts trigger the nag even one day after the last one.
        Activity main = startWith(10, 0, DAY);
        assertTrue(nagged());
        // The nag restarts the count.
        assertEquals(0, Prefs.getTimesRunSinceNag(main));
    }

    @Test
    public void nagButtons() throws Exception {
        Activity main = startWith(10, 0, 0);
        click(latest(Dialog.class), "Maybe later");
        assertFalse(nagged());
        // Maybe later closes the nag but still allows it to come back.
        assertTrue(Prefs.getNagAllowed(main));

        startWith(10, 0, 0);
        click(latest(Dialog.class), "Never ask again");
        assertFalse(Prefs.getNagAllowed(main));
        launch();
        assertFalse(nagged());
    }

    @Test
    public void rateOpensTheStoreOrTellsThatNothingCan() throws Exception {
        Activity main = startWith(10, 0, 0);
        click(latest(Dialog.class), "Rate Export Messages");
        // Choosing to rate also turns the nag off, whether or not a store opens.
        assertFalse(Prefs.getNagAllowed(main));
        assertTrue(latest(Dialog.class) instanceof SweetAlertDialog);
        assertEquals("Error\nNo app store or browser could be opened to rate this app.\nOK\n", shown(latest(Dialog.class)));

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quavitec.exportmessages"));
        // Registering a resolver for the market URI lets the rate intent find a target.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
        // The nag is allowed again because the previous rate switched it off, and without it
        // startWith would show no nag.
        Prefs.setNagAllowed(main, true);
        main = startWith(10, 0, 0);
        click(latest(Dialog.class), "Rate Export Messages");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(store.getData(), started.getData());
    }
}
