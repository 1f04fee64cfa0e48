// Stand-in for the host framework's web view interface.
package com.cynenix.rhodes.extmanager;

public interface IRhoWebView {
}
