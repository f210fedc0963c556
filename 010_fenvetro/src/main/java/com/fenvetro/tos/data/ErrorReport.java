/*
 * Data record of one error report from a client: type, user, address, build, runtime and OS
 * details, screen, error class, locations, message and an optional byte attachment. Each string
 * setter cuts its value to a fixed maximum length with trimField before storing it, so the getters
 * never return longer text. The devex location is stored only when it lies inside the
 * com.fenvetro. package tree. The user key starts as UserKey.UNDEFINED and cannot be set to null.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.Date;

/**
 * ErrorReport aggregates error information into a data record.
 */

public class ErrorReport implements Serializable {
    private static final long serialVersionUID = -544026371345656753L;

    /**
     * Maximum lengths, in characters, applied by trimField; the protected ones can also be used by
     * subclasses.
     */
    private static final int MAX_TYPE_LENGTH = 20;
    private static final int MAX_ADDRESS_LENGTH = 20;
    private static final int MAX_SCREEN_LENGTH = 20;
    protected static final int MAX_OS_VERSION_LENGTH = 20;
    protected static final int MAX_OS_ARCH_LENGTH = 20;
    protected static final int MAX_JAVA_VERSION_LENGTH = 20;
    protected static final int MAX_BUILD_NUMBER_LENGTH = 20;
    protected static final int MAX_OS_NAME_LENGTH = 40;
    protected static final int MAX_JAVA_VENDOR_LENGTH = 40;
    private static final int MAX_ERROR_CLASS_LENGTH = 80;
    private static final int MAX_LOCATION_LENGTH = 150;
    private static final int MAX_MESSAGE_LENGTH = 2000;
    private static final int MAX_APP_NAME_LENGTH = 20;

    /**
     * Type values used for reports; setType does not check against them, so any text up to 20
     * characters is kept.
     */
    public static final String TYPE_CRASH = "CRASH";
    public static final String TYPE_ERROR = "ERROR";
    public static final String TYPE_FREEZE = "FREEZE";
    public static final String TYPE_USER = "USER";
    public static final String TYPE_REQUEST = "REQUEST";

    /**
     * The trailing dot limits matches to that package tree, so "com.fenvetroX" does not count.
     */
    private static final String FENVETRO_PACKAGE_NAME = "com.fenvetro.";
    
    private int reportId;
    private long reportTime;
    private String type;
    /**
     * Starts as UNDEFINED rather than null, and setUserKey rejects null, so getUserKey does not
     * return null.
     */
    private UserKey userKey = UserKey.UNDEFINED;
    private String address;
    private String buildNumber;
    private String appName;
    private String javaVendor;
    private String javaVersion;
    private String osName;
    private String osArch;
    private String osVersion;
    private String screen;
    private String errorClass;
    private String location;
    private String devexLocation;
    private String message;
    private byte[] attachment;

    /**
     * All fields start as null or zero except userKey.
     */
    public ErrorReport() {}

    /**
     * ErrorReport returns a report id in database or zero if not defined.
     * @return Report id in the error report database.
     */
    public int getReportId() {
        return reportId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public long getReportTime() {
        return reportTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        // Example: a 25-character type keeps its first 20 characters; null stays null.
        this.type = trimField(type, MAX_TYPE_LENGTH);
    }

    public UserKey getUserKey() {
        return userKey;
    }

    public void setUserKey(UserKey userKey) {
        // Throws explicitly, so a null key never replaces the UNDEFINED default.
        if (userKey == null)
            throw new NullPointerException();
        // Stored through UserKey.toUserKey, as ChangeAuthenticationMethodRequest also does.
        this.userKey = UserKey.toUserKey(userKey);
    }

    /**
     * ErrorReport returns client address in the xxx.xxx.xxx.xxx form.
     * @return Error client IP address in human readable form.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        // The 20-character limit covers the dotted four-part form described above, which is at
        // most 15 characters.
        this.address = trimField(address, MAX_ADDRESS_LENGTH);
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = trimField(buildNumber, MAX_BUILD_NUMBER_LENGTH);
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = trimField(appName, MAX_APP_NAME_LENGTH);
    }

    public String getJavaVendor() {
        return javaVendor;
    }

    public void setJavaVendor(String javaVendor) {
        this.javaVendor = trimField(javaVendor, MAX_JAVA_VENDOR_LENGTH);
    }

    public String getJavaVersion() {
        return javaVersion;
    }

    public void setJavaVersion(String javaVersion) {
        this.javaVersion = trimField(javaVersion, MAX_JAVA_VERSION_LENGTH);
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = trimField(osName, MAX_OS_NAME_LENGTH);
    }

    public String getOsArch() {
        return osArch;
    }

    public void setOsArch(String osArch) {
        this.osArch = trimField(osArch, MAX_OS_ARCH_LENGTH);
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = trimField(osVersion, MAX_OS_VERSION_LENGTH);
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = trimField(screen, MAX_SCREEN_LENGTH);
    }

    public String getErrorClass() {
        return errorClass;
    }

    public void setErrorClass(String errorClass) {
        this.errorClass = trimField(errorClass, MAX_ERROR_CLASS_LENGTH);
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = trimField(location, MAX_LOCATION_LENGTH);
    }

    public String getDevexLocation() {
        return devexLocation;
    }

    public void setDevexLocation(String devexLocation) {
        // A value outside the com.fenvetro. tree is ignored and the previous value stays, even
        // if that is null.
        if (isDevexLocation(devexLocation)) {
            // Shares the 150-character limit used for location.
            this.devexLocation = trimField(devexLocation, MAX_LOCATION_LENGTH);
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        // Messages are cut at 2000 characters, so longer ones lose their tail.
        this.message = trimField(message, MAX_MESSAGE_LENGTH);
    }

    public byte[] getAttachment() {
        return attachment;
    }

    public void setAttachment(byte[] attachment) {
        // The array is kept by reference: later changes by the caller show up in the report, and
        // getAttachment hands out the same array.
        this.attachment = attachment;
    }

    protected static String trimField(String field, int fieldMaxLength) {
        // Keeps the first fieldMaxLength characters; shorter values and null pass through
        // unchanged. Example: "abcdef" with a limit of 4 becomes "abcd".
        return field != null ? (field.length() > fieldMaxLength ? field.substring(0, fieldMaxLength) : field) : null;
    }

    public static boolean isDevexLocation(String location) {
        // Needs a non-null value that starts with the package prefix: "com.fenvetro.tos.X" passes,
        // while "java.lang.X" does not.
        return location != null && location.startsWith(FENVETRO_PACKAGE_NAME);
    }

    public String toString() {
        // The attachment is left out. reportTime goes through Date, so an unset time of 0 prints
        // as the start of the epoch in the default time zone.
        return "ErrorReport(reportId= " + reportId +
                ", reportTime = " + new Date(reportTime) +
                ", type = " + type +
                ", user = " + userKey +
                ", address = " + address +
                ", buildNumber = " + buildNumber +
                ", appName = " + appName +
                ", javaVendor = " + javaVendor +
                ", javaVersion = " + javaVersion +
                ", osName = " + osName +
                ", osArch = " + osArch +
                ", osVersion = " + osVersion +
                ", screen = " + screen +
                ", errorClass = " + errorClass +
                ", location = " + location +
                ", devexLocation = " + devexLocation +
                ", message = " + message + ")";
    }
}
