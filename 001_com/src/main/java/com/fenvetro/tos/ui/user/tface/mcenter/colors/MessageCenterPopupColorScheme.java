/*
 * Component color scheme for message-center popups, adding colors for the icon and the account
 * label.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public interface MessageCenterPopupColorScheme extends ComponentColorScheme {
    Color getIconColor();

    Color getAccountForeground();
}
