/*
 * Detects the operating system family once, when the enum's single constant is created, by testing
 * the lower-cased os.name property against prefixes and substrings in a fixed order.
 */
package com.fenvetro.util;

import java.util.Locale;

/**
 * Tells which operating system this JVM runs on, from the {@code os.name} system property.
 */
public enum OsTypeProvider {
    INSTANCE;

    private final OsType currentOsType = detect(System.getProperty("os.name", ""));

    public OsType getCurrentOsType() {
        return currentOsType;
    }

    private static OsType detect(String osName) {
        String name = osName.toLowerCase(Locale.ROOT);
        if (name.startsWith("windows")) {
            return OsType.WINDOWS;
        }
        if (name.startsWith("mac") || name.startsWith("darwin")) {
            return OsType.MAC;
        }
        // Tested only after Windows and Mac, so those earlier matches win.
        if (name.contains("linux") || name.contains("nux") || name.contains("nix")) {
            return OsType.LINUX;
        }
        return OsType.UNKNOWN;
    }
}
