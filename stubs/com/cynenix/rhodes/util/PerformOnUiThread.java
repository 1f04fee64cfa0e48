// Stand-in for the host framework's UI thread helper: runs the task on the main looper.
package com.cynenix.rhodes.util;

import android.os.Handler;
import android.os.Looper;

public class PerformOnUiThread {
    public static void exec(Runnable task) { new Handler(Looper.getMainLooper()).post(task); }
}
