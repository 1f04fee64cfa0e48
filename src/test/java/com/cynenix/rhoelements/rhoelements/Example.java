/*
 * Runs the plug-in once under Robolectric as a scripted walk-through whose results are printed
 * rather than asserted. run can copy a given file into the app's external-storage directory as
 * Config.xml, sets the manufacturer, then creates the listener and the activity. It prints what
 * onCreateWebView returns for tabs 0 and 1 and navigates. If a shortcut is given, run delivers it
 * to the same activity and navigates again. For each URL, navigate prints the stop reason, the
 * newly shown dialogs and whether a view was added to the content frame.
 */
package com.cynenix.rhoelements.rhoelements;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.cynenix.rhodes.RhodesActivity;
import com.cynenix.rhodes.extmanager.IRhoWebView;
import com.cynenix.rhodes.extmanager.RhoExtManager;
import com.cynenix.rhodes.extmanager.RhoExtManagerImpl;
import com.cynenix.rhodes.webview.EkiohWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Does the host's part: registers the listener, starts the activity, asks for the web views,
 * navigates, then delivers a shortcut and navigates again. Its input are system properties: config,
 * new_config, name, motorola_license, manufacturer, urls and shortcut (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The process-wide manager, the same object whose listeners RhodesActivity walks in onCreate
     * and onNewIntent.
     */
    private final RhoExtManagerImpl manager = RhoExtManager.getImplementationInstance();
    /**
     * ShadowDialog keeps every dialog shown during the test, so this index lets each navigate call
     * print only the dialogs that appeared since the previous call.
     */
    private int dialogsSeen;

    @Test
    public void run() throws Exception {
        String config = System.getProperty("config");
        if (config != null) {
            // Same directory WebkitRhodesListenerTest writes its device config to; mkdirs avoids a
            // missing parent, and REPLACE_EXISTING stops a rerun from failing with
            // FileAlreadyExistsException.
            File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.cynenix.rhoelements.rhoelements");
            dir.mkdirs();
            Files.copy(new File(config).toPath(), new File(dir, "Config.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // "Generic" is a maker that isMotorolaDevice rejects, so the device path runs only when
        // the property names one it accepts.
        ShadowBuild.setManufacturer(System.getProperty("manufacturer", "Generic"));

        // Must run before setup(), which calls onCreate, and onCreate reaches only the listeners
        // already added to the manager.
        new WebkitRhodesListener().onCreateApplication(manager);
        ActivityController<RhodesActivity> controller = Robolectric.buildActivity(RhodesActivity.class).setup();
        // Cast to the base class because, depending on new_config, either WebkitExtensionBase
        // itself or WebkitExtension is registered.
        WebkitExtensionBase extension = (WebkitExtensionBase) manager.extensions.get("Motorola-Webkit");
        System.out.println("Extension: " + extension.getClass().getSimpleName());
        // Only tab 0 gets a web view, so the tab 1 line prints null.
        System.out.println("Web view of tab 0: " + describe(extension.onCreateWebView(manager, 0)));
        System.out.println("Web view of tab 1: " + describe(extension.onCreateWebView(manager, 1)));
        navigate(controller.get(), extension);

        String shortcut = System.getProperty("shortcut");
        if (shortcut != null) {
            RhodesActivity activity = controller.get();
            // Read after setup(), because the resource lookup goes through the running activity's
            // context.
            String type = activity.getString(RhoExtManager.getResourceId("string", "shortcut_mime_configpath"));
            System.out.println("Shortcut: " + shortcut);
            // newIntent reaches the activity's onNewIntent and so the listeners. The tests accept
            // a file URI whose path lies under /mnt/sdcard; another scheme, a relative URI or a
            // path that climbs out with .. makes the listener throw InvalidParameterException.
            controller.newIntent(new Intent("com.motorolasolutions.rhoelements.SHORTCUT_ACTION").setDataAndType(Uri.parse(shortcut), type));
            // Navigating again shows the new config's effect, since the license check runs once
            // per loaded config.
            navigate(activity, extension);
        }
    }

    private void navigate(RhodesActivity activity, WebkitExtensionBase extension) {
        // Fetched on every call because a shortcut replaces the extension's config.
        Config config = extension.getConfig();
        System.out.println("Config: name " + config.getSetting("name") + ", start page " + config.getSetting("startpage"));
        // Without urls, "".split(",") gives one empty string, so onBeforeNavigate still runs once,
        // with "".
        for (String url : System.getProperty("urls", "").split(",")) {
            // Cleared so that the printed reason belongs to this URL, because stopNavigate only
            // overwrites the field.
            manager.stopReason = null;
            extension.onBeforeNavigate(manager, url, null);
            // Runs work posted to the main looper, such as dialogs and the license view, before
            // the results are read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Navigate " + url + ": stopNavigate " + manager.stopReason);
            for (; dialogsSeen < ShadowDialog.getShownDialogs().size(); dialogsSeen++) {
                AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(dialogsSeen);
                System.out.println("Dialog: " + shadowOf(dialog).getMessage());
            }
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // True once anything was added to the activity's content frame; the device path adds one
        // view there.
        System.out.println("License view added: " + (content.getChildCount() > 0));
    }

    private static String describe(IRhoWebView view) {
        // config is the extension's own Config object, the one getConfig returns, so the printed
        // name shows which config the view was built with.
        return view == null ? "null" : "EkiohWebView with config " + ((EkiohWebView) view).config.getSetting("name");
    }
}
