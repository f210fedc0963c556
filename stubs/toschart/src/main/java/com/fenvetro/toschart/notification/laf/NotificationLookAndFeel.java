// Stand-in for the chart engine (com.fenvetro.toschart): the look of the chart's notifications.
package com.fenvetro.toschart.notification.laf;

import java.awt.Color;

import javax.swing.Icon;

public interface NotificationLookAndFeel {
    Icon getNotificationIcon();

    Icon getNotificationOnHoverIcon();

    Color getNotificationForeground();
}
