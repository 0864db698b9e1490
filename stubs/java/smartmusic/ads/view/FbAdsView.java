// Stand-in for the ad library's native ad view (ad services are not rebuilt): a plain view that
// shows the word "Ad" once an ad is asked for.
package smartmusic.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.ads.NativeAdView;

public class FbAdsView extends TextView {
    public FbAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(NativeAdView.Type type, String placementId) {
        setText("Ad");
    }
}
