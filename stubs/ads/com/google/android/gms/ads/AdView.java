// Stand-in for the AdMob ad service (not rebuilt here): a plain, empty view that loads no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * This is an empty body here; the real AdView requests and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
