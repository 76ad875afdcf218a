/*
 * Wraps one TextView in a FrameLayout and fills it with a native ad's headline each time
 * setNativeAd is called.
 */
package com.dorvaza;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Native ad slot of the player screen; shows the ad's headline.
 */
public class TemplateView extends FrameLayout {

    private final TextView headlineText;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headlineText = new TextView(context);
        addView(headlineText);
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Replaces any earlier headline; a null ad throws NullPointerException.
        headlineText.setText(nativeAd.getHeadline());
    }
}
