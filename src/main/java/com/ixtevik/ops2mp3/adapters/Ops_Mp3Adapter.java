/*
 * Shows saved MP3 files in a RecyclerView inside an Ops_Mp3ListActivity: a tap plays a file, and
 * the share icon sends it to another app. A long press starts multi-select mode. In that mode,
 * taps toggle files in the static deleteMp3 list, and the activity's checkAll box selects or
 * clears every file. deleteMultiple then asks for confirmation and removes the chosen files from
 * disk and from the list. Mode and selection are static fields, so every instance shares them and
 * they outlive any one adapter. Each bind rebuilds row state from them and refreshes the activity
 * title through setCount.
 */
package com.ixtevik.ops2mp3.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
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
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtevik.ops2mp3.R;
import com.ixtevik.ops2mp3.activity.Ops_Mp3ListActivity;
import com.ixtevik.ops2mp3.model.Ops_OpusFile;

import java.io.File;
import java.util.ArrayList;

public class Ops_Mp3Adapter extends RecyclerView.Adapter<Ops_Mp3Adapter.ViewHolder> {
    /**
     * Backing list, replaced by the constructor's list; its size is compared with deleteMp3's size
     * to decide whether checkAll shows as checked.
     */
    ArrayList<Ops_OpusFile> mp3Files = new ArrayList<>();
    Context context;
    Activity activity;
    /**
     * Static flags used as 0 or 1: multiSelect shows checkboxes instead of share icons, and
     * selectAll highlights every row on bind.
     */
    public static int multiSelect = 0, selectAll = 0;
    /**
     * Files marked for deletion. contains, remove and removeAll match by Ops_OpusFile equality,
     * not by position.
     */
    public static ArrayList<Ops_OpusFile> deleteMp3 = new ArrayList<>();
    String allSize;

    /**
     * The context is cast to Ops_Mp3ListActivity throughout, so it must be that activity.
     */
    public Ops_Mp3Adapter(ArrayList<Ops_OpusFile> mp3Files, Context context) {
        this.mp3Files = mp3Files;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.ops_mp3_row,parent,false);
        return new ViewHolder(v);
    }

    /**
     * Last share tap time, shared by all rows, so for one second after any share tap every share
     * icon ignores taps.
     */
    long mLastClickTime = 0;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,int position) {
        Ops_OpusFile mp3File = mp3Files.get(position);
        // Recycled views keep their old selected state, so it is reset here before the deleteMp3
        // check below.
        if (selectAll == 1) {
            holder.layoutItem.setSelected(true);
        } else {
            holder.layoutItem.setSelected(false);
        }
        if (multiSelect==1){
            holder.cbCheck.setVisibility(View.VISIBLE);
            holder.imgShare.setVisibility(View.GONE);
        }
        else {
            holder.cbCheck.setVisibility(View.GONE);
            holder.imgShare.setVisibility(View.VISIBLE);
        }
        // Rows whose file is in deleteMp3 stay highlighted when rebound, even while selectAll is
        // 0.
        if(deleteMp3.contains((mp3Files.get(position)))){
            holder.layoutItem.setSelected(true);
        }
        setCount();
        // The checkbox mirrors the row's selected state, so it is also checked for every row when
        // selectAll is 1.
        holder.cbCheck.setChecked(holder.layoutItem.isSelected());
        holder.txtName.setText(mp3File.getFileName());
        holder.txtDate.setText(mp3File.getDate());

        holder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (multiSelect==0){
                    play(mp3File.getFilePath());
                } else {
                    // In multi-select mode a tap flips the selection; the checkbox is set checked
                    // first and unchecked again if the row was deselected.
                    holder.layoutItem.setSelected(!holder.layoutItem.isSelected());
                    holder.cbCheck.setChecked(true);
                    if (holder.layoutItem.isSelected()){
                        deleteMp3.add(mp3Files.get(position));
                        // Example: with 5 files listed, selecting the fifth makes the sizes equal
                        // and checks checkAll; any other count unchecks it.
                        if (deleteMp3.size() == mp3Files.size()){
                            ((Ops_Mp3ListActivity)context).checkAll.setChecked(true);
                        } else {
                            ((Ops_Mp3ListActivity)context).checkAll.setChecked(false);
                        }
                    } else {
                        holder.cbCheck.setChecked(false);
                        deleteMp3.remove(mp3Files.get(position));
                        if (deleteMp3.size() == mp3Files.size()){
                            ((Ops_Mp3ListActivity)context).checkAll.setChecked(true);
                        } else {
                            ((Ops_Mp3ListActivity)context).checkAll.setChecked(false);
                        }
                        // Deselecting the last selected file leaves multi-select mode and hides
                        // the bulk controls; the full refresh brings back share icons.
                        if (deleteMp3.size() < 1){
                            multiSelect = 0;
                            selectAll = 0;
                            ((Ops_Mp3ListActivity)context).imgDelAll.setVisibility(View.GONE);
                            ((Ops_Mp3ListActivity)context).checkAll.setVisibility(View.GONE);
                            notifyDataSetChanged();
                        }
                    }
                }
                setCount();
            }
        });

        holder.layoutItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                    // A long press always enters multi-select mode and adds this file to the
                    // selection, once.
                    multiSelect = 1;
                    holder.layoutItem.setSelected(true);
                    holder.cbCheck.setChecked(true);
                    ((Ops_Mp3ListActivity)context).imgDelAll.setVisibility(View.VISIBLE);
                    ((Ops_Mp3ListActivity)context).checkAll.setVisibility(View.VISIBLE);
                    // The contains check stops a second long press from adding the same file
                    // twice.
                    if (!deleteMp3.contains(mp3File))
                        deleteMp3.add(mp3File);
                    if (deleteMp3.size() == mp3Files.size()){
                        ((Ops_Mp3ListActivity)context).checkAll.setChecked(true);
                    }
                // Rebinds every row so all of them switch to checkboxes, not just the pressed one.
                notifyDataSetChanged();
                return true;
            }
        });

        ((Ops_Mp3ListActivity)context).checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This listener is reinstalled on every bind, and each copy acts on the same static
            // state and this adapter's list.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only user taps count; setChecked calls made from the row handlers also fire this
                // listener and must not reset the selection.
                if (!compoundButton.isPressed()) {
                    return;
                }
                if (b) {
                    // Replaces deleteMp3 with a new list holding every file, rather than filling
                    // the existing one.
                    deleteMp3 = new ArrayList<>(mp3Files);
                    selectAll = 1;
                    notifyDataSetChanged();
                } else {
                    // Clearing from checkAll also leaves multi-select mode entirely.
                    deleteMp3.clear();
                    selectAll = 0;
                    multiSelect = 0;
                    notifyDataSetChanged();
                    ((Ops_Mp3ListActivity)context).imgDelAll.setVisibility(View.GONE);
                    ((Ops_Mp3ListActivity)context).checkAll.setVisibility(View.GONE);
                }
            }
        });

        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                shareFile(mp3File.getFilePath());
            }
        });

    }

    /**
     * Builds the title from the selection size, padding one digit with a zero: 3 gives "03
     * Selected", 12 gives "12 Selected", and 0 restores "Saved MP3".
     */
    private void setCount() {
        if (deleteMp3.size() < 10)
            allSize = "0" + deleteMp3.size();
        else
            allSize = String.valueOf(deleteMp3.size());
        if (deleteMp3.size() < 1){
            ((Ops_Mp3ListActivity)context).txtTitle.setText("Saved MP3");
        } else {
            ((Ops_Mp3ListActivity)context).txtTitle.setText(allSize+" Selected");
        }
    }

    @Override
    public int getItemCount() {
        return mp3Files.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate, txtName;
        CheckBox cbCheck;
        ImageView imgPlayPause,imgShare;
        RelativeLayout layoutItem;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDateSize);
            txtName = itemView.findViewById(R.id.txtName);
            imgPlayPause = itemView.findViewById(R.id.imgPlayPause);
            imgShare = itemView.findViewById(R.id.imgShare);
            cbCheck = itemView.findViewById(R.id.cbChecked);
            layoutItem = itemView.findViewById(R.id.layout);
        }
    }


    /**
     * The context parameter shadows the field, so the dialog and the casts in its Yes handler use
     * the caller's context, which must be an Ops_Mp3ListActivity.
     */
    public void deleteMultiple(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // Files are deleted from disk first, then removed from mp3Files by equality.
                    // Then the activity reloads its data, the mode flags are reset, and the title
                    // returns to "Saved MP3". Any exception is caught and skips the remaining
                    // steps.
                    for (int k = 0; k < deleteMp3.size(); k++) {
                        File file = new File(deleteMp3.get(k).getFilePath());
                        file.delete();
                    }
                    mp3Files.removeAll(deleteMp3);
                    ((Ops_Mp3ListActivity)context).loadData();

                    ((Ops_Mp3ListActivity)context).imgDelAll.setVisibility(View.GONE);
                    ((Ops_Mp3ListActivity)context).checkAll.setVisibility(View.GONE);
                    multiSelect = 0;
                    selectAll = 0;

                    deleteMp3.clear();
                    setCount();
                } catch (Exception e) {

                }
            }
        }).setNegativeButton("No", null);
        // The singular message is used for zero or one selected file.
        if (deleteMp3.size()<2)
            builder.setMessage("Are you sure you want to delete this file?");
        else
            builder.setMessage("Are you sure you want to delete this files?");
        builder.show();
    }

    private void shareFile(String filePath) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        File file = new File(filePath);
        // FileProvider turns the path into a content URI; the authority is the package name plus
        // ".provider", which must match the provider declared in the manifest.
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        sharingIntent.setType("*/*");
        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
        // Lets the app chosen in the chooser read the content URI without storage permission.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(sharingIntent, "Share Document..."));
    }

    public void play(String filePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(filePath);
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);

            // Asks any app that handles audio to open the file; if starting it throws, such as
            // when no app matches, a toast is shown instead.
            intent.setDataAndType(uri, "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "No music player found to open this file", Toast.LENGTH_SHORT).show();
        }
    }

}
