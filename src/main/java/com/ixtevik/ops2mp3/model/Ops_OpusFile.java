package com.ixtevik.ops2mp3.model;

import java.io.Serializable;

/**
 * One listed audio file: its name, its path and the "dd/MM/yyyy, size" text shown under the name.
 */
public class Ops_OpusFile implements Serializable {
    private final String fileName;
    private final String filePath;
    private final String date;

    public Ops_OpusFile(String fileName, String filePath, String date) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.date = date;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDate() {
        return date;
    }
}
