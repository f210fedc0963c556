/*
 * Base for icon-only window control buttons: it binds an Action, sets the accessible name and a
 * cached font icon, and keeps the button out of focus.
 */
package com.fenvetro.tos.ui.user.plaf.topbar;

import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import javax.swing.Action;

public abstract class AbstractWindowControlButton extends IconButton {
    protected AbstractWindowControlButton(Action action, IconFontCharacter iconCharacter, String accessibleName) {
        // Set before setAction so the action's name never shows as button text.
        setHideActionText(true);
        setAction(action);
        getAccessibleContext().setAccessibleName(accessibleName);
        setIcon(SeahorseIconsCache.getIcon(iconCharacter));
        setFocusable(false);
        setFocusPainted(false);
    }
}
