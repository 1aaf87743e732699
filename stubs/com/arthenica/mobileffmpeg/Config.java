// Replacement for mobile-ffmpeg, which no registry here serves: it hands the arguments to the
// machine's ffmpeg (Debian's, installed by .ci/run). See README.md.
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    static StatisticsCallback statisticsCallback;

    /** The callback gets each progress report of the running command, on the thread that runs it. */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }
}
