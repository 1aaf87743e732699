/*
 * Robolectric tests of the saved MP3 list, which shows the .mp3 files in the Ops2Mp3 folder of
 * external storage. A tap plays a row and the share icon opens a chooser. A long press starts
 * multi-select, where taps toggle rows, check-all selects every row and the delete icon asks, in
 * singular or plural, before it removes the files. When the last row is unchecked the list leaves
 * multi-select and the title goes back to "Saved MP3".
 */
package com.ixtevik.ops2mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtevik.ops2mp3.activity.Ops_Mp3ListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.text.SimpleDateFormat;

public class SavedMp3Test extends AppTestBase {

    /**
     * Each test gets two mp3 files and one text file of the same age, and the list is let run for
     * a while so that it loads before any check.
     */
    private Ops_Mp3ListActivity savedList() throws Exception {
        file("Ops2Mp3/one192k.mp3", 3072, 1);
        file("Ops2Mp3/two192k.mp3", 1024, 1);
        file("Ops2Mp3/notes.txt", 10, 1);
        Ops_Mp3ListActivity saved = Robolectric.buildActivity(Ops_Mp3ListActivity.class).setup().get();
        idle(1000);
        return saved;
    }

    private String title(Ops_Mp3ListActivity saved) {
        return saved.txtTitle.getText().toString();
    }

    /**
     * Both mp3 files have the same age, so rows are found by name rather than by an assumed order.
     */
    private int position(RecyclerView list, String name) {
        return names(list).indexOf(name);
    }

    @Test
    public void savedListPlaysSharesAndDeletesChosenFiles() throws Exception {
        Ops_Mp3ListActivity saved = savedList();
        RecyclerView list = saved.findViewById(R.id.rcMp3);
        assertEquals("Saved MP3", title(saved));
        // Only the two .mp3 files are listed; notes.txt is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        View one = row(list, position(list, "one192k.mp3"));
        String day = new SimpleDateFormat("dd/MM/yyyy").format(new File(storage, "Ops2Mp3/one192k.mp3").lastModified());
        // 3072 / 1024 gives 3.0 KB.
        assertEquals(day + ", 3.0 KB", text(one, R.id.txtDateSize));

        tap(one);
        Intent play = nextStarted(saved);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content://com.ixtevik.ops2mp3.provider/external/Ops2Mp3/one192k.mp3", play.getData().toString());
        tap(one.findViewById(R.id.imgShare));
        Intent chooser = nextStarted(saved);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent, wrapped in the chooser, streams the same content URI that play opens.
        assertEquals(play.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        // A long press starts multi-select: the checkboxes, check-all and delete appear, and the
        // pressed row counts as the first one selected.
        one.performLongClick();
        idle(10);
        assertEquals(View.VISIBLE, saved.checkAll.getVisibility());
        assertEquals(View.VISIBLE, saved.imgDelAll.getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.cbChecked).getVisibility());
        assertEquals("01 Selected", title(saved));
        tap(saved.checkAll);
        assertEquals("02 Selected", title(saved));

        tap(saved.imgDelAll);
        // With two files chosen the message uses the plural "files"; with one it uses "file".
        assertEquals("Are you sure you want to delete this files?", dialogMessage());
        answer("Yes");
        assertFalse(new File(storage, "Ops2Mp3/one192k.mp3").exists());
        assertFalse(new File(storage, "Ops2Mp3/two192k.mp3").exists());
        assertEquals(0, list.getAdapter().getItemCount());
        // After the delete the list is empty and the title is no longer a count.
        assertEquals("Saved MP3", title(saved));
    }

    @Test
    public void tappingTogglesRowsAndUncheckingTheLastLeavesMultiSelect() throws Exception {
        Ops_Mp3ListActivity saved = savedList();
        RecyclerView list = saved.findViewById(R.id.rcMp3);
        row(list, 0).performLongClick();
        idle(10);
        tap(row(list, 1));
        assertEquals("02 Selected", title(saved));
        // check-all turns on by itself once every row is selected.
        assertTrue(saved.checkAll.isChecked());
        tap(row(list, 1));
        assertEquals("01 Selected", title(saved));
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.cbChecked)).isChecked());

        tap(saved.imgDelAll);
        assertEquals("Are you sure you want to delete this file?", dialogMessage());
        // Answering No keeps the files and stays in multi-select.
        answer("No");
        tap(row(list, 0));
        // Unchecking the only selected row leaves multi-select, so check-all hides and the share
        // icon is back on the rows.
        assertEquals("Saved MP3", title(saved));
        assertEquals(View.GONE, saved.checkAll.getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imgShare).getVisibility());
    }

    @Test
    public void aSelectedRowCountsOnceAndARowShownAgainAfterCheckAllTogglesOff() throws Exception {
        Ops_Mp3ListActivity saved = savedList();
        RecyclerView list = saved.findViewById(R.id.rcMp3);
        row(list, 0).performLongClick();
        idle(10);
        // A second long press on a row that is already selected does not add to the count.
        row(list, 0).performLongClick();
        idle(10);
        assertEquals("01 Selected", title(saved));

        tap(saved.checkAll);
        tap(row(list, 1));
        // After check-all and a tap on row 1, one row is still counted.
        assertEquals("01 Selected", title(saved));
        // a long press shows every row again, the row just left out as selected too
        row(list, 0).performLongClick();
        idle(10);
        tap(row(list, 1));
        assertEquals("01 Selected", title(saved));
        // The title count and the row's selected state are both checked, so they must agree after
        // the tap on row 1.
        assertFalse(row(list, 1).findViewById(R.id.layout).isSelected());
    }
}
