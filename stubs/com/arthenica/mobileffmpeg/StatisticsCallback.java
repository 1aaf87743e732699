// Replacement for mobile-ffmpeg, which no registry here serves: it hands the arguments to the
// machine's ffmpeg (Debian's, installed by .ci/run). See README.md.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
