package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads banner, an ad service that is not rebuilt here: with no ad
 * server, a load fills it with a plain grey bar that says Ad.
 */
public class AdView extends TextView {
    private AdSize adSize = AdSize.SMART_BANNER;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        if (adSize.heightDp > 0) {
            setHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
        }
    }
}
