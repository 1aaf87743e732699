/*
 * Robolectric tests of the opus picker screen and the exit screen, run through the start, helper
 * and file-creation methods of AppTestBase. Each test builds files on external storage, starts the
 * picker and then checks the toolbar, the tabs, the file list, the selection count, the play and
 * Next actions, the permission request and the order in which back presses act. The tests read
 * shared static state, Ops_FileFragment.getInstance() and Ops_FileActivity.opsOpusFiles, so each
 * one reads them after its own start.
 */
package com.ixtevik.ops2mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixtevik.ops2mp3.activity.Ops_ExitActivity;
import com.ixtevik.ops2mp3.activity.Ops_FileActivity;
import com.ixtevik.ops2mp3.activity.Ops_ReorderActivity;
import com.ixtevik.ops2mp3.fragments.Ops_FileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;

public class PickerTest extends AppTestBase {

    @Test
    public void startShowsToolbarTabsAndNoAd() {
        Ops_FileActivity picker = startApp();
        assertNotNull(((Toolbar) picker.findViewById(R.id.layoutActionBar)).getNavigationIcon());
        assertEquals("Select File", text(picker.getWindow().getDecorView(), R.id.Actiontitle));
        assertEquals("Next", text(picker.getWindow().getDecorView(), R.id.txtNext));
        TabLayout tabs = picker.findViewById(R.id.tabs);
        assertEquals("Files", tabs.getTabAt(0).getText());
        assertEquals("Folders", tabs.getTabAt(1).getText());
        assertEquals(View.GONE, picker.findViewById(R.id.tv_navads).getVisibility());
    }

    @Test
    public void filesTabListsOpusFilesNewestFirst() throws Exception {
        // The third value sets the file's age, and a file given a larger value lists later:
        // old.opus, given 60, comes after new.opus, given 1, and notes.txt is left out because it
        // is not opus.
        file("Music/old.opus", 1536, 60);
        File newest = file("new.opus", 2048, 1);
        file("notes.txt", 500, 0);
        RecyclerView list = startApp().findViewById(R.id.rcOpus);
        assertEquals(Arrays.asList("new.opus", "old.opus"), names(list));
        String day = new SimpleDateFormat("dd/MM/yyyy").format(newest.lastModified());
        // 2048 bytes divided by 1024 gives 2.0, shown in KB after the dd/MM/yyyy date of the
        // file's last change.
        assertEquals(day + ", 2.0 KB", text(row(list, 0), R.id.txtDateSize));
    }

    @Test
    public void storagePermissionIsAskedForAndTheListLoadsOnceGranted() throws Exception {
        file("a.opus", 100, 0);
        // The permissions are denied before the activity is built, so its first start has to ask
        // for them.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ops_FileActivity picker = Robolectric.buildActivity(Ops_FileActivity.class).setup().get();
        idle(100);
        String[] asked = shadowOf(picker).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // While permission is denied no adapter exists, so no list has loaded.
        assertNull(Ops_FileFragment.getInstance().opsOpusAdapter);

        shadowOf(app).grantPermissions(asked);
        // The test calls onRequestPermissionsResult itself after granting, with one grant result
        // for each permission that was asked for.
        picker.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> Ops_FileFragment.getInstance().opsOpusAdapter != null);
        assertEquals(Arrays.asList("a.opus"), names(picker.findViewById(R.id.rcOpus)));
    }

    @Test
    public void emptyViewShowsOnlyWhenNothingIsListed() throws Exception {
        Ops_FileActivity picker = startApp();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.lauoutEmpty).getVisibility());

        file("one.opus", 100, 0);
        Object shown = Ops_FileFragment.getInstance().opsOpusAdapter;
        Ops_FileFragment.getInstance().showData();
        // showData puts a new adapter in place, so the wait ends only when the reference differs
        // from the one held before.
        waitUntil(() -> Ops_FileFragment.getInstance().opsOpusAdapter != shown);
        assertEquals(View.GONE, picker.findViewById(R.id.lauoutEmpty).getVisibility());
    }

    @Test
    public void fileSizeTextUsesTheLargestUnitBelow1024() {
        // 1023 is below 1024 and stays in bytes; 1536 / 1024 = 1.5 KB; 2359296 / 1024 = 2304,
        // which is not below 1024, so it is divided again: 2304 / 1024 = 2.25 MB.
        assertEquals("1023.0 bytes", Ops_FileFragment.calculateProperFileSize(1023));
        assertEquals("1.5 KB", Ops_FileFragment.calculateProperFileSize(1536));
        assertEquals("2.25 MB", Ops_FileFragment.calculateProperFileSize(2359296));
    }

    @Test
    public void choosingOnFilesTabCountsAndPlays() throws Exception {
        file("a.opus", 100, 2);
        file("b.opus", 100, 1);
        Ops_FileActivity picker = startApp();
        RecyclerView list = picker.findViewById(R.id.rcOpus);
        // b.opus is newer, so it is row 0; a tap on the row and a tap on its checkbox both add to
        // the count, which the title shows with two digits.
        tap(row(list, 0));
        assertEquals("01 Selected", text(picker.getWindow().getDecorView(), R.id.Actiontitle));
        tap(row(list, 1).findViewById(R.id.cbChecked));
        assertEquals("02 Selected", text(picker.getWindow().getDecorView(), R.id.Actiontitle));
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cbChecked)).isChecked());

        idle(1000);
        tap(row(list, 0).findViewById(R.id.imgPlayPause));
        Intent play = nextStarted(picker);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        // The play intent carries a content URI from the app's provider for b.opus, the file in
        // row 0.
        assertEquals("content://com.ixtevik.ops2mp3.provider/external/b.opus", play.getData().toString());

        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // handles a started intent, and the picker turns that into the toast checked below.
        shadowOf(app).checkActivities(true);
        idle(1000);
        tap(row(list, 0).findViewById(R.id.imgPlayPause));
        assertEquals("No music player found to open this file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextNeedsAChosenFileAndOpensTheReview() throws Exception {
        file("a.opus", 100, 0);
        Ops_FileActivity picker = startApp();
        tap(picker.findViewById(R.id.txtNext));
        assertEquals("Select at least one opus file", ShadowToast.getTextOfLatestToast());
        // With nothing chosen, Next only shows the toast and starts no activity.
        assertNull(nextStarted(picker));

        tap(row(picker.findViewById(R.id.rcOpus), 0));
        tap(picker.findViewById(R.id.txtNext));
        assertEquals(Ops_ReorderActivity.class.getName(), nextStarted(picker).getComponent().getClassName());
        // The chosen files reach the reorder screen through the static list opsOpusFiles.
        assertEquals("a.opus", Ops_FileActivity.opsOpusFiles.get(0).getFileName());
    }

    @Test
    public void backGoesToFilesTabThenClearsSelectionThenOpensExit() throws Exception {
        file("a.opus", 100, 0);
        Ops_FileActivity picker = startApp();
        TabLayout tabs = picker.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // The first back press on the Folders tab only switches back to the Files tab.
        picker.onBackPressed();
        assertEquals(0, tabs.getSelectedTabPosition());

        RecyclerView list = picker.findViewById(R.id.rcOpus);
        tap(row(list, 0));
        // With a file chosen, back asks before it clears the selection and opens nothing.
        picker.onBackPressed();
        assertEquals("Are you sure you want to clear selection?", dialogMessage());
        answer("Yes");
        idle(100);
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.cbChecked)).isChecked());
        assertNull(nextStarted(picker));

        // With no selection left, back opens the exit screen and the picker is not finished.
        picker.onBackPressed();
        assertEquals(Ops_ExitActivity.class.getName(), nextStarted(picker).getComponent().getClassName());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void exitScreenYesClosesNoReturnsBackDoesNothing() {
        Ops_ExitActivity exit = Robolectric.buildActivity(Ops_ExitActivity.class).setup().get();
        assertEquals(View.GONE, exit.findViewById(R.id.tv_navads).getVisibility());
        // Back on the exit screen is ignored; No and Yes both finish it.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());
        tap(exit.findViewById(R.id.No));
        assertTrue(exit.isFinishing());

        Ops_ExitActivity again = Robolectric.buildActivity(Ops_ExitActivity.class).setup().get();
        tap(again.findViewById(R.id.Yes));
        assertTrue(again.isFinishing());
    }
}
