// Replacement for mobile-ffmpeg, which no registry here serves: it hands the arguments to the
// machine's ffmpeg (Debian's, installed by .ci/run). See README.md.
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FFmpeg {

    /** Runs ffmpeg with these arguments and returns its exit code when it ends. */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-progress", "pipe:1"));
        command.addAll(Arrays.asList(arguments));
        Process process = null;
        try {
            process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Map<String, String> report = new HashMap<>();
            String line;
            while ((line = reader.readLine()) != null) {
                int equals = line.indexOf('=');
                if (equals < 0) {
                    continue;
                }
                String key = line.substring(0, equals);
                report.put(key, line.substring(equals + 1).trim());
                if (key.equals("progress")) {
                    report(new Statistics(report));
                    report = new HashMap<>();
                }
            }
            return process.waitFor();
        } catch (IOException e) {
            Log.e("mobile-ffmpeg", "ffmpeg could not run", e);
            return 1;
        } catch (InterruptedException e) {
            process.destroy();
            return Config.RETURN_CODE_CANCEL;
        }
    }

    /** Hands the report to the callback on the thread that runs the command, as mobile-ffmpeg does. */
    private static void report(Statistics statistics) {
        StatisticsCallback callback = Config.statisticsCallback;
        if (callback != null) {
            callback.apply(statistics);
        }
    }
}
