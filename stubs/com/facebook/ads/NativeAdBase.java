// Stand-in for the Audience Network SDK (ads are not rebuilt here): it reaches no network and
// loads no ad; each load reports "no fill" to its listener. See README.md.
package com.facebook.ads;

import android.content.Context;

/** A native ad has no content until it loads, and the stand-in never loads one. */
public abstract class NativeAdBase extends AdBase {

    protected NativeAdBase(Context context, String placementId) {
        super(context, placementId);
    }

    public void unregisterView() {
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }
}
