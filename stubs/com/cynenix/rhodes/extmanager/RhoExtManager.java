// Stand-in for the host framework's access to its one extension manager and the app's resources.
package com.cynenix.rhodes.extmanager;

import android.content.Context;

public class RhoExtManager {
    private static final RhoExtManagerImpl sInstance = new RhoExtManagerImpl();

    public static IRhoExtManager getInstance() { return sInstance; }

    public static RhoExtManagerImpl getImplementationInstance() { return sInstance; }

    public static int getResourceId(String type, String name) {
        Context context = sInstance.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
