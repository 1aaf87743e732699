/*
 * Hosts the opus file picker: a two-tab ViewPager of file and folder fragments, a toolbar, a title
 * that shows the selection count, a Next button and a native banner ad. Selection state is kept
 * outside this activity, in the file adapter's static checked list, in the folder fragment's path
 * lists and in the chooser dialog's static checkFile. createList merges the first two sources into
 * the static opsOpusFiles and removes duplicates by path. Next, back and the title counter each
 * call createList, so each of them rebuilds that shared list. onDestroy clears the folder and
 * chooser selection state.
 */
package com.ixtevik.ops2mp3.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.google.android.material.tabs.TabLayout;
import com.obsez.android.lib.filechooser.ChooserDialog;
import com.obsez.android.lib.filechooser.tool.CheckFile;
import com.ixtevik.ops2mp3.AudienceNetworkInitializeHelper;
import com.ixtevik.ops2mp3.R;
import com.ixtevik.ops2mp3.adapters.Ops_OpusAdapter;
import com.ixtevik.ops2mp3.adapters.Ops_SectionsPagerAdapter;
import com.ixtevik.ops2mp3.fragments.Ops_FileFragment;
import com.ixtevik.ops2mp3.fragments.Ops_FolderFragment;
import com.ixtevik.ops2mp3.model.Ops_OpusFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Ops_FileActivity extends AppCompatActivity {

    ViewPager viewPager;
    TabLayout tabs;
    /**
     * A static, shared list of the current selection. createList rebuilds it from scratch on every
     * call, and it is public so it can be reached without a reference to this activity.
     */
    public static ArrayList<Ops_OpusFile> opsOpusFiles = new ArrayList<>();
    public TextView txtTitle,txtNext;
    Toolbar toolbar;
    public CheckFile checkFile;
    /**
     * Unit names, indexed by how many times calculateProperFileSize divided by 1024.
     */
    String[] fileSizeUnits = {"bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
    SimpleDateFormat simpleDateFormat;
    private LinearLayout adViewNativeBanner;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayoutBanner;
    TextView tv_navads;


    public Ops_FileActivity() {

        // Uses the day/month/year pattern, which createList applies to each folder-picked file's
        // last-modified time.
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

    }
    /**
     * Creates the banner from its placement string. The listener hides tv_navads on both success
     * and error, and it inflates the banner only when the callback's ad is the current
     * nativeBannerAd.
     */
    public void facebookLoadNativebannerAds(final Activity activity){
        nativeBannerAd = new NativeBannerAd(activity, activity.getString(R.string.native_banner));


        com.facebook.ads.NativeAdListener nativeAdListener = new com.facebook.ads.NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                tv_navads.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                tv_navads.setVisibility(View.GONE);
                if (nativeBannerAd == null || nativeBannerAd != ad)
                {

                    return;
                }
                inflateAd(nativeBannerAd,activity);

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

        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());

    }
    private void inflateAd(NativeBannerAd nativeBannerAd, Activity activity) {

        // Clears any earlier registration before the newly inflated views are bound.
        nativeBannerAd.unregisterView();
        nativeAdLayoutBanner = activity.findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(activity);
        adViewNativeBanner = (LinearLayout) inflater.inflate(R.layout.fb_native_bannerads, nativeAdLayoutBanner, false);
        nativeAdLayoutBanner.addView(adViewNativeBanner);

        // Unlike the outer container, the AdChoices holder is looked up inside the inflated
        // banner. It is emptied so that repeated inflation leaves a single AdChoices view.
        RelativeLayout adChoicesContainer = adViewNativeBanner.findViewById(R.id.ad_choices_container_banner);
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeBannerAd, nativeAdLayoutBanner);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adViewNativeBanner.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adViewNativeBanner.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adViewNativeBanner.findViewById(R.id.native_ad_sponsored_label);
        com.facebook.ads.MediaView nativeAdIcon = adViewNativeBanner.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adViewNativeBanner.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());


        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);


        // Registers the banner root with the icon as its media view, and only the title and the
        // call-to-action button as clickable views.
        nativeBannerAd.registerViewForInteraction(
                adViewNativeBanner, nativeAdIcon, clickableViews);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ops_activity_file);
        tv_navads = findViewById(R.id.tv_navads);
        AudienceNetworkInitializeHelper.initialize(this);
        // Started after tv_navads is found, because the listener hides that view.
        facebookLoadNativebannerAds(this);

        // Clears the fragments' static instance fields before the pager creates new fragments, so
        // any instance left from an earlier run of this activity is dropped.
        Ops_FileFragment.opsFileFragment=null;
        Ops_FolderFragment.opsFolderFragment=null;
        checkFile = new ChooserDialog.CheckedFiles();

        // initView must run first, because toolbarSetup, setViewPager and the click listener below
        // all use the views it looks up.
        initView();
        toolbarSetup();
        setViewPager();
        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });
        Log.d("onCreate","called");
    }

    /**
     * Rebuilds the selection. With at least one file selected it starts the reorder screen with a
     * Bundle under "BUNDLE" and finishes this activity. With nothing selected it shows a toast and
     * stays on this screen.
     */
    private void onNextClick() {

        createList();
        Log.d("allSize", String.valueOf(opsOpusFiles.size()));
        if (opsOpusFiles.size() > 0) {

            ArrayList<Ops_OpusFile> songs = new ArrayList<>();

            Intent intent = new Intent(this, Ops_ReorderActivity.class);
            Bundle args = new Bundle();
            args.putSerializable("ARRAYLIST", songs);
            intent.putExtra("BUNDLE", args);
            startActivity(intent);
            finish();

        } else

            Toast.makeText(getApplicationContext(), "Select at least one opus file", Toast.LENGTH_SHORT).show();
    }

    /**
     * Merges the adapter's checked files and the paths picked in the folder fragment into
     * opsOpusFiles, and returns the size. Checked files come first. Each folder path is wrapped in
     * a new item whose label is the formatted date, a comma, then the size from
     * calculateProperFileSize.
     */
    public int createList() {

        // Cleared first so each call builds the list anew instead of appending to the previous
        // result.
        opsOpusFiles.clear();
        // One Calendar is reused across the loop; it only turns each file's last-modified
        // milliseconds into a Date.
        Calendar calendar = Calendar.getInstance();

        ArrayList<Ops_OpusFile> checkedOpusFiles = Ops_OpusAdapter.checkedList;
        ArrayList<String> opusFiles = Ops_FolderFragment.getInstance().selectedPaths;
        ArrayList<Ops_OpusFile> extraOpusFiles = new ArrayList<>();


        for (int i = 0; i < opusFiles.size(); i++) {

            File file = new File(opusFiles.get(i));
            // For a missing file, lastModified and length both return 0, which gives the epoch
            // time and "0.0 bytes".
            calendar.setTimeInMillis(file.lastModified());
            String fileSize = calculateProperFileSize(file.length());
            String date= simpleDateFormat.format(calendar.getTime())+", "+fileSize;

            extraOpusFiles.add(new Ops_OpusFile(file.getName(),file.getPath(), date));
        }


        for (int i = 0; i < checkedOpusFiles.size(); i++) {
            opsOpusFiles.add(checkedOpusFiles.get(i));
        }
        opsOpusFiles.addAll(extraOpusFiles);
        // Deduplicating after the merge means a file that is both checked and folder-picked
        // appears once, as its checked-list entry, because that entry comes first.
        removeDuplicates(opsOpusFiles);

        return opsOpusFiles.size();
    }

    private void initView() {

        viewPager = findViewById(R.id.view_pager);
        txtTitle = findViewById(R.id.Actiontitle);
        txtNext=findViewById(R.id.txtNext);
        toolbar = findViewById(R.id.layoutActionBar);
        tabs = findViewById(R.id.tabs);
    }

    private void setViewPager() {

        Ops_SectionsPagerAdapter pagerAdapter =new Ops_SectionsPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewPager);
    }

    /**
     * Divides by 1024 until the value drops below 1024 and uses the division count as the unit
     * index. For example, 1536 bytes becomes 1.5 with index 1, giving "1.5 KB", and 500 gives
     * "500.0 bytes". A long stays under 8 EB, so the index never passes 6. Rounding multiplies by
     * 100, rounds and divides by 100.0, so 1.23456 becomes 1.23.
     */
    public String calculateProperFileSize(long bytes) {

        int index = 0;
        double size = bytes;
        for (; index < fileSizeUnits.length; index++) {
            if (size < 1024) {
                break;
            }

            size = size / 1024.0;

        }
        // this gets the file size to two decimal places
        return (Math.round(size * 100) / 100.0) + " " + fileSizeUnits[index];
    }

    private void toolbarSetup() {

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so this call
        // order is required.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The navigation arrow reuses onBackPressed, so it follows the same tab and selection
        // checks as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Keeps the first item for each file path and removes later ones in place. After a removal, j
     * is decremented so the element shifted into slot j is checked too. For paths a, b, a, a with
     * i at 0, j at 2 removes an a, the next a moves into slot 2 and is removed as well, which
     * leaves a, b.
     */
    public void removeDuplicates(ArrayList<Ops_OpusFile> opusFiles) {

        for (int i = 0; i < opusFiles.size(); i++) {

            for (int j = i + 1; j < opusFiles.size(); j++) {

                if (opusFiles.get(i).getFilePath().equals(opusFiles.get(j).getFilePath())) {
                    opusFiles.remove(j--);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Runs for any request code. If either storage permission is now granted, both fragments
        // reload their file and folder views.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            Ops_FileFragment.getInstance().showData();
            Ops_FolderFragment.getInstance().showChooserDialog();

        }
    }

    /**
     * On the second tab, back returns to the first tab. Otherwise a non-empty selection asks for
     * confirmation and an empty one opens the exit screen. Calling createList here also rebuilds
     * opsOpusFiles as a side effect.
     */
    @Override
    public void onBackPressed() {

        if (tabs.getSelectedTabPosition()== 1) {
            tabs.selectTab(tabs.getTabAt(0));
        } else if (createList() > 0) {
            showExitPopup();
        } else
            startActivity(new Intent(this, Ops_ExitActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        nativeBannerAd.destroy();
        // Clears the selection held by the folder fragment and the chooser dialog. These are
        // reached through static access, so they are not reset just because this activity ends.
        exit();
    }

    private void exit() {

        Ops_FolderFragment.getInstance().paths.clear();
        ChooserDialog.checkFile.clear();
        Ops_FolderFragment.getInstance().selectedPaths.clear();
    }

    /**
     * Yes empties every selection source, refreshes the file list adapter and reopens the folder
     * chooser. No only dismisses the dialog.
     */
    private void showExitPopup() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(Ops_FileActivity.this);
        dialog.setMessage("Are you sure you want to clear selection?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Ops_FileFragment.getInstance().opsOpusAdapter.checkedList.clear();
                        Ops_FolderFragment.getInstance().paths.clear();
                        Ops_FileFragment.getInstance().opsOpusAdapter.notifyDataSetChanged();
                        Ops_FolderFragment.getInstance().showChooserDialog();
                        ChooserDialog.checkFile.clear();
                        Ops_FolderFragment.getInstance().selectedPaths.clear();

                    }
                })
                .setNegativeButton("No", null)
                .show();

    }

    /**
     * Pads counts below 10 to two digits, so 3 shows "03 Selected" and 12 shows "12 Selected". It
     * rebuilds opsOpusFiles to get the count.
     */
    public void setSelectedText() {

        int size = createList();
        if (size < 10) {

            txtTitle.setText("0" + size + " Selected");
        } else {

            txtTitle.setText(size + " Selected");
        }
    }
}
