// Stand-in for the host framework's extension manager. The licence server isn't here, so the
// licence status is always refused; the build settings are read from Java system properties.
package com.cynenix.rhodes.extmanager;

import android.content.Context;

import com.cynenix.rhodes.RhodesActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RhoExtManagerImpl implements IRhoExtManager {
    public final List<IRhoListener> listeners = new ArrayList<IRhoListener>();
    public final Map<String, IRhoExtension> extensions = new HashMap<String, IRhoExtension>();
    public String[] licenseCredentials;
    public IRhoExtension.LoadErrorReason stopReason;
    public boolean logError = true, logWarning = true, logInfo = true, logUser = true, logDebug = true;

    public void addRhoListener(IRhoListener listener) { listeners.add(listener); }
    public void registerExtension(String name, IRhoExtension extension) { extensions.put(name, extension); }
    public Context getContext() { return RhodesActivity.safeGetInstance().getApplicationContext(); }
    public String getBuildConfigItem(String name) { return System.getProperty(name); }
    public boolean onStartNewConfig() { return Boolean.getBoolean("new_config"); }
    public LicenseStatus getLicenseStatus() { return LicenseStatus.LICENSE_FAILED; }
    public void setLicenseCredentials(String key, String company, String appName) {
        licenseCredentials = new String[] {key, company, appName};
    }
    public void stopNavigate(IRhoExtension.LoadErrorReason reason) { stopReason = reason; }

    public void enableLogLevelError(boolean on) { logError = on; }
    public void enableLogLevelWarning(boolean on) { logWarning = on; }
    public void enableLogLevelInfo(boolean on) { logInfo = on; }
    public void enableLogLevelUser(boolean on) { logUser = on; }
    public void enableLogLevelDebug(boolean on) { logDebug = on; }
}
