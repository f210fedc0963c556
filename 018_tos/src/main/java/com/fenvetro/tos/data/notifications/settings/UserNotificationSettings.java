/*
 * Defines the contract for notification settings and the shared Y/N encoding used by both
 * serialization and parsing.
 */
package com.fenvetro.tos.data.notifications.settings;

public interface UserNotificationSettings {

    String TRUE = "Y";
    String FALSE = "N";
    String FORMATS_DELIMITER = "|";
    String VERSION = "0";


    String format();

    boolean isEnabled();

    boolean isSendEmail();

    boolean isSendSms(boolean marketHours);

    boolean isSendPush();

    static String booleanToString(boolean value) {
        return value ? TRUE : FALSE;
    }

    static boolean booleanValue(char c) {
        // The comparison ignores case, so 'y' also counts as true. Any other character gives
        // false.
        return TRUE.equalsIgnoreCase(String.valueOf(c));
    }
}
