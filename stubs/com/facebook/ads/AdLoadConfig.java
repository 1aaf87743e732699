// Stand-in for the Audience Network SDK (ads are not rebuilt here): it reaches no network and
// loads no ad; each load reports "no fill" to its listener. See README.md.
package com.facebook.ads;

/** What loadAd is given: built by buildLoadAdConfig().withAdListener(listener).build(). */
public class AdLoadConfig {
    final AdListener listener;

    private AdLoadConfig(AdListener listener) {
        this.listener = listener;
    }

    public static class Builder {
        private AdListener listener;

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoadConfig build() {
            return new AdLoadConfig(listener);
        }
    }
}
