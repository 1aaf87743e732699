/*
 * Drives the convert path from start to end. review() checks every file on the Files tab and opens
 * the screen that Next starts. startConverting() taps Convert and confirms the quality dialog, and
 * convert() waits for the batch while recording the progress texts. Real Opus files come from
 * ffmpeg through opus(), and probe() reads the MP3s back with ffprobe, so both tools must be on
 * the path. The tests cover removing files from the review, hiding Convert while scrolling, the
 * bitrate and name of each output, a file the player can't open, and opening the saved list.
 */
package com.ixtevik.ops2mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtevik.ops2mp3.activity.Ops_FileActivity;
import com.ixtevik.ops2mp3.activity.Ops_Mp3ListActivity;
import com.ixtevik.ops2mp3.activity.Ops_ReorderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class ConvertTest extends AppTestBase {

    /** Chooses every listed file on the Files tab and taps Next: the review screen. */
    private Ops_ReorderActivity review() {
        Ops_FileActivity picker = startApp();
        RecyclerView files = picker.findViewById(R.id.rcOpus);
        // Tapping each row checks it, so every listed file goes to the review in the Files tab's
        // order.
        for (int i = 0; i < files.getAdapter().getItemCount(); i++) {
            tap(row(files, i));
        }
        tap(picker.findViewById(R.id.txtNext));
        Intent next = nextStarted(picker);
        // Robolectric records the Next intent without starting it, so the review is built from
        // that intent here.
        Ops_ReorderActivity review = Robolectric.buildActivity(Ops_ReorderActivity.class, next).setup().get();
        idle(100);
        return review;
    }

    /** Taps Convert, then OK with the given quality (or the one checked at first): the batch starts. */
    private ShadowProgressDialog startConverting(Ops_ReorderActivity review, String quality) {
        tap(review.findViewById(R.id.txtConvert));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Audio quality (in Bitrate)", shadowOf(dialog).getTitle().toString());
        if (quality != null) {
            // Clicking an item of the single-choice list selects that quality before OK is
            // pressed.
            int position = Arrays.asList(shadowOf(dialog).getItems()).indexOf(quality);
            dialog.getListView().performItemClick(null, position, position);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks that are due now, so the progress dialog becomes the latest dialog.
        idle(0);
        return shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog());
    }

    /** Converts with the given quality and waits for the batch: the progress texts shown. */
    private List<String> convert(Ops_ReorderActivity review, String quality) {
        ShadowProgressDialog progress = startConverting(review, quality);
        List<String> messages = new ArrayList<>();
        // Records each new progress text once, in order. Middle texts put two spaces before the
        // count, as in "Converting.. 40%  1/3", so the wait ends only on the final "Converting..
        // 100% 3/3".
        waitUntil(() -> {
            String message = progress.getMessage().toString();
            if (messages.isEmpty() || !messages.get(messages.size() - 1).equals(message)) {
                messages.add(message);
            }
            return message.startsWith("Converting.. 100% ") && !message.contains("  ");
        });
        return messages;
    }

    private String probe(File mp3) throws Exception {
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,bit_rate",
                "-of", "csv=p=0", mp3.getPath()).start();
        String out = new String(ffprobe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // The output is read in full before waitFor, so ffprobe never stalls on a full pipe.
        ffprobe.waitFor();
        return out;
    }

    @Test
    public void reviewListsChosenFilesRemovesThemAndHidesConvertOnScroll() throws Exception {
        file("a.opus", 100, 2);
        file("b.opus", 100, 1);
        Ops_ReorderActivity review = review();
        RecyclerView list = review.findViewById(R.id.rcOpus);
        // b.opus, modified a minute ago, comes before a.opus from two minutes ago, so newer files
        // come first.
        assertEquals(Arrays.asList("b.opus", "a.opus"), names(list));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imgPlayPause).getVisibility());

        tap(row(list, 0).findViewById(R.id.imgDelete));
        assertEquals("Are you sure you want to remove this file?", dialogMessage());
        answer("Yes");
        assertEquals(Arrays.asList("a.opus"), names(list));

        View convert = review.findViewById(R.id.txtConvert);
        for (int i = 0; i < 30; i++) {
            // Thirty copies of one entry make the list long enough to scroll.
            Ops_FileActivity.opsOpusFiles.add(Ops_FileActivity.opsOpusFiles.get(0));
        }
        list.getAdapter().notifyDataSetChanged();
        idle(100);
        // Scrolling down hides Convert, and scrolling back up shows it again.
        list.scrollBy(0, 200);
        assertEquals(View.GONE, convert.getVisibility());
        list.scrollBy(0, -100);
        assertEquals(View.VISIBLE, convert.getVisibility());
    }

    @Test
    public void removingTheLastFileClosesTheReview() throws Exception {
        file("a.opus", 100, 0);
        Ops_ReorderActivity review = review();
        tap(row(review.findViewById(R.id.rcOpus), 0).findViewById(R.id.imgDelete));
        answer("Yes");
        assertTrue(review.isFinishing());
    }

    @Test
    public void convertWritesMp3sAtTheChosenBitrateAndOpensTheSavedList() throws Exception {
        opus("one.opus");
        opus("two.opus");
        // broken.opus holds 100 zero bytes and the player rejects its path. It yields no MP3, yet
        // the count still reaches 3/3.
        File broken = file("broken.opus", 100, 60);
        // the device's player can't open it either
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("not an Opus file"));
        Ops_ReorderActivity review = review();

        List<String> messages = convert(review, "Low Quality (192 Kbps)");
        assertTrue(messages.toString(), messages.stream().anyMatch(m -> m.matches("Converting\\.\\. \\d+%  1/3")));
        assertTrue(messages.toString(), messages.stream().anyMatch(m -> m.matches("Converting\\.\\. \\d+%  2/3")));
        assertEquals("Converting.. 100% 3/3", messages.get(messages.size() - 1));
        File saved = new File(storage, "Ops2Mp3");
        // Each output is named base name, then bitrate in k, then .mp3, and probes as mp3 at
        // 192000 bit/s.
        assertEquals("mp3,192000", probe(new File(saved, "one192k.mp3")));
        assertEquals("mp3,192000", probe(new File(saved, "two192k.mp3")));
        assertFalse(new File(saved, "broken192k.mp3").exists());

        // The progress dialog still shows a second after the batch. Half a second later the saved
        // list has been started and the review is closing.
        idle(1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(500);
        assertEquals(Ops_Mp3ListActivity.class.getName(), nextStarted(review).getComponent().getClassName());
        assertTrue(review.isFinishing());
    }

    @Test
    public void defaultQualityIs320kAndTheNameEndsAtItsFirstDot() throws Exception {
        opus("live.set.opus");
        // null keeps the quality that is checked at first.
        ShadowProgressDialog progress = startConverting(review(), null);
        // the text changes on the main thread alone: none while that thread waits for the batch
        while (!Ops_FileActivity.opsOpusFiles.isEmpty()) {
            Thread.sleep(10);
        }
        // While the main looper is not idled, the text stays at its first value.
        assertEquals("Converting..", progress.getMessage().toString());
        waitUntil(() -> progress.getMessage().toString().equals("Converting.. 100% 1/1"));
        // "live.set.opus" becomes live320k.mp3: the name is cut at its first dot, and 320k is the
        // default.
        assertEquals("mp3,320000", probe(new File(storage, "Ops2Mp3/live320k.mp3")));
    }
}
