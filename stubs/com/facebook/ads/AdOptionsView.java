// Stand-in for the Audience Network SDK (ads are not rebuilt here): it reaches no network and
// loads no ad; each load reports "no fill" to its listener. See README.md.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
    }
}
