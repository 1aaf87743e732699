/*
 * Embeds a multi-select file chooser, filtered to .opus files and starting at the external storage
 * root, as a ListView inside layoutParent. Chooser callbacks toggle file paths in two lists.
 * selectedPaths is mirrored into the shared Ops_FileFragment adapter so both views show the same
 * selection, and the host Ops_FileActivity is told to refresh its selected text. A static shared
 * instance comes from getInstance.
 */
package com.ixtevik.ops2mp3.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obsez.android.lib.filechooser.ChooserDialog;
import com.ixtevik.ops2mp3.R;
import com.ixtevik.ops2mp3.activity.Ops_FileActivity;

import java.io.File;
import java.util.ArrayList;

public class Ops_FolderFragment extends Fragment {
    public static Ops_FolderFragment opsFolderFragment;
    /**
     * Toggled by onChoosePath: choosing the same file again removes it.
     */
    public ArrayList<String> paths = new ArrayList<>();
    /**
     * Toggled by onPathAdded and mirrored into Ops_FileFragment's adapter selection.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    RelativeLayout layoutParent;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ops_fragment_folder, container, false);
        layoutParent = view.findViewById(R.id.layoutParent);
        // layoutParent must be assigned before this call, because showChooserDialog adds the
        // chooser list into it.
        showChooserDialog();
        return view;
    }

    public void showChooserDialog() {
        // Builds the chooser as a ListView instead of a standalone dialog, allows several picks,
        // and shows only files ending in "opus"; the host must be Ops_FileActivity for its
        // checkFile and setSelectedText.
        ListView view = new ChooserDialog(getActivity(), ((Ops_FileActivity) getContext()).checkFile)
                .withStartFile(String.valueOf(Environment.getExternalStorageDirectory()))
                .enableMultiple(true)
                .withFilter(false, false, "opus")
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {
                        Log.d("myPaths", path);
                        // Directories are ignored; the host text is refreshed only when a path is
                        // added here, not when one is removed.
                        if (!pathFile.isDirectory()) {
                            if (paths.contains(path)) {
                                paths.remove(path);
                            } else {
                                paths.add(path);
                                ((Ops_FileActivity) getContext()).setSelectedText();
                            }
                        }
                    }

                    @Override
                    public void onPathAdded(String path, File pathFile) {
                        if (!pathFile.isDirectory()) {
                            if (selectedPaths.contains(path)) {
                                selectedPaths.remove(path);
                                // Requires Ops_FileFragment's adapter to have been built by
                                // loadData already; the same path is removed from or added to its
                                // selection so both lists agree.
                                Ops_FileFragment.getInstance().opsOpusAdapter.removeSelected(path);
                                Ops_FileFragment.getInstance().opsOpusAdapter.notifyDataSetChanged();
                            } else {
                                selectedPaths.add(path);
                                Ops_FileFragment.getInstance().opsOpusAdapter.checkForSelected(path);
                                Ops_FileFragment.getInstance().opsOpusAdapter.notifyDataSetChanged();
                            }
                            ((Ops_FileActivity) getContext()).setSelectedText();
                        }

                        for (int i = 0; i < selectedPaths.size(); i++)
                            Log.d("onPathAdded" + i, selectedPaths.get(i));

                    }

                    @Override
                    public void onRemoved(String path, File pathFile) {
                        Log.d("onPathRemove", path);
                    }
                })
                .withOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                })
                .withResources(R.string.title_choose_any_file, R.string.title_choose, R.string.dialog_cancel)
                .withStringResources("Title", "OK", "Cancel")
                .build();
        // Clearing first makes a repeated call replace the chooser list instead of stacking a
        // second one.
        layoutParent.removeAllViews();
        layoutParent.addView(view);
    }

    public static Ops_FolderFragment getInstance() {
        // Created on the first call; later calls return the same instance.
        if (opsFolderFragment == null)
            opsFolderFragment = new Ops_FolderFragment();
        return opsFolderFragment;
    }
}
