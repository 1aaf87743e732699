/*
 * Declares how a file chooser marks paths checked or unchecked, or clears all marks.
 */
package com.obsez.android.lib.filechooser.tool;

public interface CheckFile {

    void setChecked(String path);
    void unCheck(String path);
    void clear();

}
