/*
 * Lists opus files for selection, with a checkbox on each row, or with a delete button per row
 * when reorder is true. The static checkedList, the selectedPaths list from
 * Ops_FolderFragment.getInstance() and ChooserDialog.checkFile are updated together on each user
 * check or uncheck. checkForSelected and removeSelected apply the same changes from a file path.
 * Outside reorder mode the context must be an Ops_FileActivity, whose title and selection text are
 * updated.
 */
package com.ixtevik.ops2mp3.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.obsez.android.lib.filechooser.ChooserDialog;
import com.ixtevik.ops2mp3.R;
import com.ixtevik.ops2mp3.activity.Ops_FileActivity;
import com.ixtevik.ops2mp3.fragments.Ops_FolderFragment;
import com.ixtevik.ops2mp3.model.Ops_OpusFile;

import java.io.File;
import java.util.ArrayList;

public class Ops_OpusAdapter extends RecyclerView.Adapter<Ops_OpusAdapter.ViewHolder> {
    ArrayList<Ops_OpusFile> opsOpusFiles = new ArrayList<>();
    Context context;
    /**
     * allSize holds the count of files, zero-padded to two digits: 7 becomes "07", 15 stays "15".
     */
    public static String allSize, checkedSize;
    /**
     * Static, so checked files persist across adapter instances; matching uses Ops_OpusFile
     * equality.
     */
    public static ArrayList<Ops_OpusFile> checkedList = new ArrayList<>();
    /**
     * When true, rows show delete buttons instead of checkboxes, and the Ops_FileActivity calls
     * are skipped.
     */
    boolean reorder;

    public Ops_OpusAdapter(ArrayList<Ops_OpusFile> opsOpusFiles, Context context, boolean reorder) {
        this.opsOpusFiles = opsOpusFiles;
        this.context = context;
        this.reorder = reorder;
        if (opsOpusFiles.size() < 10)
            allSize = "0" + opsOpusFiles.size();
        else
            allSize = String.valueOf(opsOpusFiles.size());
        if (!reorder)
            ((Ops_FileActivity)context).txtTitle.setText("Select File");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.ops_opus_row, parent, false);
        return new ViewHolder(v);
    }

    long mLastClickTime = 0;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Ops_OpusFile opsOpusFile = opsOpusFiles.get(position);
        if (reorder){
            holder.imgDel.setVisibility(View.VISIBLE);
            holder.cbCheck.setVisibility(View.GONE);
        } else {
            holder.imgDel.setVisibility(View.GONE);
            holder.cbCheck.setVisibility(View.VISIBLE);
        }
        // Checks the box from checkedList before the new listener is set; the listener still
        // attached from the view's previous binding fires, and the press test below keeps it from
        // changing the lists.
        if (checkedList.contains(opsOpusFile))
            holder.cbCheck.setChecked(true);
        else
            holder.cbCheck.setChecked(false);
        holder.txtName.setText(opsOpusFile.getFileName());
        holder.txtDate.setText(opsOpusFile.getDate());

        holder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling fires the checkbox listener, which accepts the change when either the
                // row or the checkbox is pressed.
                holder.cbCheck.setChecked(!holder.cbCheck.isChecked());
            }
        });

        holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (holder.layoutItem.isPressed() || holder.cbCheck.isPressed()) {
                    if (b) {
                        checkedList.add(opsOpusFile);
                        ChooserDialog.checkFile.setChecked(opsOpusFile.getFilePath());
                        notifyDataSetChanged();
                        // selectedPaths gets each path at most once, while checkedList receives an
                        // add on every checked press.
                        if (!Ops_FolderFragment.getInstance().selectedPaths.contains(opsOpusFile.getFilePath())) {
                            Ops_FolderFragment.getInstance().selectedPaths.add(opsOpusFile.getFilePath());
                        }
                    } else {
                        ChooserDialog.checkFile.unCheck(opsOpusFile.getFilePath());
                        if (checkedList.contains(opsOpusFile))
                            checkedList.remove(checkedList.indexOf(opsOpusFile));
                        Ops_FolderFragment.getInstance().selectedPaths.remove(opsOpusFile.getFilePath());
                        notifyDataSetChanged();
                    }
                }
                for (int i = 0; i < checkedList.size(); i++) {
                    Log.d("checked0", checkedList.get(i).getFileName());
                }
                // The selection text is refreshed after every checkbox change, including ones the
                // press test ignored.
                if (!reorder)
                    ((Ops_FileActivity) context).setSelectedText();
            }
        });

        holder.imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when the row was bound.
                deleteAlert(position);
            }
        });

        holder.imgPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                play(opsOpusFile.getFilePath());
            }
        });

    }

        /**
         * Checks every file whose path equals filePath, adding it to checkedList even if it is
         * already there, and marks the path in ChooserDialog.checkFile. It does nothing if
         * selectedPaths is null and always returns false.
         */
        public boolean checkForSelected(String filePath)
    {
        if (Ops_FolderFragment.getInstance().selectedPaths != null) {
            for (int i = 0; i < opsOpusFiles.size(); i++) {
                if (opsOpusFiles.get(i).getFilePath().equals(filePath)) {
                    checkedList.add(opsOpusFiles.get(i));
                    Log.d("manageSelction",opsOpusFiles.get(i).getFileName());
                    ChooserDialog.checkFile.setChecked(opsOpusFiles.get(i).getFilePath());
                }
            }
        }
        return false;
    }

    /**
     * Reverses checkForSelected: for each file with this path, removes one equal entry from
     * checkedList and unchecks the path in ChooserDialog.checkFile. It always returns false.
     */
    public boolean removeSelected(String filePath)
    {
        if (Ops_FolderFragment.getInstance().selectedPaths != null) {
            for (int i = 0; i < opsOpusFiles.size(); i++) {
                if (opsOpusFiles.get(i).getFilePath().equals(filePath)) {
                    checkedList.remove(opsOpusFiles.get(i));
                    ChooserDialog.checkFile.unCheck(opsOpusFiles.get(i).getFilePath());
                    Log.d("manageSelction1",opsOpusFiles.get(i).getFileName());
                }
            }
        }
        return false;
    }

    private void deleteAlert(int position){
        new AlertDialog.Builder(context)
                .setMessage("Are you sure you want to remove this file?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // After removing the last file, the hosting activity is closed, which
                        // requires the context to be an Activity.
                        opsOpusFiles.remove(position);
                        notifyDataSetChanged();
                        if (opsOpusFiles.size()==0){
                            ((Activity)context).finish();
                        }
                    }
                }).setNegativeButton("No", null).show();
    }

    @Override
    public int getItemCount() {
        return opsOpusFiles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate, txtName;
        CheckBox cbCheck;
        ImageView imgPlayPause,imgDel;
        RelativeLayout layoutItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDateSize);
            txtName = itemView.findViewById(R.id.txtName);
            imgPlayPause = itemView.findViewById(R.id.imgPlayPause);
            imgDel = itemView.findViewById(R.id.imgDelete);
            cbCheck = itemView.findViewById(R.id.cbChecked);
            layoutItem = itemView.findViewById(R.id.layout);
        }
    }

    public void play(String filePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(filePath);
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);

            // Opens the file in any app that handles audio, granting it read access to the content
            // URI; if starting it throws, a toast is shown.
            intent.setDataAndType(uri, "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "No music player found to open this file", Toast.LENGTH_SHORT).show();
        }
    }
}
