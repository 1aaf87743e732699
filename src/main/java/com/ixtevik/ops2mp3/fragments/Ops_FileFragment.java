/*
 * Lists the device's .opus files found through MediaStore in a RecyclerView, with a date and size
 * line for each file. onViewCreated checks storage permissions, and when both are granted showData
 * shows a blocking progress dialog and starts LoadOpusTask. The task clears and refills
 * opsOpusFiles on a background thread through queryOpusFiles. It then calls loadData on the main
 * thread to build the adapter and toggle the empty-state layout, and dismisses the dialog. A
 * static shared instance from getInstance lets other fragments reach opsOpusAdapter.
 */
package com.ixtevik.ops2mp3.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtevik.ops2mp3.R;
import com.ixtevik.ops2mp3.activity.Ops_FileActivity;
import com.ixtevik.ops2mp3.adapters.Ops_OpusAdapter;
import com.ixtevik.ops2mp3.model.Ops_OpusFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Ops_FileFragment extends Fragment {
    /**
     * Written by queryOpusFiles on the background thread and read by loadData on the main thread;
     * the adapter is handed this same list object.
     */
    public ArrayList<Ops_OpusFile> opsOpusFiles = new ArrayList<>();
    public Ops_OpusAdapter opsOpusAdapter;
    RecyclerView rcOpus;
    LinearLayout layoutEmpty;
    ProgressDialog progressDialog;
    /**
     * Shared instance returned by getInstance; Ops_FolderFragment reaches the adapter through it.
     */
    public static Ops_FileFragment opsFileFragment;

    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Unit labels indexed by how many times calculateProperFileSize divided the size by 1024.
     */
    static String[] units = new String[]{"bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ops_fragment_file, container, false);
        // The dialog cannot be cancelled by back or outside touch, so it stays up until
        // onPostExecute dismisses it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please wait...");
        rcOpus = view.findViewById(R.id.rcOpus);
        layoutEmpty = view.findViewById(R.id.lauoutEmpty);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("onCreate", "Fragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the host is Ops_FileActivity; if a permission is missing,
        // checkPermission requests it and loading waits for a permission result instead.
        if (checkPermission((Ops_FileActivity) getContext())) {
            Log.d("setAdapter", "called");
            showData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and grantResults are ignored; data loads only when both permissions are
        // currently granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showData();
        }
    }

    /**
     * Needs onCreateView to have run first, since progressDialog and rcOpus are created there.
     */
    public void showData() {
        progressDialog.show();
        new LoadOpusTask().execute();
    }

    /**
     * Returns true only when both read and write storage are granted; otherwise it fires an
     * asynchronous request with code 1 and returns false at once.
     */
    public static boolean checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
    }

    /**
     * Runs on the main thread from onPostExecute and builds a fresh adapter on each load; the
     * empty layout shows only when no file was found.
     */
    public void loadData() {
        opsOpusAdapter = new Ops_OpusAdapter(opsOpusFiles, getContext(), false);
        rcOpus.setVerticalScrollBarEnabled(true);
        rcOpus.setLayoutManager(new LinearLayoutManager(getContext()));
        rcOpus.setAdapter(opsOpusAdapter);
        if (opsOpusFiles.size() < 1) {
            layoutEmpty.setVisibility(View.VISIBLE);
        } else
            layoutEmpty.setVisibility(View.GONE);
    }

    /**
     * Divides by 1024 while the value is at least 1024 and keeps two decimals via
     * round(x*100)/100, e.g. 1572864 gives 1536, then 1.5, so "1.5 MB"; 1234 gives 1.205...,
     * rounded to "1.21 KB"; 500 gives "500.0 bytes".
     */
    public static String calculateProperFileSize(long bytes) {
        int sizeIndex = 0;
        double fileSize = bytes;
        while (sizeIndex < units.length && !(fileSize < 1024)) {
            fileSize = fileSize / 1024;
            sizeIndex += 1;
        }
        return Math.round(fileSize * 100) / (double) 100 + " " + units[sizeIndex];
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Ops_FileFragment getInstance() {
        if (opsFileFragment == null)
            opsFileFragment = new Ops_FileFragment();
        return opsFileFragment;
    }

    /**
     * Raw AsyncTask with no parameters or result; its only effects are on opsOpusFiles and the
     * views.
     */
    public class LoadOpusTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Cleared first so that a repeated load does not duplicate entries.
            opsOpusFiles.clear();
            queryOpusFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The list is attached before the dialog is dismissed, so the user never sees a stale
            // list.
            loadData();
            progressDialog.dismiss();
            super.onPostExecute(o);
        }
    }

    /**
     * Asks the external Files content URI for rows whose DATA path ends in .opus, newest modified
     * first. It adds an Ops_OpusFile for each existing file longer than 10 bytes, built from its
     * name, absolute path and a "dd/MM/yyyy, size" subtitle.
     */
    private void queryOpusFiles() {
        final String[] columns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.MIME_TYPE};

// Make the query.
        try (Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                columns,// Which columns to return
                MediaStore.Files.FileColumns.DATA + " LIKE '%.opus'",       // Only .opus files
                null,       // Selection arguments (none)
                // Ordering
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")
        ) {
            // query can return null, in which case nothing is added.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            // Process the found file
                            String myPath = null;
                            try {
                                // On CursorIndexOutOfBoundsException the lookup is retried with
                                // getColumnIndexOrThrow; any other exception leaves myPath null.
                                myPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                            } catch (CursorIndexOutOfBoundsException w) {
                                myPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                            } catch (Exception e) {
                                myPath = null;
                            }
                            Log.e("path", myPath);
                            File f = new File(myPath);
                            // Skips rows whose file no longer exists on disk and files of 10 bytes
                            // or less.
                            if (f.exists())
                                if (f.length() > 10) {

                                    try {
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTimeInMillis(f.lastModified());
                                        // The subtitle joins the formatted last-modified date and
                                        // calculateProperFileSize, e.g. "dd/MM/yyyy, 1.5 MB".
                                        opsOpusFiles.add(new Ops_OpusFile(f.getName(), f.getAbsolutePath(), sdf.format(calendar.getTime()) + ", " + calculateProperFileSize(f.length())));
                                    } catch (Exception e) {
                                        // A failure on one file is only printed, and the loop goes
                                        // on with the next row.
                                        e.printStackTrace();
                                    }
                                }
                        } while (cursor.moveToNext());
                    }
                }

            }
        }
    }
}
