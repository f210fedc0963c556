// Stand-in for com.tdameritrade.tos.margin.TdamlHelper of the TDA margin library, which no registry serves.
package com.tdameritrade.tos.margin;

import com.fenvetro.tos.enums.PlatformDcType;

import java.util.Locale;

/**
 * Tells which flavour of the margin library runs. The library ships as a multi-release jar whose
 * version 10 entries are the Schwab flavour; the JVM picks them when the system property
 * {@value #JAR_VERSION_PROPERTY} is {@value #SCHWAB_JAR_VERSION}.
 */
public final class TdamlHelper {
    static final String JAR_VERSION_PROPERTY = "jdk.util.jar.version";
    static final String SCHWAB_JAR_VERSION = "10";

    private TdamlHelper() {
    }

    /**
     * @return the flavour this JVM runs: SCHW with the Schwab jar version selected, TDA otherwise.
     */
    public static PlatformDcType getActiveLibraryType() {
        return SCHWAB_JAR_VERSION.equals(System.getProperty(JAR_VERSION_PROPERTY)) ? PlatformDcType.SCHW : PlatformDcType.TDA;
    }

    /**
     * @param tdamlVersion library version a server reports.
     * @return SCHW for a Schwab version (one that names "schw"), UNKNOWN for none, TDA otherwise.
     */
    public static PlatformDcType getActiveLibraryType(String tdamlVersion) {
        if (tdamlVersion == null || tdamlVersion.trim().isEmpty())
            return PlatformDcType.UNKNOWN;
        return tdamlVersion.toLowerCase(Locale.ROOT).contains("schw") ? PlatformDcType.SCHW : PlatformDcType.TDA;
    }

    /**
     * @return version of the running library from its jar manifest, with the flavour; "unknown"
     * when the jar does not name one.
     */
    public static String getActiveLibraryVersion() {
        String version = TdamlHelper.class.getPackage() == null ? null : TdamlHelper.class.getPackage().getImplementationVersion();
        return (version == null ? "unknown" : version) + " (" + getActiveLibraryType() + ")";
    }
}
