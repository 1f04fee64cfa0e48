// Stand-in for the host framework's file API: keeps and logs the file roots.
package com.cynenix.rhodes.file;

import com.cynenix.rhodes.Logger;

public class RhoFileApi {
    public static String sharedPath;

    public static void initRootPath(String data, String source, String shared) {
        sharedPath = shared;
        Logger.I("RhoFileApi", "Roots: " + data + ", " + source + ", " + shared);
    }
}
