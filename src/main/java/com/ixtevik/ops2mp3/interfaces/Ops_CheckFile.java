/*
 * Declares one callback, setChecked, that receives a file path.
 */
package com.ixtevik.ops2mp3.interfaces;

public interface Ops_CheckFile {
    void setChecked(String path);
}
