// Stand-in for the host framework's extension interface.
package com.cynenix.rhodes.extmanager;

public interface IRhoExtension {
    enum LoadErrorReason { BAD_LICENSE }

    IRhoWebView onCreateWebView(IRhoExtManager extManager, int tabIndex);
    void onBeforeNavigate(IRhoExtManager extManager, String url, IRhoExtData extData);
}
