/*
 * Reads the files of the app_name folder under external storage, keeps those whose names end in
 * .mp3 in any letter case, and shows each one as an Ops_OpusFile row through an Ops_Mp3Adapter.
 * Each row's subtitle joins the file's last-modified day with its size text. The delete icon
 * passes the activity to the adapter's deleteMultiple. loadData is public, so the list can be
 * rebuilt from the folder with a fresh adapter.
 */
package com.ixtevik.ops2mp3.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtevik.ops2mp3.R;
import com.ixtevik.ops2mp3.adapters.Ops_Mp3Adapter;
import com.ixtevik.ops2mp3.fragments.Ops_FileFragment;
import com.ixtevik.ops2mp3.model.Ops_OpusFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Lists the MP3 files that Ops_ReorderActivity saved in the app_name folder of external storage.
 */
public class Ops_Mp3ListActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView rcMp3;
    Ops_Mp3Adapter opsMp3Adapter;
    public CheckBox checkAll;
    public ImageView imgDelAll;
    public TextView txtTitle;
    /**
     * Formats the lastModified milliseconds, boxed to a Long, as day/month/year in the device's
     * default time zone.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ops_activity_mp3_list);
        toolbar = findViewById(R.id.layoutActionBar);
        rcMp3 = findViewById(R.id.rcMp3);
        checkAll = findViewById(R.id.checkAll);
        imgDelAll = findViewById(R.id.imgDelAll);
        txtTitle = findViewById(R.id.Actiontitle);
        toolbarSetup();
        rcMp3.setLayoutManager(new LinearLayoutManager(this));
        imgDelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // opsMp3Adapter is set by loadData at the end of onCreate, so it exists before any
                // tap can reach this listener.
                opsMp3Adapter.deleteMultiple(Ops_Mp3ListActivity.this);
            }
        });
        loadData();
    }

    public void loadData() {
        ArrayList<Ops_OpusFile> mp3Files = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable, and the list then stays
        // empty.
        File[] files = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name)).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().toLowerCase().endsWith(".mp3")) {
                    String date = simpleDateFormat.format(file.lastModified()) + ", " + Ops_FileFragment.calculateProperFileSize(file.length());
                    mp3Files.add(new Ops_OpusFile(file.getName(), file.getPath(), date));
                }
            }
        }
        // Each call replaces the adapter, so a reload shows the folder as it is now.
        opsMp3Adapter = new Ops_Mp3Adapter(mp3Files, this);
        rcMp3.setAdapter(opsMp3Adapter);
    }

    private void toolbarSetup() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow acts like the system Back key.
                onBackPressed();
            }
        });
    }
}
