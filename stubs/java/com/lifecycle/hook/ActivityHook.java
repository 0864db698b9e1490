// Stand-in for the lifecycle-hook library, which is not served: it only keeps the list of live
// activities that the list screens report from onCreate to onDestroy.
package com.lifecycle.hook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityHook {
    private static final List<Activity> live = new ArrayList<>();

    public static void onCreate(Activity activity) {
        live.add(activity);
    }

    public static void onPostCreate(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        live.remove(activity);
    }
}
