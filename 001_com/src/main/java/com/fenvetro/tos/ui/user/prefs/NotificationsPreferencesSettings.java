/*
 * Declares what a notification preferences view can ask for: enrollment per UserNotificationType,
 * optionally against a given UserNotificationConfig, a working strategy check against an owner
 * component, a per-type warning, and a popup for a label.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.data.notifications.UserNotificationType;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

public interface NotificationsPreferencesSettings {
    boolean hasWorkingRollingStrategy();

    boolean isEnrolled(UserNotificationType type);

    boolean isEnrolled(UserNotificationConfig config, UserNotificationType type);

    void checkForWorkingStrategy(JComponent owner);

    void showNotificationWarningForHKUser(UserNotificationType type);

    void showPopup(MouseEvent e, JLabel jLabel);
}
