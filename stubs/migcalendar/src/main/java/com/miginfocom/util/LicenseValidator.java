// Stand-in for com.miginfocom.util.LicenseValidator of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.util;

/**
 * Holds the licence key the program sets. The stand-in has no vendor key to verify a licence key
 * with, so it finds none valid, and the date areas show that they are unlicensed.
 */
public final class LicenseValidator {
    private static volatile String licenseKey;

    private LicenseValidator() {
    }

    public static void setLicenseKey(String key) {
        licenseKey = key;
    }

    /**
     * Never true: no key can be verified here.
     */
    public static boolean isLicensed() {
        return false;
    }
}
