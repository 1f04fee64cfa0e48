// Stand-in for the host framework's context factory: the UI context is the running activity.
package com.cynenix.rhodes.util;

import android.content.Context;

import com.cynenix.rhodes.RhodesActivity;

public class ContextFactory {
    public static Context getUiContext() { return RhodesActivity.safeGetInstance(); }
}
