/*
 * Decides whether sounds should play for alerts and for order fills in one context. Each check
 * needs two switches to be on: the notification settings built for that notification type from the
 * context's notification config, and a boolean user property read from the context's user
 * properties. When the context holds no notification config, every check answers false.
 */
package com.fenvetro.tos.ui.user.centrals.interaction;

import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.data.notifications.UserNotificationType;
import com.fenvetro.tos.data.notifications.settings.UserNotificationSettings;
import com.fenvetro.tos.data.notifications.settings.UserNotificationSettingsBuilder;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserNotificationProperties;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

public class NotificationSoundUtil {

    private NotificationSoundUtil() {
    }

    public static boolean isAlertSoundEnabled(ContextDescriptor cd) {
        return isSoundEnabled(cd, UserNotificationType.ALERTS, TradingUserProperty.ALERT_SOUND);
    }

    /**
     * Delegates to the regular check, which reads the ORDER_FILLS notification settings and the
     * ORDER_FILLS_NOTIFICATION property.
     */
    public static boolean isOrderFillsSoundEnabled(ContextDescriptor cd) {
        return isRegularOrderFillsSoundEnabled(cd);
    }

    private static boolean isRegularOrderFillsSoundEnabled(ContextDescriptor cd) {
        return isSoundEnabled(cd, UserNotificationType.ORDER_FILLS, UserProperty.ORDER_FILLS_NOTIFICATION);
    }

    private static boolean isSoundEnabled(ContextDescriptor cd,
                                          UserNotificationType notificationType,
                                          AbstractProperty.Bool alertProperty)
    {
        // UserNotificationConfig should be loaded before the sound play is invoked
        UserNotificationConfig notificationConfig = UserNotificationProperties.KEY.getValue(cd);
        // A missing config turns sound off rather than defaulting to on.
        if (notificationConfig == null)
            return false;
        UserNotificationSettings settings = UserNotificationSettingsBuilder.createSettings(notificationType, notificationConfig);
        // Because && short-circuits, the user property is read only when the notification settings
        // report enabled.
        return settings.isEnabled() && alertProperty.getValue(UserProperties.KEY.getAll(cd));
    }
}
