/*
 * A mutable builder that gathers five notification flags and then turns them into an immutable
 * AbstractSettings. parseChat decides how the flags are filled. A null configuration gets the chat
 * defaults. Otherwise the string is parsed in the layout that format() writes: leading version
 * digits, then one Y/N character per flag. Setters can adjust flags before build() is called.
 */
package com.fenvetro.tos.data.notifications.settings;

import com.fenvetro.tos.data.notifications.UserNotificationType;

import org.jetbrains.annotations.NotNull;

public class SimpleUserNotificationSettingsBuilder {
    private boolean enabled;
    private boolean sendEmail;
    private boolean sendPush;
    private boolean sendSmsMarketHours;
    private boolean sendSmsAfterMarketHours;

    public static SimpleUserNotificationSettingsBuilder parseChat(UserNotificationType userNotificationType, String configuration) {
        SimpleUserNotificationSettingsBuilder simple = new SimpleUserNotificationSettingsBuilder();
        if (configuration == null) {
            simple.setDefaultChatMessageEventSettings();
        } else {
            simple.parseBasicSettings(configuration);
        }
        return simple;
    }

    /*package-private*/
    void parseBasicSettings(@NotNull String s) {
        // Strings shorter than four characters are rejected with IllegalArgumentException before
        // any character is read.
        if (s.length() < 4) {
            throw new IllegalArgumentException("Value string is of wrong format");
        }
        String version = readVersion(s);
        // Only strings whose leading digits equal VERSION are accepted, so a string with another
        // version prefix is rejected instead of being read with the wrong layout.
        if (!UserNotificationSettings.VERSION.equals(version)) {
            throw new IllegalArgumentException(
                String.format("Incompatible UserNotificationSettings version: was %s expected %s",
                    version, UserNotificationSettings.VERSION)
            );
        }
        // Flags start right after the version digits. For "0YNYNY", the version is "0", i starts
        // at 1, and the characters Y, N, Y, N fill the first four flags.
        int i = version.length();
        setEnabled(UserNotificationSettings.booleanValue(s.charAt(i++)));
        setSendEmail(UserNotificationSettings.booleanValue(s.charAt(i++)));
        setSendSmsMarketHours(UserNotificationSettings.booleanValue(s.charAt(i++)));
        setSendSmsAfterMarketHours(UserNotificationSettings.booleanValue(s.charAt(i++)));
        // The push character is optional. A string such as "0YYNN" ends before it, so push stays
        // false.
        setSendPush(i < s.length() && UserNotificationSettings.booleanValue(s.charAt(i)));
    }

    /*package-private*/
    void setDefaultChatMessageEventSettings() {
        // The chat defaults turn notifications on with push only, and email and both SMS flags are
        // off.
        setEnabled(true);
        setSendEmail(false);
        setSendSmsMarketHours(false);
        setSendSmsAfterMarketHours(false);
        setSendPush(true);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSendPush() {
        return sendPush;
    }

    public void setSendPush(boolean sendPush) {
        this.sendPush = sendPush;
    }

    public boolean isSendEmail() {
        return sendEmail;
    }

    public void setSendEmail(boolean sendEmail) {
        this.sendEmail = sendEmail;
    }

    public boolean isSendSmsMarketHours() {
        return sendSmsMarketHours;
    }

    public void setSendSmsMarketHours(boolean sendSmsMarketHours) {
        this.sendSmsMarketHours = sendSmsMarketHours;
    }

    public boolean isSendSmsAfterMarketHours() {
        return sendSmsAfterMarketHours;
    }

    public void setSendSmsAfterMarketHours(boolean sendSmsAfterMarketHours) {
        this.sendSmsAfterMarketHours = sendSmsAfterMarketHours;
    }

    public UserNotificationSettings build() {
        // Takes a snapshot of the current flags. Setter calls made later do not change settings
        // that were already built.
        return new AbstractSettings(isEnabled(), isSendEmail(), isSendSmsMarketHours(), isSendSmsAfterMarketHours(), isSendPush());
    }

    /**
     * Returns the run of leading digits, for example "0" from "0YNYNY". If the string starts with
     * a non-digit, it returns "", which then fails the version check.
     */
    private static String readVersion(String s) {
        int i = 0;
        while (Character.isDigit(s.charAt(i))) {
            i++;
        }
        return s.substring(0, i);
    }
}
