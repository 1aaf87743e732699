package com.ixtevik.ops2mp3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtevik.ops2mp3.activity.Ops_FileActivity;
import com.ixtevik.ops2mp3.adapters.Ops_Mp3Adapter;
import com.ixtevik.ops2mp3.adapters.Ops_OpusAdapter;
import com.ixtevik.ops2mp3.fragments.Ops_FileFragment;
import com.obsez.android.lib.filechooser.ChooserDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import mediastore.MediaIndexProvider;

/** The host of the app's tests: a device with storage, its media index and a music player. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected File storage;

    @Before
    public void startDevice() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // one storage folder, as on a device, where FileProvider keeps its root: emptied for each test
        storage = new File("target/device-storage").getAbsoluteFile();
        if (storage.exists()) {
            try (Stream<Path> files = Files.walk(storage.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
        // the test files made by opus() last 2 s
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // a new process: the app's static lists start empty
        Ops_OpusAdapter.checkedList.clear();
        Ops_FileActivity.opsOpusFiles.clear();
        new ChooserDialog.CheckedFiles().clear();
        Ops_Mp3Adapter.deleteMp3.clear();
        Ops_Mp3Adapter.multiSelect = 0;
        Ops_Mp3Adapter.selectAll = 0;
    }

    /** The app as its launcher icon starts it, once its Files tab has loaded. */
    protected Ops_FileActivity startApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Ops_FileActivity activity = (Ops_FileActivity) Robolectric.buildActivity(launcher, launch).setup().get();
            waitUntil(() -> Ops_FileFragment.getInstance().opsOpusAdapter != null);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A file of this many bytes, modified that many minutes ago. */
    protected File file(String path, int bytes, int minutesAgo) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60_000L);
        return file;
    }

    /** A real 2 s Opus file, made by ffmpeg. */
    protected File opus(String path) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=2", "-c:a", "libopus", file.getPath()).inheritIO().start();
        assertTrue(ffmpeg.waitFor() == 0);
        return file;
    }

    /** Lets the app's threads and the main looper run until the condition holds. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger's tap: the view is pressed while it handles the click. */
    protected void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        idle(10);
    }

    protected View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of a row list, one line each. */
    protected List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.txtName));
        }
        return names;
    }

    /** The message of the dialog on top. */
    protected String dialogMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** Taps the button with this text on the dialog on top. */
    protected void answer(String button) {
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button));
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
