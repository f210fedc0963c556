package com.fenvetro.jnlp.utils;

/**
 * Operating system families the launcher tells apart.
 */
public enum OsType {
    WINDOWS,
    MAC,
    LINUX,
    UNKNOWN;

    /**
     * Maps an {@code os.name} value: "Windows 10" gives WINDOWS, "Mac OS X" gives MAC, "Linux" and
     * the other Unix systems give LINUX, null gives UNKNOWN.
     */
    public static OsType fromOsName(String osName) {
        if (osName == null) {
            return UNKNOWN;
        }
        String name = osName.toLowerCase();
        if (name.startsWith("windows")) {
            return WINDOWS;
        }
        if (name.startsWith("mac") || name.startsWith("darwin")) {
            return MAC;
        }
        if (name.contains("nux") || name.contains("nix") || name.contains("bsd") || name.contains("sunos")
                || name.contains("aix")) {
            return LINUX;
        }
        return UNKNOWN;
    }
}
