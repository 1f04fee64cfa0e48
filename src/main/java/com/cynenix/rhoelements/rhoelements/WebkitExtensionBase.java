/*
 * Supplies the single web view and gates navigation on licensing. setConfig stores the shared
 * Config and re-arms a first-navigate flag. The first onBeforeNavigate call after that runs
 * runLicense, which builds the application license and, if needed, a device license or an error
 * dialog. After that, each navigation during a new-configuration start is checked against the
 * application license and stopped when it is refused. Config must be set before credentials are
 * read or a web view is created.
 */
package com.cynenix.rhoelements.rhoelements;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynenix.rhodes.Logger;
import com.cynenix.rhodes.RhodesActivity;
import com.cynenix.rhodes.RhodesApplication;
import com.cynenix.rhodes.RhodesService;
import com.cynenix.rhodes.extmanager.AbstractRhoExtension;
import com.cynenix.rhodes.extmanager.IRhoExtData;
import com.cynenix.rhodes.extmanager.IRhoExtManager;
import com.cynenix.rhodes.extmanager.IRhoExtension;
import com.cynenix.rhodes.extmanager.IRhoWebView;
import com.cynenix.rhodes.extmanager.RhoExtManager;
import com.cynenix.rhodes.util.ContextFactory;
import com.cynenix.rhodes.util.PerformOnUiThread;
import com.cynenix.rhodes.webview.EkiohWebView;

import java.lang.reflect.Constructor;

public class WebkitExtensionBase extends AbstractRhoExtension implements IRhoExtension {
	
    /**
     * Log tag used for every Logger call in this class.
     */
    static final String TAG = WebkitExtensionBase.class.getSimpleName();

    
    /**
     * Shared with the listener, which loads it and passes it in through setConfig; it stays null
     * until then, so readLicenseCredentials and onCreateWebView need setConfig to run first.
     */
    private Config mConfig;
    /**
     * True after construction and after each setConfig, so a newly loaded config makes the next
     * navigation run the license check again.
     */
    private boolean mFirstNavigate = true;
    /**
     * Set only on the UI thread by the reflective constructor call; it stays null if that call
     * fails, so a later initDeviceLicense call tries again.
     */
    private Object mLicense;
    /**
     * Null when no application license validated; onBeforeNavigate filters URLs only while this is
     * non-null.
     */
    private ApplicationLicenseWrapper mAppLicense;
    
    /**
     * Hands the key, company and name settings to the extension manager, whose license status
     * runLicense reads later.
     */
    void readLicenseCredentials() {
        Logger.T(TAG, "Reading Motorola license credentials from config.xml");
        RhoExtManager.getInstance().setLicenseCredentials(
        		mConfig.getSetting("licensekey"),
        		mConfig.getSetting("licensekeycompany"),
        		mConfig.getSetting("name")
        		);
    }
    
    /**
     * Re-arming the flag here ties the license check to the config that was just loaded.
     */
    void setConfig(RhodesActivity activity, Config config) {
        mConfig = config;
        mFirstNavigate = true;
    }
    
    public Config getConfig() {
    	return mConfig;
    }
    
    public boolean isFirstNavigate() {
    		return mFirstNavigate;
    }
    
    protected void firstNavigate() {
    		mFirstNavigate = false;
    }
    
    protected ApplicationLicenseWrapper getApplicationLicense() {
    		return mAppLicense;
    }
    
    protected void initDeviceLicense() {
        // The second null check is needed because the runnable runs later on the UI thread, and an
        // earlier posted runnable may already have set mLicense.
        if (mLicense == null) { // License view is added to the activity, so initialize it in UI thread
            PerformOnUiThread.exec(new Runnable() {
                @Override
                public void run() {
                		if (mLicense == null) {
                			Logger.I(TAG, "Init device license now");
                            try {
                                RhodesActivity activity = RhodesActivity.safeGetInstance();

                                //Inflate license view
                                LayoutInflater inflater = activity.getLayoutInflater();
                                View v = inflater.inflate(RhoExtManager.getResourceId("layout", "license"), null);
                                // The inflated license view is laid over the activity's whole
                                // content area.
                                activity.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                                // The class is loaded by name, so a missing class or failed
                                // constructor only lands in the catch below, leaving mLicense
                                // null.
                                Class<?> klass = Class.forName("com.motorolasolutions.rhoelements.License");
                                Constructor<?> ctor = klass.getConstructor();
                                mLicense = ctor.newInstance();
                            }
                            catch (Throwable e)
                            {
                                Logger.E(TAG, e);
                                Logger.E(TAG, "No motorola runtime licensing");
                            }
                		} else {
        					Logger.I(TAG, "Device license already initialized.");
                		}
                }});
        } else {
        	Logger.I(TAG, "Device license already initialized.");
        }
    }
    
    /**
     * Takes token and name from the loaded Config for new-configuration starts, otherwise from
     * build config items; mAppLicense ends up either a validated wrapper or null.
     */
    protected void initApplicationLicense(IRhoExtManager extManager) {
        String licToken = "";
        String appName = "";
        if (extManager.onStartNewConfig()) //startpage from new configuration file
        {
            licToken = getConfig().getSetting("licensekey");
            appName = getConfig().getSetting("name");
        }
        else // startpage from the main config file
        {
            licToken = extManager.getBuildConfigItem("motorola_license");
            appName = extManager.getBuildConfigItem("name");
        }
        
        Logger.T(TAG, "License app name: " + appName);
        Logger.T(TAG, "License token: " + (licToken != null ? "<provided>" : "null"));
        
        mAppLicense = new ApplicationLicenseWrapper();
        Logger.T(TAG, "Init ApplicationLicense");
        // Validation has two stages: the token must initialise, then it must match the app name,
        // and failing either one discards the wrapper.
        if (mAppLicense.initialise(licToken)) {
        		Logger.T(TAG, "ApplicationLicense token is correct, validate app name: " + appName);
        		if (!mAppLicense.validateWithPackageName(appName)) {
	                Logger.W(TAG, "Application license token does not match application name");
	                mAppLicense = null;
	            }
        }
        else
        {
            Logger.W(TAG, "Application license token invalid or does not match RhoElements version");
            mAppLicense = null;
        }		
    }
    
	public IRhoWebView onCreateWebView(IRhoExtManager extManager, int tabIndex){
		Logger.I(TAG, "Creating Motorola Web View");
		
        // Only tab index 0 gets a web view; every other index returns null.
        if (tabIndex !=0){
        		Logger.E(TAG, "Cannot create several Motorola WebView instances: requested tab index: " + tabIndex);
        		return null;
        } else {
	        	Logger.I(TAG, "Creating Motorola WebView");
	        	return new EkiohWebView(extManager.getContext(), RhodesApplication.AppState.AppStarted.addObserver("MotorolaStartEngineObserver", true), getConfig());
        }

	}    
    //--------------------------------------------------------------------------
    protected void runLicense(IRhoExtManager extManager) {
     
        IRhoExtManager.LicenseStatus status = RhoExtManager.getInstance().getLicenseStatus();
        
        Logger.D(TAG, "License status: " + status.name());

        // On devices the service recognises, a valid application license or a passed status is
        // enough; otherwise it falls back to the device license, and no error dialog is shown on
        // this path.
        if (RhodesService.isMotorolaDevice()) {
            initApplicationLicense(extManager);
            if ((getApplicationLicense() != null) || (status == IRhoExtManager.LicenseStatus.LICENSE_PASSED)) {
            		return;
            }
            initDeviceLicense();
            return;
        }

        // On other devices only a passed status avoids the error log and dialog.
        if (status == IRhoExtManager.LicenseStatus.LICENSE_PASSED) {
        		return;
        }

        Logger.E(TAG, "##########################################");
        Logger.E(TAG, "#                                        #");
        Logger.E(TAG, "# ERROR: RhoElements License is INVALID! #");
        Logger.E(TAG, "#                                        #");
        Logger.E(TAG, "##########################################");

        // The OK button does nothing beyond dismissing the dialog, and navigation is not stopped
        // here.
        AlertDialog.Builder b = new AlertDialog.Builder(ContextFactory.getUiContext());
        b.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        b.setMessage("Please, provide correct RhoElements license.");
        AlertDialog securityAlert = b.create();
        securityAlert.show();
    }

    
    public void onBeforeNavigate(IRhoExtManager extManager, String url, IRhoExtData extData) {
        // The license check runs before the URL filter, so on the first navigation mAppLicense is
        // already set when the filter reads it.
        if (isFirstNavigate()) {
            Logger.T(TAG, "First navigate ");
            runLicense(extManager);
            firstNavigate();
        }
        
        if ((getApplicationLicense() != null) && extManager.onStartNewConfig()) //startpage from new configuration file
        {		
            if (!getApplicationLicense().navigable(url)) {
            		extManager.stopNavigate(LoadErrorReason.BAD_LICENSE);
            }
        }
    }

  
}
