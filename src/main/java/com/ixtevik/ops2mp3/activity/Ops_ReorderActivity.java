/*
 * Converts each audio file in the shared static list Ops_FileActivity.opsOpusFiles to an MP3 at a
 * bitrate the user picks, and shows the list, a convert button and ads. The convert button opens a
 * bitrate dialog, which shows a progress dialog and starts AudioConverter. Its background thread
 * calls opusToMp3 for the file at fileIndex, and each mobile-ffmpeg run then goes through
 * manageExecution to moveToNext, which converts the next file until the list runs out. The fields
 * fileIndex, input and quality hold the state of the file being converted. When the batch ends, a
 * short-lived dialog is shown, the MP3 list screen opens, an interstitial ad is shown if one is
 * ready, and this activity finishes.
 */
package com.ixtevik.ops2mp3.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ixtevik.ops2mp3.AudienceNetworkInitializeHelper;
import com.ixtevik.ops2mp3.R;
import com.ixtevik.ops2mp3.adapters.Ops_OpusAdapter;
import com.ixtevik.ops2mp3.fragments.Ops_FolderFragment;

import java.io.File;
import java.util.ArrayList;

public class Ops_ReorderActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView txtConvert;
    Ops_OpusAdapter opsOpusAdapter;
    RecyclerView rcOpus;
    /**
     * Index into Ops_FileActivity.opsOpusFiles of the file being converted; it starts at 0, only
     * moveToNext raises it, and after the batch it equals the list size.
     */
    int fileIndex = 0;
    /**
     * Source file of the current conversion; createFolder reads its name to build the output name.
     */
    File input;
    /**
     * Bitrate string such as "192k", set by opusToMp3 and passed on by moveToNext to every later
     * file in the batch.
     */
    String quality;
    ProgressDialog progressDialog;


    int rc;

    AdView adViewBanner;
    InterstitialAd interstitialAd;
    String TAG = "FBADS";

    /**
     * Loads an interstitial ad for the placement id in R.string.full_fb; the listener only logs,
     * so facebookShowInterstitialAds has to check the load state itself.
     */
    public void facebookLoadInterstitialAds(Activity activity) {
        interstitialAd = new InterstitialAd(activity, activity.getString(R.string.full_fb));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage() + adError.getErrorCode() + adError.getClass());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    public void facebookShowInterstitialAds(Activity activity) {
        // Nothing is shown if the ad was never created or has not finished loading.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            return;
        }
// Do not show an expired or invalidated ad
        if (interstitialAd.isAdInvalidated()) {
            return;
        }
// Show the ad
        interstitialAd.show();
    }

    public void onDestroyInterstitialAds() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    /**
     * Builds a 50 dp banner and adds it to R.id.banner_container, so the activity's layout must
     * contain that LinearLayout or addView throws.
     */
    public void facebookShowBannerAds(Activity activity) {
        adViewBanner = new AdView(activity, activity.getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);

// Find the Ad Container
        LinearLayout adContainer = activity.findViewById(R.id.banner_container);

// Add the ad view to your activity layout
        adContainer.addView(adViewBanner);

// Request an ad
        adViewBanner.loadAd();
    }


    public void onDestroybannerAds() {
        if (adViewBanner != null) {
            adViewBanner.destroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ops_activity_reorder);

        // The ad library is initialised before the banner and interstitial requests below are
        // made.
        AudienceNetworkInitializeHelper.initialize(this);
        facebookShowBannerAds(this);
        facebookLoadInterstitialAds(this);

        // Only logs the size of the list passed in; the launching intent must carry the "BUNDLE"
        // extra holding an "ARRAYLIST" entry, or this line throws.
        Log.d("allSize", String.valueOf(((ArrayList) getIntent
                ().getBundleExtra("BUNDLE").getSerializable("ARRAYLIST")).size()));


        initView();
        toolbarSetup();
        loadData();
        // The dialog cannot be cancelled, so the user cannot dismiss it while the batch is
        // running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Converting..");
        progressDialog.setCancelable(false);
        txtConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQualityAlert();

            }
        });

        // The background is a ripple with a black press colour drawn over the rounded-corner
        // shape, and the tint below then colours it with the toolbar colour.
        txtConvert.setBackground(
                getBackgroundDrawable(
                        Color.BLACK
                        , getResources().getDrawable(
                                R.drawable.rounded_corners
                        )
                )
        );
        txtConvert.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_toolbar)));

    }


    private void initView() {
        toolbar = findViewById(R.id.layoutActionBar);
        txtConvert = findViewById(R.id.txtConvert);
        rcOpus = findViewById(R.id.rcOpus);
    }

    public void loadData() {
        // The adapter is given the shared static list, so changes made on the file screen and the
        // clearing done here show up in the same list.
        opsOpusAdapter = new Ops_OpusAdapter(Ops_FileActivity.opsOpusFiles, this, true);
        rcOpus.setVerticalScrollBarEnabled(true);
        rcOpus.setLayoutManager(new LinearLayoutManager(this));
        rcOpus.setAdapter(opsOpusAdapter);
        rcOpus.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy (scrolling toward later items) hides the convert button, and any
                // other value, including 0, brings it back.
                if (dy > 0) {
                    slideDown(txtConvert);
                } else {
                    slideUp(txtConvert);
                }
            }
        });
    }

    private String createFolder() {
        // Output folder named after the app under external storage root; mkdirs is attempted only
        // when it is missing and its result is only logged.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name));

        boolean success = true;
        try {
            if (!file.exists()) {
                success = file.mkdirs();
            }
        } catch (Exception ex) {
        }
        Log.d("success", String.valueOf(success));
        file = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name));
        // Builds the output path from the input name cut at its first dot plus the bitrate:
        // "song.opus" at "192k" gives "song192k.mp3", "a.b.opus" gives "a192k.mp3", and a name
        // with no dot makes substring throw.
        return file + File.separator + input.getName().substring(0, input.getName().indexOf(".")) + quality + ".mp3";
    }


    private void showQualityAlert() {
        String[] quality = {
                "High Quality (320 Kbps)",
                "Medium Quality (256 Kbps)",

                "Low Quality (192 Kbps)",
                "Very Low Quality (128 Kbps)"
        };
        // The dialog pre-checks the first item, so Ok with no change picks 320 kbps; getButton is
        // called on the result of show because the button exists only once the dialog is shown.
        Button alert = new AlertDialog.Builder(this)
                .setTitle("Audio quality (in Bitrate)")
                .setSingleChoiceItems(quality, 0, null)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // No listener is given to setSingleChoiceItems, so the choice is read from
                        // the list view when Ok is pressed.
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        progressDialog.show();

                        // The conversion runs on the task's background thread, leaving the UI
                        // thread free to show the progress dialog.
                        new AudioConverter("", getQuality(selectedPosition)).execute();


                    }
                }).show().getButton(AlertDialog.BUTTON_POSITIVE);
        alert.setBackgroundColor(Color.parseColor("#045e55"));
        alert.setTextColor(Color.WHITE);
    }


    private void opusToMp3(String path, String quality) {
        input = new File(path);
        // One-based position of this file, shown as "fileNumber/total" in the progress text. For
        // example, fileIndex = 2 shows as 3/5 when five files are queued.
        final int fileNumber = fileIndex + 1;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        this.quality = quality;
        String outputPath = createFolder();
        // The player is opened only to read the length of the file and is released right away.
        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(path));
        // create gives null for a file that the player can't open; ffmpeg then reports the failure.
        final int duration = mp == null ? 0 : mp.getDuration();
        if (mp != null) {
            mp.release();
        }
        // The statistics callback is set globally and replaced for each file, so it always reads
        // the duration and fileNumber of the file being converted.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                // Percent done from encoded time over duration: 45000 out of 90000 gives 50. With
                // duration 0 the float division gives Infinity, the int cast gives
                // Integer.MAX_VALUE and the clamp below turns it into 100.
                int progress =
                        (int) (((float) newStatistics.getTime()) / duration * 100);
                Log.d(
                        "mobile-ffmpeg",
                        String.format(
                                "frame: %d, time: %d", newStatistics.getVideoFrameNumber(),
                                newStatistics.getTime()
                        )
                );
                Log.d(
                        "mobile-ffmpeg",
                        String.format(
                                "Quality: %f, time: %f", newStatistics.getVideoQuality(),
                                newStatistics.getVideoFps()
                        )
                );
                if (progress > 100) {
                    progress = 100;
                }

                Log.d("mobile-ffmpeg", "Video Length: " + progress + " " + fileNumber);
                // The list is cleared once the batch ends, and this check keeps "/0" out of the
                // message. The callback runs on the conversion thread, so the dialog is updated on
                // the UI thread.
                if (Ops_FileActivity.opsOpusFiles.size() != 0) {
                    final String message = "Converting.. " + progress + "%  " + fileNumber + "/" + Ops_FileActivity.opsOpusFiles.size();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage(message);
                        }
                    });
                }


            }
        });
        // FFmpeg.execute runs once the callback above is set and returns its code synchronously,
        // so this call starts the next file only after the current one has ended.
        int rc = FFmpeg.execute(new String[]{"-i", path, "-b:a", quality, outputPath});
        // The ffmpeg arguments are input, audio bitrate and output, and the .mp3 extension of the
        // output path is what makes ffmpeg pick the MP3 format.
        manageExecution(rc);
    }


    /**
     * The three return-code cases differ only in what they log; all of them go on to moveToNext.
     */
    private void manageExecution(int rc) {
        if (rc == Config.RETURN_CODE_SUCCESS) {
            Log.d("mobile-ffmpeg", "Command execution completed successfully.");
            moveToNext();
        } else if (rc == Config.RETURN_CODE_CANCEL) {
            Log.d("mobile-ffmpeg", "Command execution cancelled by user.");
            moveToNext();
        } else {
            Log.i(
                    "mobile-ffmpeg",
                    String.format("Command execution failed with rc=%d and the output below.", rc)
            );
            moveToNext();
        }
    }

    /**
     * Advances to the next file whatever the return code, so a failed or cancelled file never
     * stops the batch. Each step nests another opusToMp3 call, so stack depth grows with the
     * number of files. When the last file is done the shared list is cleared.
     */
    private void moveToNext() {
        fileIndex++;
        // With three files, finishing index 2 sets fileIndex to 3, fails this test and clears the
        // list, which ends the nested calls and lets doInBackground return.
        if (fileIndex < Ops_FileActivity.opsOpusFiles.size()) {
            Log.d("converting", fileIndex + " " + Ops_FileActivity.opsOpusFiles.size());
            opusToMp3(Ops_FileActivity.opsOpusFiles.get(fileIndex).getFilePath(), quality);
        } else {
            Ops_FileActivity.opsOpusFiles.clear();
        }
    }

    /**
     * Slides the view up from one view height below into place over 100 ms, and setFillAfter keeps
     * it at its final position.
     */
    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(
                0f,  // fromXDelta
                0f,  // toXDelta
                view.getHeight(),  // fromYDelta
                0f
        ); // toYDelta
        animate.setDuration(100);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * Slides the view down by its own height over 250 ms and marks it GONE.
     */
    public void slideDown(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0f,  // fromXDelta
                0f,  // toXDelta
                0f,  // fromYDelta
                view.getHeight()
        ); // toYDelta
        animate.setDuration(250);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
        view.clearAnimation();
    }

    private void toolbarSetup() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The back arrow acts like the system back button, so onBackPressed also clears the shared
        // list.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @RequiresApi(api = 21)
    public static RippleDrawable getBackgroundDrawable(int pressedColor, Drawable drawable) {
        // Pressed colour comes from getPressedState, the given drawable is the content and no mask
        // layer is given.
        return new RippleDrawable(getPressedState(pressedColor), drawable, null);
    }

    public static ColorStateList getPressedState(int pressedColor) {
        // One empty state set matches every state, so the ripple uses pressedColor whatever the
        // view's state.
        return new ColorStateList(new int[][]{new int[0]}, new int[]{pressedColor});
    }


    /**
     * Runs the whole batch on one background thread. doInBackground converts the file at index
     * fileIndex, and each conversion then chains to the next through moveToNext, so every file
     * finishes before onPostExecute runs.
     */
    public class AudioConverter extends AsyncTask {
        String input;
        /**
         * Bitrate string from getQuality, passed to the first opusToMp3 call.
         */
        String quality;

        public AudioConverter(String input, String quality) {
            this.input = input;
            this.quality = quality;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            opusToMp3(
                    Ops_FileActivity.opsOpusFiles.get(fileIndex).getFilePath(), quality
            );
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Once the batch has finished, fileIndex equals the number of files, so this reads as
            // n/n.
            progressDialog.setMessage("Converting.. 100% " + fileIndex + "/" + fileIndex);
            // The "100%" message stays for one second, then a borderless dialog is shown for 500
            // ms before moving to the MP3 list screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    final Dialog dialog =
                            new Dialog(
                                    Ops_ReorderActivity.this,
                                    android.R.style.Theme_Black
                            );
                    View v = LayoutInflater.from(Ops_ReorderActivity.this)
                            .inflate(R.layout.layout_remove_border, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow()
                            .setBackgroundDrawableResource(R.color.transparent1);
                    dialog.setContentView(v);
                    dialog.setCancelable(false);
                    dialog.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();


                            startActivity(
                                    new Intent(
                                            getApplicationContext(), Ops_Mp3ListActivity.class
                                    )
                            );
                            // The ad is shown only if it has loaded and is still valid; otherwise
                            // the app simply moves on to the list screen.
                            facebookShowInterstitialAds(Ops_ReorderActivity.this);
                            finish();
                        }
                    }, 500);
                }
            }, 1000);
            super.onPostExecute(result);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static shared lists are emptied so that a later visit starts with no queued files,
        // folder paths or checked items.
        Ops_FileActivity.opsOpusFiles.clear();
        onDestroybannerAds();
        onDestroyInterstitialAds();
        Ops_FolderFragment.getInstance().paths.clear();
        Ops_OpusAdapter.checkedList.clear();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing after super means the list is empty whether the user leaves by the back key or
        // the toolbar arrow.
        Ops_FileActivity.opsOpusFiles.clear();
    }

    /**
     * Maps the dialog position to an ffmpeg bitrate: 3 gives 128k, 2 gives 192k, 1 gives 256k, and
     * 0 or any other value, such as -1 when nothing is checked, gives 320k.
     */
    private String getQuality(int selectedPosition) {
        if (selectedPosition == 3) {
            return "128k";
        } else if (selectedPosition == 2) {
            return "192k";
        } else if (selectedPosition == 1) {
            return "256k";
        } else {
            return "320k";
        }
    }
}
