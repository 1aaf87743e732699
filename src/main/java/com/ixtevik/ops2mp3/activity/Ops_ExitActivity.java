/*
 * Shows an exit confirmation screen with a native Audience Network ad. onCreate sets the layout,
 * finds the tv_navads label, initializes the ad SDK and starts loading the ad. The ad listener
 * hides that label when loading ends, and on success inflateAd fills the ad container and
 * registers the clickable views. Yes closes this activity and the ones below it in the task, No
 * closes only this screen, and back is ignored. The nativeAd field is shared by loading, inflation
 * and onDestroy, which releases it.
 */
package com.ixtevik.ops2mp3.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.ixtevik.ops2mp3.AudienceNetworkInitializeHelper;
import com.ixtevik.ops2mp3.R;

import java.util.ArrayList;
import java.util.List;

public class Ops_ExitActivity extends AppCompatActivity {

    TextView txtYes, txtNo;
    private NativeAdLayout nativeAdLayout;
    private NativeAd nativeAd;
    private LinearLayout adView;
    TextView tv_navads;

    /**
     * Creates the ad from the placement string resource and requests it asynchronously, so results
     * arrive later through the listener. tv_navads must already be found before this is called,
     * because both outcomes call setVisibility on it.
     */
    public void facebookLoadNativeAds(final Activity activity){
        nativeAd = new NativeAd(activity, activity.getString(R.string.native_1));

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                tv_navads.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                tv_navads.setVisibility(View.GONE);
                // Ignores a callback for any ad other than the current nativeAd, so a stale
                // request cannot fill the layout.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                inflateAd(nativeAd, activity);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

        };

        // Request an ad
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }
    private void inflateAd(NativeAd nativeAd, Activity activity) {

        // Drops any earlier view registration on the ad before new views are bound to it.
        nativeAd.unregisterView();
        nativeAdLayout = activity.findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with attachToRoot false so the layout params come from the container, and then
        // added explicitly on the next line.
        adView = (LinearLayout) inflater.inflate(R.layout.fb_native_ad_layout_1, nativeAdLayout, false);
        nativeAdLayout.addView(adView);
        LinearLayout adChoicesContainer = activity.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, nativeAdLayout);
        // Emptied first so repeated inflation leaves only one AdChoices view in the container.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);

        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button are registered as clickable views.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(
                adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ops_activity_exit);
        tv_navads = findViewById(R.id.tv_navads);

        AudienceNetworkInitializeHelper.initialize(this);
        facebookLoadNativeAds(this);
        txtNo = findViewById(R.id.No);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        txtYes=findViewById(R.id.Yes);
        txtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and every activity below it in the task that
                // shares its affinity.
                finishAffinity();
            }
        });
        txtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen, returning to the activity beneath it.
                finish();
            }
        });
    }

    /**
     * Left empty so the back key does nothing, and the screen can be left only through Yes or No.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad. nativeAd is assigned in onCreate, which runs before onDestroy.
        nativeAd.destroy();
    }

}
