// Stand-in for the host framework's listener interface: the host's calls into a plug-in.
package com.cynenix.rhodes.extmanager;

import android.content.Intent;

import com.cynenix.rhodes.RhodesActivity;

public interface IRhoListener {
    void onCreateApplication(IRhoExtManager extManager);
    void onCreate(RhodesActivity activity, Intent intent);
    void onNewIntent(RhodesActivity activity, Intent intent);
}
