// Stand-in for the host framework's logger: prints level, tag and message to standard output,
// following the levels that RhoExtManagerImpl.enableLogLevel* switches.
package com.cynenix.rhodes;

import com.cynenix.rhodes.extmanager.RhoExtManager;

public class Logger {
    private static void print(boolean on, String level, String tag, String message) {
        if (on) System.out.println(level + " " + tag + ": " + message);
    }

    public static void T(String tag, String message) { D(tag, message); }
    public static void D(String tag, String message) { print(RhoExtManager.getImplementationInstance().logDebug, "D", tag, message); }
    public static void I(String tag, String message) { print(RhoExtManager.getImplementationInstance().logInfo, "I", tag, message); }
    public static void W(String tag, String message) { print(RhoExtManager.getImplementationInstance().logWarning, "W", tag, message); }
    public static void E(String tag, String message) { print(RhoExtManager.getImplementationInstance().logError, "E", tag, message); }
    public static void E(String tag, Throwable e) { E(tag, e.toString()); }
}
