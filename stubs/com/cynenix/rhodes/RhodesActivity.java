// Stand-in for the host framework's activity: hands its onCreate and onNewIntent to the listeners
// that were added to the extension manager.
package com.cynenix.rhodes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cynenix.rhodes.extmanager.IRhoListener;
import com.cynenix.rhodes.extmanager.RhoExtManager;

public class RhodesActivity extends Activity {
    private static RhodesActivity sInstance;

    public static RhodesActivity safeGetInstance() { return sInstance; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        for (IRhoListener listener : RhoExtManager.getImplementationInstance().listeners)
            listener.onCreate(this, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (IRhoListener listener : RhoExtManager.getImplementationInstance().listeners)
            listener.onNewIntent(this, intent);
    }
}
