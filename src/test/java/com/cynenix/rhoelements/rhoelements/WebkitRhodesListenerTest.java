/*
 * Checks the plug-in's start-up, shortcuts and navigation under Robolectric against RhodesActivity
 * and RhoExtManagerImpl. Each test starts the listener and activity through start, then inspects
 * what was recorded: settings, shared path, log targets and levels, credentials, stop reason and
 * dialogs. The manager and the static fields outlive a test, so setUp clears them and selects
 * new-config mode, and tearDown removes the shortcut file. shortcut may run only after start, and
 * navigate idles the main looper so posted dialogs exist before the asserts.
 */
package com.cynenix.rhoelements.rhoelements;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.cynenix.rhodes.RhodesActivity;
import com.cynenix.rhodes.RhodesService;
import com.cynenix.rhodes.extmanager.RhoExtManager;
import com.cynenix.rhodes.extmanager.RhoExtManagerImpl;
import com.cynenix.rhodes.file.RhoFileApi;
import com.cynenix.rhodes.webview.EkiohWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.InvalidParameterException;

@RunWith(RobolectricTestRunner.class)
public class WebkitRhodesListenerTest {
    /**
     * Settings sit nested under Application and Logger; Config flattens depth, so they still read
     * as name, startpage, licensekey and so on.
     */
    private static final String SHOP = "<Config><Application><Name value='Shop'/><StartPage value='file:///apps/shop/index.html'/>"
            + "<LicenseKey value='K-1'/><LicenseKeyCompany value='Acme'/></Application>"
            + "<Logger><LogURI value='file:///logs/app.txt'/><LogError value='0'/><LogWarning value='1'/></Logger></Config>";
    /**
     * Has no LicenseKeyCompany, so the credentials handed on carry null for the company.
     */
    private static final String KIOSK = "<Config><Name value='Kiosk'/><LicenseKey value='K-2'/></Config>";
    private static final File SDCARD_DIR = new File("/mnt/sdcard/webkit-test");

    private final RhoExtManagerImpl manager = RhoExtManager.getImplementationInstance();
    /**
     * JUnit makes a new test instance per test, so contains(listener) matches only this test's
     * registration.
     */
    private final WebkitRhodesListener listener = new WebkitRhodesListener();
    private ActivityController<RhodesActivity> controller;

    @Before
    public void setUp() {
        // Without clearing, listeners from earlier tests would also receive onCreate and
        // onNewIntent.
        manager.listeners.clear();
        manager.extensions.clear();
        manager.stopReason = null;
        // All levels start true in RhoExtManagerImpl; turning these two off lets an assertTrue
        // prove that the plug-in switched them on.
        manager.logWarning = manager.logInfo = false;
        // Static fields keep their values between tests; null lets assertNull detect that nothing
        // was set.
        RhodesService.fileLogPath = RhodesService.httpLogUrl = null;
        RhoFileApi.sharedPath = null;
        // onStartNewConfig uses Boolean.getBoolean, so only the string "true", in any case,
        // selects new-config mode.
        System.setProperty("new_config", "true");
        // A maker that isMotorolaDevice rejects, unless a test sets another one.
        ShadowBuild.setManufacturer("Generic");
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide and would reach later tests.
        System.clearProperty("new_config");
        // The file goes first because File.delete fails on a directory that is not empty.
        new File(SDCARD_DIR, "Config.xml").delete();
        SDCARD_DIR.delete();
    }

    /**
     * deviceConfig null writes no device file, and the plug-in then uses the bundled config named
     * "Bundled". onCreateApplication must run before setup(), whose onCreate reaches only
     * listeners already added. Returns the extension registered under Motorola-Webkit.
     */
    private WebkitExtensionBase start(String deviceConfig) throws Exception {
        if (deviceConfig != null) {
            File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.cynenix.rhoelements.rhoelements");
            dir.mkdirs();
            Files.write(new File(dir, "Config.xml").toPath(), deviceConfig.getBytes());
        }
        listener.onCreateApplication(manager);
        controller = Robolectric.buildActivity(RhodesActivity.class).setup();
        return (WebkitExtensionBase) manager.extensions.get("Motorola-Webkit");
    }

    /**
     * Must follow start, since the MIME type is read through the activity's resources. It always
     * writes KIOSK to SDCARD_DIR, and only the uri decides whether the listener accepts it.
     */
    private Intent shortcut(String uri) throws Exception {
        SDCARD_DIR.mkdirs();
        Files.write(new File(SDCARD_DIR, "Config.xml").toPath(), KIOSK.getBytes());
        String type = controller.get().getString(RhoExtManager.getResourceId("string", "shortcut_mime_configpath"));
        return new Intent("com.motorolasolutions.rhoelements.SHORTCUT_ACTION").setDataAndType(Uri.parse(uri), type);
    }

    /**
     * Passes null navigation data; idling then runs the posted UI work so dialogs and views exist
     * before the asserts.
     */
    private void navigate(WebkitExtensionBase extension) {
        extension.onBeforeNavigate(manager, "http://example.com/", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeredListenerIsHandedTheActivityStart() throws Exception {
        WebkitExtensionBase extension = start(null);
        assertTrue(manager.listeners.contains(listener));
        assertSame(extension, manager.extensions.get("Motorola-Webkit"));
        assertEquals(1, manager.extensions.size());
    }

    @Test
    public void newConfigStartLoadsDeviceConfigAndAppliesIt() throws Exception {
        WebkitExtensionBase extension = start(SHOP);
        // Exact class check: new-config mode registers WebkitExtensionBase itself, not its
        // subclass.
        assertEquals(WebkitExtensionBase.class, extension.getClass());
        // The lower-case name works because Config lookups ignore case.
        assertEquals("Shop", extension.getConfig().getSetting("name"));
        assertEquals("/mnt/sdcard/apps/shop", RhoFileApi.sharedPath);
        assertEquals("/mnt/sdcard/logs/app.txt", RhodesService.fileLogPath);
        // Order is key, company, application name, as setLicenseCredentials stores them.
        assertArrayEquals(new String[] {"K-1", "Acme", "Shop"}, manager.licenseCredentials);
    }

    @Test
    public void newConfigStartWithoutDeviceConfigUsesBundledOne() throws Exception {
        assertEquals("Bundled", start(null).getConfig().getSetting("name"));
    }

    @Test
    public void oldConfigStartAppliesOnlyLogLevelsOfBundledConfig() throws Exception {
        // Overrides setUp's "true" before start reads it.
        System.setProperty("new_config", "false");
        WebkitExtensionBase extension = start(SHOP);
        // Old-config mode registers WebkitExtension, ignores the SHOP device file and takes only
        // the log levels from the bundled config: info back on, no shared path, no file log.
        assertEquals(WebkitExtension.class, extension.getClass());
        assertEquals("Bundled", extension.getConfig().getSetting("name"));
        assertTrue(manager.logInfo);
        assertNull(RhoFileApi.sharedPath);
        assertNull(RhodesService.fileLogPath);
    }

    @Test
    public void shortcutLoadsItsConfigAndHandsOnCredentials() throws Exception {
        WebkitExtensionBase extension = start(null);
        // The shortcut action without data leaves the config unchanged.
        controller.newIntent(new Intent("com.motorolasolutions.rhoelements.SHORTCUT_ACTION"));
        assertEquals("Bundled", extension.getConfig().getSetting("name"));
        // The path is taken under /mnt/sdcard, so this URI reaches SDCARD_DIR's KIOSK file.
        controller.newIntent(shortcut("file:///webkit-test/Config.xml"));
        assertEquals("Kiosk", extension.getConfig().getSetting("name"));
        // Null in the middle, because KIOSK has no company.
        assertArrayEquals(new String[] {"K-2", null, "Kiosk"}, manager.licenseCredentials);
    }

    @Test
    public void webViewOnlyForTabZero() throws Exception {
        WebkitExtensionBase extension = start(null);
        // Tab 0 gets an EkiohWebView sharing the extension's Config object; tab 1 gets null.
        EkiohWebView view = (EkiohWebView) extension.onCreateWebView(manager, 0);
        assertSame(extension.getConfig(), view.config);
        assertNull(extension.onCreateWebView(manager, 1));
    }

    @Test
    public void invalidLicenseShowsDialogOnOtherDevices() throws Exception {
        // getLicenseStatus always returns LICENSE_FAILED and the maker is Generic, so the first
        // navigation shows this alert.
        navigate(start(null));
        assertEquals("Please, provide correct RhoElements license.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void motorolaDeviceFallsBackToDeviceLicenseAndNoUrlIsStopped() throws Exception {
        // A maker that isMotorolaDevice accepts leads to the device path: no alert, one view added
        // to the content frame, and navigation not stopped.
        ShadowBuild.setManufacturer("Motorola Solutions");
        navigate(start(SHOP));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertNull(manager.stopReason);
    }

    @Test
    public void logLevelsFollowSettings() throws Exception {
        // SHOP's LogError 0 turns error logging off and LogWarning 1 turns warning on; info,
        // absent from SHOP, stays at setUp's false.
        start(SHOP);
        assertFalse(manager.logError);
        assertTrue(manager.logWarning);
        assertFalse(manager.logInfo);
    }

    @Test
    public void startPageAndLogUriWithoutSchemeLeaveLogLevelsApplied() throws Exception {
        // StartPage and LogURI without a scheme must not stop start-up before LogWarning 1 is
        // applied.
        start("<Config><StartPage value='shop/index.html'/><LogURI value='logs/app.txt'/><LogWarning value='1'/></Config>");
        assertTrue(manager.logWarning);
    }

    @Test
    public void startPageUnderSdcardStaysAndHttpLogUriGoesToHttpLogging() throws Exception {
        // A start page already under /mnt/sdcard is not prefixed again, and an http LogURI goes to
        // HTTP logging while file logging stays unset.
        start("<Config><StartPage value='file:///mnt/sdcard/shop/index.html'/><LogURI value='http://localhost/log'/></Config>");
        assertEquals("/mnt/sdcard/shop", RhoFileApi.sharedPath);
        assertEquals("http://localhost/log", RhodesService.httpLogUrl);
        assertNull(RhodesService.fileLogPath);
    }

    @Test
    public void shortcutOutsideSdcardOrNotFileThrows() throws Exception {
        start(null);
        RhodesActivity activity = controller.get();
        // Rejected forms: a path climbing out of the sdcard with .., a non-file scheme and a
        // relative URI. onNewIntent is called directly so that the exception reaches assertThrows.
        Intent climbing = shortcut("file:///mnt/sdcard/../etc/Config.xml");
        assertThrows(InvalidParameterException.class, () -> listener.onNewIntent(activity, climbing));
        Intent http = shortcut("http://localhost/Config.xml");
        assertThrows(InvalidParameterException.class, () -> listener.onNewIntent(activity, http));
        Intent relative = shortcut("webkit-test/Config.xml");
        assertThrows(InvalidParameterException.class, () -> listener.onNewIntent(activity, relative));
    }

    @Test
    public void shortcutChangesNothingInOldConfigMode() throws Exception {
        System.setProperty("new_config", "false");
        WebkitExtensionBase extension = start(null);
        // In old-config mode even an accepted shortcut leaves the bundled config.
        controller.newIntent(shortcut("file:///mnt/sdcard/webkit-test/Config.xml"));
        assertEquals("Bundled", extension.getConfig().getSetting("name"));
    }

    @Test
    public void licenseCheckRunsOncePerConfig() throws Exception {
        WebkitExtensionBase extension = start(null);
        // Two navigations under one config show a single dialog; after the shortcut loads a new
        // config, the next navigation checks again.
        navigate(extension);
        navigate(extension);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        controller.newIntent(shortcut("file:///mnt/sdcard/webkit-test/Config.xml"));
        navigate(extension);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void configSettingsIgnoreCaseAndExpandInstallDir() throws Exception {
        Config config = new Config();
        config.load(new ByteArrayInputStream("<C><a><StartPage value='file://%INSTALLDIR%/i.html'/></a></C>".getBytes()), "/data/app");
        assertEquals("file:///data/app/i.html", config.getSetting("startpage"));
        assertNull(config.getSetting("name"));
    }
}
