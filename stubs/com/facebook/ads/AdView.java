package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Facebook Audience Network banner, an ad service that is not rebuilt here: with
 * no ad server, a load fills it with a plain grey bar that says Ad.
 */
public class AdView extends TextView implements Ad {
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void loadAd() {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
    }
}
