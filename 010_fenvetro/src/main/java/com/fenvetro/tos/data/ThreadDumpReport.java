/*
 * Holds a raw thread dump as bytes together with build and runtime environment details.
 * setInfoField fills every descriptive field at once from the given build number and the JVM's
 * java.vendor, java.version, os.name, os.arch and os.version system properties. It returns the
 * report itself so it can be chained after the constructor. Each setter passes its value through
 * ErrorReport.trimField with a per-field limit of 20 or 40.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public class ThreadDumpReport implements Serializable {
    private String buildNumber;
    private String javaVendor;
    private String javaVersion;
    private String osName;
    private String osArch;
    private String osVersion;
    private byte[] data;

    private static final long serialVersionUID = 1217116303207525504L;
    public static int INITIAL_VERSION = 1;

    public ThreadDumpReport(byte[] data) {
        // Keeps the caller's array reference without copying, and getData hands back that same
        // array.
        this.data = data;
    }

    public ThreadDumpReport setInfoField(String buildNumber) {
        setBuildNumber(buildNumber);
        // System.getProperty returns null for an absent property, so trimField can receive null
        // from these calls.
        setJavaVendor(System.getProperty("java.vendor"));
        setJavaVersion(System.getProperty("java.version"));
        setOsName(System.getProperty("os.name"));
        setOsArch(System.getProperty("os.arch"));
        setOsVersion(System.getProperty("os.version"));

        return this;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = ErrorReport.trimField(buildNumber, 20);
    }

    public String getJavaVendor() {
        return javaVendor;
    }

    public void setJavaVendor(String javaVendor) {
        this.javaVendor = ErrorReport.trimField(javaVendor, 40);
    }

    public String getJavaVersion() {
        return javaVersion;
    }

    public void setJavaVersion(String javaVersion) {
        this.javaVersion = ErrorReport.trimField(javaVersion, 20);
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = ErrorReport.trimField(osName, 40);
    }

    public String getOsArch() {
        return osArch;
    }

    public void setOsArch(String osArch) {
        this.osArch = ErrorReport.trimField(osArch, 20);
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = ErrorReport.trimField(osVersion, 20);
    }

    public byte[] getData() {
        return data;
    }

}
