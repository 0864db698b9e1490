// Stand-in for the ad library's helper (ad services are not rebuilt): leaving a screen shows no
// interstitial ad.
package smartmusic.ads.util;

import android.app.Activity;

public class AdHelper {
    public static void onBackPressed(Activity activity) {
    }
}
