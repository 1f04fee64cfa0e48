// Stand-in for the host framework's web engine: keeps its config and renders nothing.
package com.cynenix.rhodes.webview;

import android.content.Context;

import com.cynenix.rhodes.RhodesApplication;
import com.cynenix.rhodes.extmanager.IRhoWebView;
import com.cynenix.rhoelements.rhoelements.Config;

public class EkiohWebView implements IRhoWebView {
    public final Config config;

    public EkiohWebView(Context context, RhodesApplication.StateObserver observer, Config config) {
        this.config = config;
    }
}
