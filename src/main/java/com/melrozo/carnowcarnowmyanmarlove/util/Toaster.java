/*
 * A lazily created singleton that shows short toasts through the application context, so the
 * context it holds is not an Activity.
 */
package com.melrozo.carnowcarnowmyanmarlove.util;

import android.content.Context;
import android.widget.Toast;

public class Toaster {
    private static Toaster instance;
    private final Context context;

    private Toaster(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Toaster getInstance(Context context) {
        // Only the first caller's context is used; later arguments are ignored.
        if (instance == null)
            instance = new Toaster(context);
        return instance;
    }

    public void show(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
