/*
 * Classifies the notification setup for rolling-strategy events and builds the matching status
 * text. NO_NOTIFY_METHODS and NO_VERIFIED_METHODS carry fixed texts made once, when the constants
 * are created. NOTIFY_METHOD_AVAILABLE has no fixed text; its sentence is built on each call from
 * the chosen methods and events.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.data.notifications.settings.UserNotificationSettings;
import com.fenvetro.tos.enums.RollingStrategyEvent;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.controls.selections.SelectedText;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.Set;

enum NotificationType {
    NO_NOTIFY_METHODS {
        @Override
        protected SelectedText createText() {
            SelectedText.Builder builder = SelectedText.createBuilder();
            builder.addText(Messages.NOTIFICATIONS_NOT_SET);
            return builder.createSelectedText();
        }
    },
    NOTIFY_METHOD_AVAILABLE,
    NO_VERIFIED_METHODS {
        @Override
        protected SelectedText createText() {
            SelectedText.Builder builder = SelectedText.createBuilder();
            builder.addText(Messages.NO_VERIFIED_EMAIL);
            return builder.createSelectedText();
        }
    };

    // Holder for texts needed while the constants are constructed, before the enum's own statics are set
    private static final class Messages {
        static final String NOTIFICATIONS_NOT_SET = LocalizerHook.getString_u(
                "userbase.ccroller.NotificationType.NotificationsNotSet", "You have not set up notifications.");
        static final String NO_VERIFIED_EMAIL = LocalizerHook.getString_u(
            "userbase.ccroller.NotificationType.NoVerifiedEmail",
            "You have no verified e-mail/SMS number set up for notifications! "
                + "Add/verify"
                + "this information in the application settings menu.");
    }

    private static final String NOTIFICATION_WILL_BE_SENT = LocalizerHook.getString_u(
            "userbase.ccroller.NotificationType.NotificationWillBeSent", "Notification will be sent by");
    private static final String BUT_HAVE_NOT_CHOSEN = LocalizerHook.getString_u(
            "userbase.ccroller.NotificationType.ButHaveNotChosen", ", but have not chosen events to be notified about");
    private static final String WHEN_LABEL = LocalizerHook.getString_u("userbase.ccroller.NotificationType.When", "when");
    private static final String AND_LABEL = LocalizerHook.getString_u("userbase.ccroller.NotificationType.And", " &");
    private static final String OR_LABEL = LocalizerHook.getString_u("userbase.ccroller.NotificationType.Or", "or");
    /**
     * Filled per constant at construction; it is non-null only for the two constants that override
     * createText.
     */
    private final SelectedText text = createText();

    protected SelectedText createText() {
        return null;
    }

    public static NotificationType getNotificationType(UserNotificationSettings settings, UserNotificationConfig userConfig) {
        // This check comes first, so with no confirmed e-mail, no confirmed phone and no device,
        // the result is NO_VERIFIED_METHODS even when the settings are enabled.
        if (!userConfig.isAnyEmailConfirmed() && !userConfig.isPhoneConfirmed() && !userConfig.isDeviceDefined()) {
            return NO_VERIFIED_METHODS;
        }

        // Otherwise the settings must be enabled and at least one chosen method must have a
        // matching contact; if not, the result is NO_NOTIFY_METHODS.
        if (settings.isEnabled() && ((settings.isSendEmail() && userConfig.isAnyEmailConfirmed()) ||
                (settings.isSendSms(true) && userConfig.isPhoneDefined()) ||
                (settings.isSendPush() && userConfig.isDeviceDefined()))) {
            return NOTIFY_METHOD_AVAILABLE;
        }

        return NO_NOTIFY_METHODS;
    }

    public static SelectedText getNotificationText(NotificationType type, Set<NotifyMethod> notifyMethods, Set<RollingStrategyEvent> events) {
        // Fixed texts win, so only NOTIFY_METHOD_AVAILABLE reaches the built sentence, and an
        // empty method set falls back to the not-set text.
        if (type.text != null) {
            return type.text;
        }

        if (CollectionUtils.isEmpty(notifyMethods)) {
            return NO_NOTIFY_METHODS.text;
        }

        SelectedText.Builder builder = SelectedText.createBuilder();
        builder.addText(NOTIFICATION_WILL_BE_SENT);

        StringBuilder buf = new StringBuilder();
        for (NotifyMethod notifyMethod: notifyMethods) {
            // Each method is followed by AND_LABEL, and the trailing one is cut off by its length;
            // SMS and EMAIL give " SMS & E-mail &", trimmed to " SMS & E-mail".
            buf.append(" ").append(notifyMethod.getText()).append(AND_LABEL);
        }

        builder.addSelectedText(buf.substring(0, buf.length() - AND_LABEL.length()));
        getNotifyText(builder, events);
        builder.addText(".");
        return builder.createSelectedText();
    }

    private static SelectedText.Builder getNotifyText(SelectedText.Builder builder, Set<RollingStrategyEvent> events) {
        if (CollectionUtils.isEmpty(events)) {
            builder.addText(BUT_HAVE_NOT_CHOSEN);
        } else {
            builder.addText(" " + WHEN_LABEL + " ");
            int i = 0;
            // Events after the first are joined with commas, except the last, which gets "or".
            // Three events read "when A, B or C", two read "when A or B", and one reads just "when
            // A".
            int last = events.size() - 1;
            for (RollingStrategyEvent event: events) {
                if (i != 0) {
                    builder.addText(i != last ? ", " : " " + OR_LABEL + " ");
                }
                i++;
                builder.addSelectedText(event.getText());
            }
        }
        return builder;
    }
}
