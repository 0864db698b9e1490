/*
 * Small static helpers: dp-to-pixel conversion, compact counts, reading an int from an EditText, a
 * share chooser, and taking the encrypted bytes out of an API answer.
 */
package com.melrozo.carnowcarnowmyanmarlove.util;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        // Example: 8 dp at density 2.0 gives 16 px; round picks the nearest whole pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** 950 stays "950", 1250 gives "1.3K", 2500000 gives "2.5M". */
    public static String formatCount(int count) {
        if (count < 1000)
            return String.valueOf(count);
        // Locale.US keeps the decimal point a dot; 999999 gives "1000.0K", because the K branch
        // runs for everything below one million.
        if (count < 1000000)
            return String.format(Locale.US, "%.1fK", count / 1000f);
        return String.format(Locale.US, "%.1fM", count / 1000000f);
    }

    /** The field's whole number, or 0 when it holds none. */
    public static int getInt(EditText editText) {
        try {
            // trim lets surrounding spaces through; an empty field or a value that overflows int
            // also yields 0.
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void shareText(Context context, String text, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        // The chooser's title is the text itself, and the text is joined to the URL with a
        // newline; no NEW_TASK flag is added, so the context must be able to start activities.
        context.startActivity(Intent.createChooser(intent, text));
    }

    /**
     * The API answers {"data": base64}; the app re-serialises that answer, and this takes the
     * encrypted bytes back out of it for Crypto.decrypt.
     */
    public static byte[] extractData(String response) throws JSONException {
        // A missing data key throws JSONException, and malformed base64 makes Base64.decode throw
        // IllegalArgumentException.
        return Base64.decode(new JSONObject(response).getString("data"), Base64.DEFAULT);
    }
}
