/*
 * Reads the JVM system property "whitelabel" to pick which variant the application runs as. It
 * either matches the property case-insensitively against two fixed labels or parses it into a
 * PlatformMode constant. Callers choose variant-specific text through getMessage. No state is
 * cached, so each call reads the property again.
 */
package com.fenvetro.tos.util;

import com.fenvetro.logging.Logging;

import java.util.Arrays;

public class PlatformUtil {

    private static final Logging log = Logging.getLogging(PlatformUtil.class);

    private static final String WHITELABEL = "whitelabel";

    private PlatformUtil() {
    }

    public static String getAppName() {
        return "thinkorswim";
    }

    public static boolean hasTDAWhiteLabel() {
        return hasWhiteLabel("TDA");
    }

    public static boolean hasTDWWhiteLabel() {
        return hasWhiteLabel("TDW");
    }

    private static boolean hasWhiteLabel(String whitelabel) {
        // When the property is unset, the empty default matches neither label, so both checks
        // return false.
        return getWhitelabel("").equalsIgnoreCase(whitelabel);
    }

    private static String getWhitelabel(String def) {
        return System.getProperty(WHITELABEL, def);
    }

    public static String getMessage(String tos, String tda, String tdw) {
        // For example, with whitelabel=tdw the first check fails and the second matches, so tdw is
        // returned; unset or any other value returns tos.
        return hasTDAWhiteLabel() ? tda :
               hasTDWWhiteLabel() ? tdw :
               tos;
    }

    public static PlatformMode getCurrentMode() {
        String currentMode = System.getProperty(WHITELABEL, PlatformMode.TOS.toString());
        try {
            // Trimming and upper-casing let a value such as " tos " parse; an unknown name is
            // logged and falls back to TOS.
            return PlatformMode.valueOf(currentMode.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            log.warn(String.format("Invalid whitelabel is specified (%s). Allows values: %s",
                currentMode, Arrays.toString(PlatformMode.values())));
            return PlatformMode.TOS;
        }
    }

}
