/*
 * Reaches an application-license class of the device runtime by reflection and forwards three
 * string checks to it, each answered with a boolean. initialise must come first because it creates
 * the instance that call works on. If the class cannot be loaded or built, initialise logs the
 * failure and returns false. Until an initialise succeeds, mLicense is null, so call's getClass
 * throws a NullPointerException, which its catch turns into false.
 */
package com.cynenix.rhoelements.rhoelements;

import com.cynenix.rhodes.Logger;

/**
 * Wraps the device runtime's application license, loaded by reflection like the device License;
 * without that runtime every call answers false.
 */
public class ApplicationLicenseWrapper {

    static final String TAG = ApplicationLicenseWrapper.class.getSimpleName();

    /**
     * Runtime instance, or null until initialise succeeds; held as Object and reached only by
     * reflection, so nothing here links against the runtime class.
     */
    private Object mLicense;

    public boolean initialise(String token) {
        // Throwable rather than Exception, so that linkage errors raised while loading or
        // constructing the class also end in false instead of propagating.
        try {
            mLicense = Class.forName("com.motorolasolutions.rhoelements.ApplicationLicense").getConstructor().newInstance();
        }
        catch (Throwable e)
        {
            Logger.E(TAG, e);
            Logger.E(TAG, "No motorola runtime application licensing");
            return false;
        }
        // The token goes to the runtime's own initialise, and its answer becomes this method's
        // result.
        return call("initialise", token);
    }

    public boolean validateWithPackageName(String name) {
        return call("validateWithPackageName", name);
    }

    public boolean navigable(String url) {
        return call("navigable", url);
    }

    private boolean call(String method, String arg) {
        try {
            // A missing method, an access or invocation failure, a non-Boolean result
            // (ClassCastException) or a null result (unboxing) all land in the catch and give
            // false.
            return (Boolean) mLicense.getClass().getMethod(method, String.class).invoke(mLicense, arg);
        } catch (Exception e) {
            Logger.E(TAG, e);
            return false;
        }
    }
}
