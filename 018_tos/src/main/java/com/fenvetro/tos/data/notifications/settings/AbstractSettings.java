/*
 * An immutable set of five notification flags that answers the interface queries and serializes
 * itself. isSendSms picks one of the two SMS flags from its argument. For example, with the
 * market-hours flag true and the after-hours flag false, isSendSms(true) is true and
 * isSendSms(false) is false. format writes VERSION followed by one Y/N character per flag.
 */
package com.fenvetro.tos.data.notifications.settings;

public class AbstractSettings implements UserNotificationSettings {
    private final boolean enabled;
    private final boolean sendEmail;
    private final boolean sendSmsMarketHours;
    private final boolean sendSmsAfterMarketHours;
    private final boolean sendPush;

    public AbstractSettings(boolean enabled, boolean sendEmail, boolean sendSmsMarketHours, boolean sendSmsAfterMarketHours, boolean sendPush) {
        this.enabled = enabled;
        this.sendEmail = sendEmail;
        this.sendSmsMarketHours = sendSmsMarketHours;
        this.sendSmsAfterMarketHours = sendSmsAfterMarketHours;
        this.sendPush = sendPush;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isSendEmail() {
        return sendEmail;
    }

    @Override
    public boolean isSendSms(boolean marketHours) {
        return (marketHours && sendSmsMarketHours) || (!marketHours && sendSmsAfterMarketHours);
    }

    @Override
    public boolean isSendPush() {
        return sendPush;
    }

    @Override
    public String format() {
        // The flag order (enabled, email, SMS market hours, SMS after hours, push) must match the
        // order parseBasicSettings reads. For example, true, false, true, false, true gives
        // "0YNYNY".
        return VERSION +
            UserNotificationSettings.booleanToString(enabled) +
            UserNotificationSettings.booleanToString(sendEmail) +
            UserNotificationSettings.booleanToString(sendSmsMarketHours) +
            UserNotificationSettings.booleanToString(sendSmsAfterMarketHours) +
            UserNotificationSettings.booleanToString(sendPush);
    }
}
