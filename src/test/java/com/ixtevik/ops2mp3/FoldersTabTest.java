/*
 * Checks that the Folders tab, a ListView placed as the first child of layoutParent, browses the
 * device storage. It also checks that its checks stay in step with the Files tab and the toolbar's
 * count. Rows are read by asking the adapter for fresh views, and taps go through
 * performItemClick, so no layout pass is needed. The test ends by taking the chosen files through
 * Next.
 */
package com.ixtevik.ops2mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixtevik.ops2mp3.activity.Ops_FileActivity;
import com.ixtevik.ops2mp3.activity.Ops_ReorderActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class FoldersTabTest extends AppTestBase {

    private ViewGroup folderTab(Ops_FileActivity picker) {
        return picker.findViewById(R.id.layoutParent);
    }

    private ListView shownList(Ops_FileActivity picker) {
        return (ListView) folderTab(picker).getChildAt(0);
    }

    private List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes getView build each row anew from the current entries and
            // checks.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private void tapRow(ListView list, String name) {
        int position = rows(list).indexOf(name);
        list.performItemClick(null, position, position);
        idle(10);
    }

    private boolean checked(ListView list, String name) {
        return ((CheckedTextView) list.getAdapter().getView(rows(list).indexOf(name), null, list)).isChecked();
    }

    @Test
    public void foldersTabBrowsesAndKeepsChecksInStepWithFilesTab() throws Exception {
        file("top.opus", 100, 2);
        file("notes.txt", 100, 0);
        file("Music/song.opus", 100, 1);
        Ops_FileActivity picker = startApp();
        ((TabLayout) picker.findViewById(R.id.tabs)).getTabAt(1).select();
        ListView list = shownList(picker);
        // notes.txt is left out by the suffix filter, and the folder comes before the file.
        assertEquals(Arrays.asList("..", "Music/", "top.opus"), rows(list));

        tapRow(list, "Music/");
        assertEquals(Arrays.asList("..", "song.opus"), rows(list));
        tapRow(list, "song.opus");
        assertTrue(checked(list, "song.opus"));
        assertEquals("01 Selected", text(picker.getWindow().getDecorView(), R.id.Actiontitle));
        RecyclerView files = picker.findViewById(R.id.rcOpus);
        // Row 0 of the Files tab is song.opus, the newer of the two files.
        assertTrue(((CheckBox) row(files, 0).findViewById(R.id.cbChecked)).isChecked());
        tap(row(files, 0));
        assertEquals("00 Selected", text(picker.getWindow().getDecorView(), R.id.Actiontitle));
        // Checked again, so song.opus stays chosen.
        tap(row(files, 0));

        tapRow(list, "..");
        assertEquals(Arrays.asList("..", "Music/", "top.opus"), rows(list));
        // Row 1 is top.opus; checking and unchecking it on the Files tab shows in the folder list.
        tap(row(files, 1));
        assertTrue(checked(list, "top.opus"));
        tap(row(files, 1));
        assertFalse(checked(list, "top.opus"));
        tapRow(list, "top.opus");
        // song.opus and top.opus are now chosen.
        assertEquals("02 Selected", text(picker.getWindow().getDecorView(), R.id.Actiontitle));

        picker.onBackPressed();
        picker.onBackPressed();
        // Once the second Back is answered Yes, the tab holds one list again and top.opus is no
        // longer checked.
        answer("Yes");
        assertEquals(1, folderTab(picker).getChildCount());
        assertFalse(checked(shownList(picker), "top.opus"));

        tapRow(shownList(picker), "top.opus");
        // a file that came after the Files tab was listed is chosen on the Folders tab alone
        file("Music/late.opus", 100, 0);
        tapRow(shownList(picker), "Music/");
        tapRow(shownList(picker), "late.opus");
        // top.opus and late.opus make the count 02.
        assertEquals("02 Selected", text(picker.getWindow().getDecorView(), R.id.Actiontitle));
        tap(picker.findViewById(R.id.txtNext));
        assertEquals(Ops_ReorderActivity.class.getName(), nextStarted(picker).getComponent().getClassName());
        // late.opus reaches the review list even though it was checked only on the Folders tab.
        assertEquals(Arrays.asList("top.opus", "late.opus"), Ops_FileActivity.opsOpusFiles.stream().map(o -> o.getFileName()).collect(Collectors.toList()));
    }
}
