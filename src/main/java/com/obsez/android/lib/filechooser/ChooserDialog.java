/*
 * Keeps the checked file paths and the newest list in static fields, so checks outlive each list
 * and every ChooserDialog sees the same set. A ChooserDialog is set up with the chained with and
 * enable calls and then build(). build() needs withStartFile first, since it lists that folder at
 * once. Folder rows and the up row lead to show(), which rebuilds the entries. File rows go to
 * open(), which in multiple mode toggles the check through the static checkFile and then calls the
 * Result.
 */
package com.obsez.android.lib.filechooser;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsez.android.lib.filechooser.tool.CheckFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A file browser shown in place: build() gives a ListView of the start folder with a row to go up
 * a level, then its folders and the files whose names end with one of the filter's suffixes.
 * Tapping a folder shows its list. In multiple mode tapping a file flips its check and tells the
 * Result. The checks are changed through checkFile, which the Files tab uses too.
 */
public class ChooserDialog {
    /**
     * Each constructor replaces this, so taps in every instance toggle checks through whichever
     * CheckFile was given last.
     */
    public static CheckFile checkFile;

    // The checked paths, kept across lists, and the newest list, which shows them.
    private static final Set<String> checkedPaths = new HashSet<>();
    /**
     * Set by build, so after a second build only the latest list is redrawn when checks change.
     */
    private static BaseAdapter shownList;

    private final Activity activity;
    private final List<File> entries = new ArrayList<>();
    private BaseAdapter adapter;
    private File folder;
    private boolean hasUpRow;
    private boolean multiple;
    private boolean dirOnly;
    private boolean allowHidden;
    /**
     * With no suffixes, no file passes hasSuffix, so only folders are listed.
     */
    private String[] suffixes = {};
    private Result result;

    public interface Result {
        void onChoosePath(String path, File pathFile);

        void onPathAdded(String path, File pathFile);

        void onRemoved(String path, File pathFile);
    }

    /** The checks that the file lists show. */
    public static class CheckedFiles implements CheckFile {
        @Override
        public void setChecked(String path) {
            checkedPaths.add(path);
            refresh();
        }

        @Override
        public void unCheck(String path) {
            checkedPaths.remove(path);
            refresh();
        }

        @Override
        public void clear() {
            checkedPaths.clear();
            refresh();
        }

        private void refresh() {
            // Before any build there is no list to redraw, but the set still changes.
            if (shownList != null) {
                shownList.notifyDataSetChanged();
            }
        }
    }

    public ChooserDialog(Activity activity, CheckFile checkFile) {
        this.activity = activity;
        ChooserDialog.checkFile = checkFile;
    }

    public ChooserDialog withStartFile(String startFile) {
        folder = new File(startFile);
        return this;
    }

    public ChooserDialog enableMultiple(boolean multiple) {
        this.multiple = multiple;
        return this;
    }

    /**
     * Suffixes are given without the dot and matched ignoring case, so "opus" accepts Song.OPUS.
     */
    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... suffixes) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        this.suffixes = suffixes;
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    /** The list is shown in place, not in a dialog window, so nothing cancels it. */
    public ChooserDialog withOnCancelListener(DialogInterface.OnCancelListener listener) {
        return this;
    }

    /** The list has no title or buttons of its own. */
    public ChooserDialog withResources(int titleRes, int okRes, int cancelRes) {
        return this;
    }

    /** The list has no title or buttons of its own. */
    public ChooserDialog withStringResources(String title, String ok, String cancel) {
        return this;
    }

    public ListView build() {
        ListView list = new ListView(activity);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return entries.size();
            }

            @Override
            public Object getItem(int position) {
                return entries.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            // Folder rows use a plain TextView and file rows a CheckedTextView. Two view types
            // keep a recycled folder row from reaching the CheckedTextView cast.
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return entries.get(position).isDirectory() ? 0 : 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                File entry = entries.get(position);
                boolean isFile = getItemViewType(position) == 1;
                TextView row = (TextView) (convertView != null ? convertView : activity.getLayoutInflater().inflate(isFile
                        ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, parent, false));
                if (isFile) {
                    // The check comes from checkedPaths by absolute path. A file checked
                    // elsewhere, or before its folder was left, shows as checked when its row is
                    // drawn again.
                    row.setText(entry.getName());
                    ((CheckedTextView) row).setChecked(checkedPaths.contains(entry.getAbsolutePath()));
                } else {
                    // When hasUpRow is true, position 0 is the parent folder and is shown as "..";
                    // other folders get a trailing slash.
                    row.setText(hasUpRow && position == 0 ? ".." : entry.getName() + "/");
                }
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The up row holds the parent File, so it goes through open like any other folder.
                open(entries.get(position));
            }
        });
        shownList = adapter;
        show(folder);
        return list;
    }

    private void show(File dir) {
        entries.clear();
        // At the filesystem root getParentFile is null, so no up row is added.
        hasUpRow = dir.getParentFile() != null;
        if (hasUpRow) {
            entries.add(dir.getParentFile());
        }
        File[] files = dir.listFiles();
        if (files != null) {
            // File sorts by path name. The two passes below then put folders first, each group in
            // that order. Example: Music, notes.txt and top.opus with the suffix opus give ..,
            // Music/, top.opus.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory() && (allowHidden || !file.isHidden())) {
                    entries.add(file);
                }
            }
            for (File file : files) {
                if (!dirOnly && file.isFile() && (allowHidden || !file.isHidden()) && hasSuffix(file)) {
                    entries.add(file);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private boolean hasSuffix(File file) {
        String name = file.getName().toLowerCase();
        for (String suffix : suffixes) {
            // The dot is added here, so "opus" matches a.opus but not aopus.
            if (name.endsWith("." + suffix.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private void open(File entry) {
        if (entry.isDirectory()) {
            show(entry);
            return;
        }
        String path = entry.getAbsolutePath();
        // Single mode reports the tap and keeps no check.
        if (!multiple) {
            result.onChoosePath(path, entry);
            return;
        }
        // True when the path was checked before this tap. Whether the set changes now depends on
        // the CheckFile that was given; CheckedFiles edits the set and redraws the list.
        boolean removed = checkedPaths.contains(path);
        if (removed) {
            checkFile.unCheck(path);
        } else {
            checkFile.setChecked(path);
        }
        // onChoosePath and onPathAdded run on both checking and unchecking. onRemoved follows them
        // only on unchecking, so for an uncheck a listener sees added and then removed.
        result.onChoosePath(path, entry);
        result.onPathAdded(path, entry);
        if (removed) {
            result.onRemoved(path, entry);
        }
    }
}
