// Stand-in for the Audience Network SDK (ads are not rebuilt here): it reaches no network and
// loads no ad; each load reports "no fill" to its listener. See README.md.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends AdBase {

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return true;
    }

    public void show() {
    }
}
