// Stand-in for the host framework's web engine: keeps what it is given and renders nothing.
package com.cynenix.rhodes.webview;

import android.content.Context;

import com.cynenix.rhodes.RhodesApplication;
import com.cynenix.rhodes.extmanager.IRhoWebView;
import com.cynenix.rhoelements.rhoelements.Config;

public class EkiohWebView implements IRhoWebView {
    public final Context context;
    public final RhodesApplication.StateObserver observer;
    public final Config config;

    public EkiohWebView(Context context, RhodesApplication.StateObserver observer, Config config) {
        this.context = context;
        this.observer = observer;
        this.config = config;
    }
}
