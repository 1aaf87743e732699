package com.ixtevik.ops2mp3;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Starts the Audience Network SDK once, whichever screen opens first.
 */
public class AudienceNetworkInitializeHelper {

    public static void initialize(Context context) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.initialize(context);
        }
    }
}
