/*
 * Flattens a UserNotificationConfig into string key/value pairs whose keys all start with a
 * caller-given context prefix. It writes the contact fields and their confirmation flags first,
 * then one group of keys per UserNotificationType. Each group comes from settings that
 * UserNotificationSettingsBuilder derives from the config. The set of keys in a group depends on
 * the notification type.
 */
package com.fenvetro.tos.audit.serialization.impl;

import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.data.notifications.UserNotificationType;
import com.fenvetro.tos.data.notifications.settings.UserNotificationSettings;
import com.fenvetro.tos.data.notifications.settings.UserNotificationSettingsBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserNotificationConfigSerializer implements Serializer<UserNotificationConfig> {
    @Override
    public Map<String, String> serialize(String context, UserNotificationConfig entity) {
        // LinkedHashMap keeps insertion order, so the contact keys always come before the per-type
        // setting keys. For a context of "user", the first key is "user.email1".
        Map<String, String> result = new LinkedHashMap<>();
        result.put(context + ".email1", entity.getEmail1());
        result.put(context + ".email1_confirmed", String.valueOf(entity.isFirstEmailConfirmed()));
        result.put(context + ".email2", entity.getEmail2());
        result.put(context + ".email2_confirmed", String.valueOf(entity.isSecondEmailConfirmed()));
        result.put(context + ".phone", entity.getPhone());
        result.put(context + ".phone_confirmed", String.valueOf(entity.isPhoneConfirmed()));


        // Walks every enum constant, not just the types present in the config, so each type gets
        // its own group of keys.
        for (UserNotificationType type : UserNotificationType.values()) {
            UserNotificationSettings config = UserNotificationSettingsBuilder.createSettings(type, entity);

            String settingContext = context + "." + type;
            result.putAll(serializeNotificationSettings(settingContext, type, config));
        }

        return result;
    }

    /**
     * Builds the keys for one type under the prefix context + "." + type. Every type gets
     * "enabled" and "send_push"; the switch below adds email and SMS keys only for the listed
     * types.
     */
    private static Map<String, String> serializeNotificationSettings(String context, UserNotificationType type, UserNotificationSettings settings) {
        Map<String, String> result = new LinkedHashMap<>();

        result.put(context + ".enabled", String.valueOf(settings.isEnabled()));
        result.put(context + ".send_push", String.valueOf(settings.isSendPush()));

        // A type that matches no case, including any constant added later, falls through the
        // switch and gets only the two keys above.
        switch (type) {
            case SYSTEM_LOGIN:
            case ANNOUNCEMENT:
            case ROLLING_STRATEGY_EVENTS:
            case ACCOUNT_UPDATES:
            case OPTION_EXPIRATIONS:
                result.put(context + ".send_email", String.valueOf(settings.isSendEmail()));
                result.put(context + ".send_sms", String.valueOf(settings.isSendSms(true)));
                break;
            case ORDER_FILLS:
            case ALERTS:
                result.put(context + ".send_email", String.valueOf(settings.isSendEmail()));
                // Order fills and alerts split SMS into two flags: isSendSms(true) is written as
                // market hours and isSendSms(false) as after hours.
                result.put(context + ".send_sms_market_hours", String.valueOf(settings.isSendSms(true)));
                result.put(context + ".send_sms_after_hours", String.valueOf(settings.isSendSms(false)));
                break;
        }
        return result;
    }
}
