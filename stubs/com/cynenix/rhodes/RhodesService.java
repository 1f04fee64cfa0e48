// Stand-in for the host framework's service: tells the device's maker and keeps the new log
// target; no log file writer or log server is rebuilt.
package com.cynenix.rhodes;

import android.os.Build;

public class RhodesService {
    private static final String TAG = "RhodesService";
    public static String fileLogPath;
    public static String httpLogUrl;

    public static boolean isMotorolaDevice() { return Build.MANUFACTURER.toLowerCase().contains("motorola"); }

    public static void resetFileLogging(String path) {
        fileLogPath = path;
        Logger.I(TAG, "File logging to " + path);
    }

    public static void resetHttpLogging(String url) {
        httpLogUrl = url;
        Logger.I(TAG, "HTTP logging to " + url);
    }
}
