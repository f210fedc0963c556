/*
 * Checks that notification settings round-trip through a user config. Alert settings built with
 * the builder are formatted into the config's map and read back by createSettings with the same
 * flags and columns. A config with no entry for a type yields the values expected by default for
 * order fills.
 */
package com.fenvetro.tos.data.notifications.settings;

import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.data.notifications.UserNotificationType;
import com.fenvetro.tos.enums.AlertField;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UserNotificationSettingsBuilderTest {
    @Test
    void savedAlertSettingsReadBackFromTheConfig() {
        // build returns the settings for the alerts type as OrderSettings, which the cast relies
        // on, and format() gives the string that the config map stores for that type.
        OrderSettings saved = (OrderSettings) new UserNotificationSettingsBuilder()
            .setEnabled(true).setSendEmail(false).setSendSmsMarketHours(true).setSendSmsAfterMarketHours(false)
            .setSendPush(true).setFields(List.of(AlertField.MARK, AlertField.IMPL_VOL))
            .build(UserNotificationType.ALERTS);
        // The map holds only the alerts entry, keyed by type, whose value is the formatted string
        // from above.
        UserNotificationConfig config = new UserNotificationConfig(1, Map.of(UserNotificationType.ALERTS, saved.format()));

        OrderSettings read = UserNotificationSettingsBuilder.createSettings(UserNotificationType.ALERTS, config);

        assertFalse(read.isSendEmail());
        // isSendSms takes a market-hours flag: true reads the market-hours setting saved as true,
        // and false reads the after-hours setting saved as false.
        assertTrue(read.isSendSms(true));
        assertFalse(read.isSendSms(false));
        assertTrue(read.isSendPush());
        assertEquals(List.of(AlertField.MARK, AlertField.IMPL_VOL), read.getColumns());
    }

    @Test
    void missingConfigGivesTheTypeDefaults() {
        // An empty map, so no type has saved settings.
        UserNotificationConfig config = new UserNotificationConfig(1, Map.of());

        OrderSettings read = UserNotificationSettingsBuilder.createSettings(UserNotificationType.ORDER_FILLS, config);

        assertTrue(read.isEnabled());
        assertTrue(read.isSendEmail());
        assertFalse(read.isSendSms(true));
        // Order fills default to the same two columns the alerts test saves, in the same order.
        assertEquals(List.of(AlertField.MARK, AlertField.IMPL_VOL), read.getColumns());
    }
}
