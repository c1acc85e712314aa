/*
 * Reads and writes the app's saved settings in one private SharedPreferences file, each key
 * through a static getter and setter pair that reopens the file on every call. The stored values
 * are the default thread sort order, the run counts and times used by the rating prompt, and flags
 * for whether the two information dialogs still show. Setters use apply(), so a new value is
 * visible to later getters at once while the disk write finishes in the background.
 */
package com.quavitec.exportmessages;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.quavitec.exportmessages.model.SortOrder;

public class Prefs {
    private static final String PREFS_NAME = "exportmessages2.prefs";

    private static final String DEFAULT_SORT_METHOD_ID = "defaultSortMethod";
    /**
     * Stores the sort order as two int ordinals, not enum names; with nothing saved both read as
     * 0, so the default is the order built from ordinal 0 of each enum.
     */
    public static SortOrder getDefaultSortOrder(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int sortMethod = settings.getInt(DEFAULT_SORT_METHOD_ID, 0);
        int sortDirection = settings.getInt(DEFAULT_SORT_DIRECTION_ID, 0);
        return new SortOrder(SortOrder.SortMethod.fromOrdinal(sortMethod), SortOrder.SortDirection.fromOrdinal(sortDirection));
    }
    /**
     * Both keys go through one editor and one apply(), so the method and the direction are saved
     * together.
     */
    public static void setDefaultSortOrder(Activity activity, SortOrder order) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(DEFAULT_SORT_METHOD_ID, order.getSortMethod().getOrdinal());
        editor.putInt(DEFAULT_SORT_DIRECTION_ID, order.getSortDirection().getOrdinal());
        editor.apply();
    }

    /**
     * Declared below its first use; Java lets methods read a static field declared further down.
     */
    private static final String DEFAULT_SORT_DIRECTION_ID = "defaultSortDirection";

    private static final String TIMES_RUN_SINCE_NAG = "timesRunSinceNag";
    public static int getTimesRunSinceNag(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(TIMES_RUN_SINCE_NAG, 0);
    }
    public static void setTimesRunSinceNag(Activity activity, int val) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(TIMES_RUN_SINCE_NAG, val);
        editor.apply();
    }

    private static final String FIRST_RUN_TIME = "firstRunTime";
    /**
     * 0 means no first run time has been stored; MainActivity treats 0 as a first run and shows
     * its welcome dialog.
     */
    public static long getFirstRunTime(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(FIRST_RUN_TIME, 0L);
    }
    public static void setFirstRunTime(Activity activity, long val) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(FIRST_RUN_TIME, val);
        editor.apply();
    }

    private static final String NAG_ALLOWED = "nagAllowed";
    /**
     * Defaults to true, so the rating prompt is allowed until something stores false.
     */
    public static boolean getNagAllowed(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(NAG_ALLOWED, true);
    }
    public static void setNagAllowed(Activity activity, boolean val) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(NAG_ALLOWED, val);
        editor.apply();
    }

    private static final String LAST_NAG_TIME = "lastNagTime";
    public static long getLastNagTime(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(LAST_NAG_TIME, 0L);
    }
    public static void setLastNagTime(Activity activity, long val) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(LAST_NAG_TIME, val);
        editor.apply();
       }

    private static final String INFO_THREADS = "infoThreads";
    /**
     * Defaults to true, so the threads info dialog shows until dismissed; dismissInfoThreads is
     * the only writer of this key and it can only store false.
     */
    public static boolean getInfoThreads(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(INFO_THREADS, true);
    }
    public static void dismissInfoThreads(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(INFO_THREADS, false);
        editor.apply();
    }

    private static final String INFO_MESSAGES = "infoMessages";
    /**
     * Same one-way flag for the messages screen: MessagesActivity shows its info dialog while this
     * is true, and that dialog's dismiss action calls dismissInfoMessages.
     */
    public static boolean getInfoMessages(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(INFO_MESSAGES, true);
    }
    public static void dismissInfoMessages(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(INFO_MESSAGES, false);
        editor.apply();
    }

}
