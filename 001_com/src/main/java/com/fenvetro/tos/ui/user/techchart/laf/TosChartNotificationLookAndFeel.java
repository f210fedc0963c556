/*
 * Supplies the chart notification icons and text color. Both icons are exclamation indicators from
 * TosIconFactory passed through initIcon, and the foreground is the help-balloon content color.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.toschart.notification.laf.NotificationLookAndFeel;

import java.awt.Color;

import javax.swing.Icon;

public class TosChartNotificationLookAndFeel extends TosChartIconLookAndFeel implements NotificationLookAndFeel {
    private final Color foregroundColor;

    public TosChartNotificationLookAndFeel(SeahorseLookAndFeel laf) {
        super(laf);
        // Captured once at construction; getNotificationForeground returns this stored value
        // rather than asking the look and feel again.
        foregroundColor = laf.getColorScheme().getHelpBalloonColorScheme().getContentForeground();
    }

    @Override
    public Icon getNotificationIcon() {
        return initIcon(TosIconFactory.createExclamationIndicatorIcon());
    }

    @Override
    public Icon getNotificationOnHoverIcon() {
        // Makes the same factory call as getNotificationIcon, so the hover and normal icons are
        // alike. Each call goes through the factory and initIcon again.
        return initIcon(TosIconFactory.createExclamationIndicatorIcon());
    }

    @Override
    public Color getNotificationForeground() {
        return foregroundColor;
    }
}
