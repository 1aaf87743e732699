// Stand-in for the Audience Network SDK (ads are not rebuilt here): it reaches no network and
// loads no ad; each load reports "no fill" to its listener. See README.md.
package com.facebook.ads;

import android.content.Context;

/** The ads that are loaded with a config: native, native banner and interstitial. */
public abstract class AdBase implements Ad {
    protected final Context context;
    protected final String placementId;

    protected AdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public AdLoadConfig.Builder buildLoadAdConfig() {
        return new AdLoadConfig.Builder();
    }

    public void loadAd(AdLoadConfig config) {
        if (config.listener != null) {
            config.listener.onError(this, AdError.NO_FILL);
        }
    }

    public void destroy() {
    }
}
