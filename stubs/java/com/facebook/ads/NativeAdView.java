// Stand-in for the ad SDK's NativeAdView, whose AAR is not served: only the size type that the
// app names.
package com.facebook.ads;

public class NativeAdView {
    /**
     * Unlike the SDK's enum, which has further heights, this stub has only HEIGHT_100.
     */
    public enum Type {
        HEIGHT_100
    }
}
