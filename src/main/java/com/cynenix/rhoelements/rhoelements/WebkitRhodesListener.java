/*
 * Loads the XML configuration and applies it to the runtime, then hands it to the web extension.
 * onCreate picks the config path, and for new-configuration starts that path can come from a
 * shortcut intent. It then loads the file or the packaged resource and applies the start page, log
 * destination and log level settings. The extension is created and registered only on the first
 * onCreate: the base variant for new-configuration starts, WebkitExtension otherwise. onNewIntent
 * repeats the load for shortcut intents and hands the new config to the same extension. mConfig is
 * replaced on every load.
 */
package com.cynenix.rhoelements.rhoelements;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.cynenix.rhodes.Logger;
import com.cynenix.rhodes.RhodesActivity;
import com.cynenix.rhodes.RhodesService;
import com.cynenix.rhodes.extmanager.AbstractRhoListener;
import com.cynenix.rhodes.extmanager.IRhoExtManager;
import com.cynenix.rhodes.extmanager.IRhoListener;
import com.cynenix.rhodes.extmanager.RhoExtManager;
import com.cynenix.rhodes.extmanager.RhoExtManagerImpl;
import com.cynenix.rhodes.file.RhoFileApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.InvalidParameterException;

public class WebkitRhodesListener
extends AbstractRhoListener
implements IRhoListener
{
    private final static String TAG = WebkitRhodesListener.class.getSimpleName();

    
    /**
     * Created on the first onCreate and reused afterwards, so its variant is fixed by the mode at
     * that time; onNewIntent relies on it being set already.
     */
    private WebkitExtensionBase mWebkitExtension;
    private Config mConfig;
    
    /**
     * A missing own package is turned into an unchecked exception, so callers never receive null.
     */
    private ApplicationInfo getAppInfo(Context context) {
        String pkgName = context.getPackageName();
        try {
            return context.getPackageManager().getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Internal error: package " + pkgName + " not found: " + e.getMessage());
        }
    }
        
    /**
     * A fresh Config replaces the old one before loading, so a failure leaves an empty or partly
     * loaded config rather than the previous one. An empty cfgPath names no existing file and
     * falls through to the raw resource.
     */
    private void initConfig(Context context, String cfgPath){
        InputStream is = null;
        mConfig = new Config();
        ApplicationInfo ai = getAppInfo(context);
        try {
            // Base directory passed to the config when it is loaded from resources; a file on disk
            // uses its own parent directory instead.
            String extDataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + ai.packageName;

            Logger.I(TAG, "Config path: " + cfgPath);
            File cfgFile = new File(cfgPath);
            if (cfgFile.exists()) {
                Logger.I(TAG, "Loading Config.xml from " + cfgFile.getAbsolutePath());
                is = new FileInputStream(cfgFile);
                mConfig.load(is, cfgFile.getParent());
            } else {
                Logger.I(TAG, "Loading Config.xml from resources");
                is = context.getResources().openRawResource(RhoExtManager.getResourceId("raw", "config"));
                mConfig.load(is, extDataPath);
            }

            RhoExtManagerImpl extMgr = RhoExtManager.getImplementationInstance();
            
            // Start page and log destination are applied only for new-configuration starts; the
            // log levels below apply in both modes.
            if (extMgr.onStartNewConfig())  //startpage from new configuration file
            {
                String startPage = mConfig.getSetting("startpage");
                Logger.I(TAG, "Start page: " + startPage);
                if (startPage != null){
                    // Start Page is specified by "startpage" node in config file
                    URI startURI = new URI(startPage);
                    if ("file".equalsIgnoreCase(startURI.getScheme())) {
                        File sharedFile = new File(startURI.getPath());
                        String sharedPath = sharedFile.getParent();

                        if (!sharedPath.startsWith("/mnt/sdcard")) {
                            sharedPath = new File("/mnt/sdcard", sharedPath).getAbsolutePath();
                        }
                        
                        RhoFileApi.initRootPath(ai.dataDir, ai.sourceDir, sharedPath);
                    }                       
                }

                String logPath = mConfig.getSetting("LogURI");
                if (logPath != null){
                    URI uriLogPath = new URI(logPath);
                    // A file URI is rebased under /mnt/sdcard the same way, an http URI is passed
                    // whole to HTTP logging, and other schemes are ignored.
                    if ("file".equalsIgnoreCase(uriLogPath.getScheme())){
                        String localLogPath = uriLogPath.getPath();
                        if (!localLogPath.startsWith("/mnt/sdcard")) {
                            localLogPath = new File("/mnt/sdcard", localLogPath).getAbsolutePath();
                        }
                        Logger.T(TAG, "New log path: " + localLogPath);
                        RhodesService.resetFileLogging(localLogPath);
                    }else if ("http".equalsIgnoreCase(uriLogPath.getScheme())){
                        RhodesService.resetHttpLogging(uriLogPath.toString());
                    }
                }
            }
            
            // Each level changes only when its setting is present; "1" enables it and any other
            // value disables it.
            String logSetting = mConfig.getSetting("LogError");
            if (logSetting != null) {
                extMgr.enableLogLevelError(logSetting.equals("1"));
            }
            logSetting = mConfig.getSetting("LogWarning");
            if (logSetting != null) {
                extMgr.enableLogLevelWarning(logSetting.equals("1"));
            }
            logSetting = mConfig.getSetting("LogInfo");
            if (logSetting != null) {
                extMgr.enableLogLevelInfo(logSetting.equals("1"));
            }
            logSetting = mConfig.getSetting("LogUser");
            if (logSetting != null) {
                extMgr.enableLogLevelUser(logSetting.equals("1"));
            }
            logSetting = mConfig.getSetting("LogDebug");
            if (logSetting != null) {
                extMgr.enableLogLevelDebug(logSetting.equals("1"));           
            }
        } catch (Throwable e) {
            Logger.E(TAG, "Error loading RhoElements configuraiton (" + e.getClass().getSimpleName() + "): " + e.getMessage());
            Logger.E(TAG, e);
        }finally {
            if (is != null)
                try { is.close(); } catch(IOException e) {}
        }        
    }
    
    private static boolean isInsideSdcard(String path) {
        try {
            // Canonical paths resolve ".." and symlinks, so /mnt/sdcard/../data/x is rejected;
            // requiring the separator also rejects a sibling such as /mnt/sdcardX. An IOException
            // counts as outside.
            String basePath = new File("/mnt/sdcard").getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Defaults to <external storage>/Android/data/<package>/Config.xml. Only a shortcut intent
     * carrying the config MIME type overrides it, and a non-file URI or a path outside /mnt/sdcard
     * throws InvalidParameterException, which is not caught here.
     */
    private void initRhoElementsAppConfig(Context context, Intent intent) {
        String extDataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getAppInfo(context).packageName;
        
        String cfgPath = new File(extDataPath, "Config.xml").getAbsolutePath();
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().compareTo("com.motorolasolutions.rhoelements.SHORTCUT_ACTION") == 0) {
                // Handle shortcuts
                if (intent.getType() != null && intent.getType().compareTo(context.getString(RhoExtManager.getResourceId("string", "shortcut_mime_configpath"))) == 0)
                {
                    URI uriConfigPath = URI.create(intent.getDataString());
                    if ("file".equals(uriConfigPath.getScheme())) {
                        cfgPath = uriConfigPath.getPath();
                        // Example: /cfg/Config.xml becomes /mnt/sdcard/cfg/Config.xml; the
                        // canonical check after it still catches ".." segments that climb back
                        // out.
                        if (!cfgPath.startsWith("/mnt/sdcard")) {
                            cfgPath = new File("/mnt/sdcard", cfgPath).getAbsolutePath();
                        }
                        if (!isInsideSdcard(cfgPath)) {
                            throw new InvalidParameterException("Wrong Config.xml URL in shortcut");
                        }
                    } else
                        throw new InvalidParameterException("Wrong Config.xml URL in shortcut");
                }
            }
        }

        initConfig(context, cfgPath);
    }
    
    public void onCreate(RhodesActivity activity, Intent startIntent) {
        // Config is loaded before setConfig so the extension receives the new instance;
        // re-creating the activity keeps the existing extension.
        boolean isFirstCreate = mWebkitExtension == null;

        if (RhoExtManager.getInstance().onStartNewConfig())
        {
            initRhoElementsAppConfig(activity, startIntent);
            
            if (isFirstCreate) {
            	Logger.I(TAG, "Creating webkit extension with base functionality");
                mWebkitExtension = new WebkitExtensionBase();
            }
        } else {
            
            if (isFirstCreate) {
            	Logger.I(TAG, "Creating webkit extension with full functionality");
                mWebkitExtension = new WebkitExtension();
            }
            //Config is loaded for the old configuration as well
            initConfig(activity, "");
        }
        
        // setConfig re-arms the extension's first-navigate flag, so licensing runs again with
        // these settings.
        mWebkitExtension.setConfig(activity, mConfig);
        mWebkitExtension.readLicenseCredentials();
        
        // Registering only once keeps repeated activity creation from adding the extension twice.
        if (isFirstCreate)
        	RhoExtManager.getInstance().registerExtension("Motorola-Webkit", mWebkitExtension);
    }
    
    public void onNewIntent(RhodesActivity activity, Intent newIntent) {
        if (newIntent != null) {
            if ((newIntent.getAction() != null) && (newIntent.getAction().compareTo("com.motorolasolutions.rhoelements.SHORTCUT_ACTION") == 0)) {
            	// Shortcut intents reload the config only in new-configuration mode; in the other
            	// mode they are ignored.
            	if (RhoExtManager.getInstance().onStartNewConfig()){
                    initRhoElementsAppConfig(activity, newIntent);
                    mWebkitExtension.setConfig(activity, mConfig);
                    mWebkitExtension.readLicenseCredentials();
            	}
            }
        }
    }
    
    public void onCreateApplication(IRhoExtManager extManager) {
        // Adding this listener is what makes the manager deliver onCreate and onNewIntent to it.
        extManager.addRhoListener(this);
    }

}
