// Stand-in for the host framework's extension manager interface.
package com.cynenix.rhodes.extmanager;

import android.content.Context;

public interface IRhoExtManager {
    enum LicenseStatus { LICENSE_PASSED, LICENSE_FAILED }

    void addRhoListener(IRhoListener listener);
    void registerExtension(String name, IRhoExtension extension);
    Context getContext();
    String getBuildConfigItem(String name);
    boolean onStartNewConfig();
    LicenseStatus getLicenseStatus();
    void setLicenseCredentials(String key, String company, String appName);
    void stopNavigate(IRhoExtension.LoadErrorReason reason);
}
