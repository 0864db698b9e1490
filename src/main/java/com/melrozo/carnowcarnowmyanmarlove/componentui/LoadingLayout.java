/*
 * Switches a frame between a centred spinner and a centred retry text, both added in the
 * constructor. setLoading shows exactly one of them, and setOnclick wires the tap on the retry
 * text.
 */
package com.melrozo.carnowcarnowmyanmarlove.componentui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrozo.carnowcarnowmyanmarlove.R;

/** A spinner while loading; otherwise a message that can be tapped to retry. */
public class LoadingLayout extends FrameLayout {
    private final ProgressBar progressBar;
    private final TextView retryView;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both children are centred at wrap size; the retry view gets its own copy of the params,
        // since a LayoutParams object belongs to one view.
        LayoutParams centre = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        progressBar = new ProgressBar(context);
        addView(progressBar, centre);
        retryView = new TextView(context);
        retryView.setText(R.string.tap_to_retry);
        addView(retryView, new LayoutParams(centre));
        // Starts loading, so the retry text stays hidden until a caller passes false.
        setLoading(true);
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        retryView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    public void setOnclick(View.OnClickListener listener) {
        // Only the retry text takes the tap; the spinner has no listener.
        retryView.setOnClickListener(listener);
    }
}
