// Replacement for mobile-ffmpeg, which no registry here serves: it hands the arguments to the
// machine's ffmpeg (Debian's, installed by .ci/run). See README.md.
package com.arthenica.mobileffmpeg;

import java.util.Map;

/** One progress report of ffmpeg (-progress): what it has written so far. */
public class Statistics {
    private final int videoFrameNumber;
    private final float videoFps;
    private final float videoQuality;
    private final long time;

    Statistics(Map<String, String> report) {
        videoFrameNumber = (int) number(report.get("frame"));
        videoFps = (float) number(report.get("fps"));
        videoQuality = (float) number(report.get("stream_0_0_q"));
        time = (long) (number(report.get("out_time_us")) / 1000);
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    public float getVideoFps() {
        return videoFps;
    }

    public float getVideoQuality() {
        return videoQuality;
    }

    /** Milliseconds of output written. */
    public long getTime() {
        return time;
    }
}
