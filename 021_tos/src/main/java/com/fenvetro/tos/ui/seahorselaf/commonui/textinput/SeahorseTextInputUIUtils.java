/*
 * Factory for the small icon-only buttons placed inside text inputs: no border, the default
 * cursor, not focusable, and a fixed color scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.textinput;

import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;

import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.Icon;

public class SeahorseTextInputUIUtils {
    private SeahorseTextInputUIUtils(){}

    public static IconButton createIconButton(Icon icon, ButtonColorScheme colorScheme) {
        IconButton button = new IconButton(icon);

        button.setBorder(BorderFactory.createEmptyBorder());

        button.setCursor(Cursor.getDefaultCursor());
        // Not focusable, so clicking the icon leaves keyboard focus in the text input.
        button.setFocusable(false);

        button.setColorSchemeGetter(new FixedResourceGetter<>(colorScheme));
        return button;
    }
}
