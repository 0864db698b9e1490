/*
 * Typed wrappers over one private SharedPreferences file. Every setter uses apply, so later reads
 * in this process see the value at once while the disk write happens in the background.
 * PlaybackState keeps its stored queue in the same file, through prefs.
 */
package com.melrozo.carnowcarnowmyanmarlove.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The player's settings, kept in SharedPreferences so that they outlive the process. */
public class PlaybackPrefs {
    private static final String NAME = "playback";

    /**
     * Package-private so that PlaybackState can write its queue key into the same file.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The queue position of the current song. */
    public static void saveIndex(Context context, int index) {
        prefs(context).edit().putInt("index", index).apply();
    }

    public static int getSavedIndex(Context context) {
        // -1 means no song has been chosen, and getCurrentSong returns null for it.
        return prefs(context).getInt("index", -1);
    }

    /** Set while the current song is playing. */
    public static void savePlaying(Context context, boolean playing) {
        prefs(context).edit().putBoolean("playing", playing).apply();
    }

    public static boolean getSavedPlaying(Context context) {
        // false by default, so a fresh install never starts playing on SYNC.
        return prefs(context).getBoolean("playing", false);
    }

    public static void setShuffle(Context context, boolean shuffle) {
        prefs(context).edit().putBoolean("shuffle", shuffle).apply();
    }

    public static boolean getShuffle(Context context) {
        return prefs(context).getBoolean("shuffle", false);
    }

    /** Epoch seconds at which the sleep timer started. */
    public static void setTimerStart(Context context, int seconds) {
        prefs(context).edit().putInt("timer_start", seconds).apply();
    }

    public static int getTimerStart(Context context) {
        return prefs(context).getInt("timer_start", 0);
    }

    public static void setTimerMinutes(Context context, int minutes) {
        prefs(context).edit().putInt("timer_minutes", minutes).apply();
    }

    public static int getTimerMinutes(Context context) {
        return prefs(context).getInt("timer_minutes", 0);
    }

    /** The API's service_status from its last answer. */
    public static void setServiceStatus(Context context, int status) {
        // Only written here; nothing in this class reads it back.
        prefs(context).edit().putInt("service_status", status).apply();
    }
}
