// Stand-in for the billing library's purchase store (billing is not rebuilt): it answers unpaid
// (state 0, no token) unless a test's own call sets a purchase.
package smartmusic.ads.util;

import android.content.Context;

public class AdsPrefs {
    private static int purchaseState = 0;
    private static String purchaseToken = "";

    public static int getPurchaseState(Context context) {
        return purchaseState;
    }

    public static String getPurchaseToken(Context context) {
        return purchaseToken;
    }

    /** For tests only. */
    public static void setPurchase(int state, String token) {
        purchaseState = state;
        purchaseToken = token;
    }
}
