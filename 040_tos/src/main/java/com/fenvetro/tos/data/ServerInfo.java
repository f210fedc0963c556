/*
 * Extends the build version holder with the server's system name, a tdaml version and a time zone.
 * The shorter constructors chain down to the full one, filling in "unknown" for the tdaml version
 * and the time zone from Timing.CST. getPlatform classifies the system name, and toString and
 * getMajorVersionString both wrap the inherited version text in one shared sentence.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.Platform;
import com.fenvetro.util.Timing;

import java.util.TimeZone;

/**
 * Describes the properties of the connected server separately to the VersionInfo.
 */
public class ServerInfo extends VersionInfo {

    private static final long serialVersionUID = -7935529386248627835L;
    
    private static final String TDAML_NOVERSION = "unknown"; // used when no tdaml version is given

    public static final String JNDI_NAME = "ServerInfo";
    public static final String PROD_SERVER_NAME = "tosprod";
    public static final String DEMO_SERVER_NAME = "demo";

    private final String systemName; //e.g. tosprod or demo.
    private final String tdamlVersion;
    private final TimeZone timeZone;

    public ServerInfo(String systemName, String build, String buildDate, String compatibleBuild,
            String compatibleBuildDate)
    {
        this(systemName, build, buildDate, compatibleBuild, compatibleBuildDate, TDAML_NOVERSION);
    }

    public ServerInfo(String systemName, String build, String buildDate, String compatibleBuild,
            String compatibleBuildDate, String tdamlVersion)
    {
        this(systemName, build, buildDate, compatibleBuild, compatibleBuildDate, tdamlVersion,
                Timing.CST.getTimeZone());
    }

    public ServerInfo(String systemName, String build, String buildDate, String compatibleBuild,
            String compatibleBuildDate, String tdamlVersion, TimeZone timeZone)
    {
        super(build, buildDate, compatibleBuild, compatibleBuildDate);
        this.systemName = systemName;
        this.tdamlVersion = tdamlVersion;
        // None of the three extra values is checked for null: a null systemName fails later in
        // getPlatform, and a null timeZone fails in buildToString, each with a
        // NullPointerException.
        this.timeZone = timeZone;
    }

    public Platform getPlatform() {
        // The exact match on "tosprod" is tested first. Any other name ending in "demo", such as
        // "qademo", is DEMO, and every remaining name, including an empty one, falls through to
        // QA.
        if (systemName.equals(PROD_SERVER_NAME))
            return Platform.PROD;
        else if (systemName.endsWith(DEMO_SERVER_NAME))
            return Platform.DEMO;
        else
            return Platform.QA;
    }

    public String getTdamlVersion() {
        return tdamlVersion;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public String toString() {
        return buildToString(super.toString());
    }

    public String getMajorVersionString() {
        return buildToString(super.getMajorVersionString());
    }

    /**
     * Example: system "tosprod", inherited text "7" and the default tdaml version give "tosprod
     * running 7 using tdaml version unknown in time zone ", followed by the zone ID.
     */
    private String buildToString(String baseVersionString) {
        return systemName + " running " + baseVersionString 
            + " using tdaml version " + tdamlVersion
            + " in time zone " + timeZone.getID();
    }
}
