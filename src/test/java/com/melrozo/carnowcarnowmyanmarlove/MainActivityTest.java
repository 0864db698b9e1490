/*
 * Builds MainActivity under Robolectric, finds every FbAdsView in its window and checks their
 * visibility and text against the purchase recorded in AdsPrefs. The @After hook resets that
 * purchase so each test starts unpaid.
 */
package com.melrozo.carnowcarnowmyanmarlove;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import smartmusic.ads.util.AdsPrefs;
import smartmusic.ads.view.FbAdsView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs after every test, so a purchase recorded by one test does not carry into the next.
     */
    @After
    public void unpaid() {
        AdsPrefs.setPurchase(0, "");
    }

    /**
     * Depth-first walk that checks a view before its children, so ads at any depth are found in
     * layout order.
     */
    private static void collectAds(View view, List<FbAdsView> ads) {
        if (view instanceof FbAdsView)
            ads.add((FbAdsView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectAds(((ViewGroup) view).getChildAt(i), ads);
    }

    private static List<FbAdsView> ads(MainActivity activity) {
        // Drains the main looper first so that posted layout or visibility changes have run before
        // the tree is read.
        shadowOf(getMainLooper()).idle();
        List<FbAdsView> ads = new ArrayList<>();
        collectAds(activity.getWindow().getDecorView(), ads);
        return ads;
    }

    @Test
    public void startShowsTheTabsAndTheAdsWhileUnpaid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<FbAdsView> ads = ads(activity);
        assertEquals(2, ads.size());
        for (FbAdsView ad : ads) {
            assertEquals(View.VISIBLE, ad.getVisibility());
            assertEquals("Ad", ad.getText().toString());
        }
        // Clicking the sleep-time row has to open a dialog.
        activity.findViewById(R.id.llSleepTime).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A purchase with its token hides them.
        AdsPrefs.setPurchase(1, "token");
        // A new activity is built so the ads are read from a screen created after the purchase was
        // recorded.
        for (FbAdsView ad : ads(Robolectric.buildActivity(MainActivity.class).setup().get()))
            assertEquals(View.GONE, ad.getVisibility());
    }
}
