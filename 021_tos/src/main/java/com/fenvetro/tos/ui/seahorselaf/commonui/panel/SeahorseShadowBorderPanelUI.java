/*
 * Draws a panel with a linear drop-shadow border taken from the popup menu schemes instead of the
 * panel's own border. Painting is clipped to the area inside the border insets, so the background
 * stays off the shadow. The clip is restored afterward. Color changes update only colors, since
 * the shadow border ignores the panel color scheme. Size changes and installation rebuild the
 * shadow border through updateBorder.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.panel;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.LinearShadowBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.SeahorseMenuDefaults;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Shape;

import javax.swing.JComponent;

public class SeahorseShadowBorderPanelUI extends SeahorsePanelUI {

    public SeahorseShadowBorderPanelUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // Keep the background from painting over the shadow border
        Shape oldClip = g.getClip();
        // The old clip is restored after super.update so later painting, such as the border, is
        // not limited to the inner area.
        setClipInsideComponentInsets(g, c);
        super.update(g, c);
        g.setClip(oldClip);
    }

    private static void setClipInsideComponentInsets(Graphics g, JComponent c) {
        Insets insets = c.getInsets();
        // Example: a 100 by 50 panel with insets of 4 on every side gets the clip rectangle (4, 4,
        // 92, 42).
        g.setClip(insets.left,
            insets.top,
            c.getWidth() - insets.left - insets.right,
            c.getHeight() - insets.top - insets.bottom);
    }

    @Override
    protected void applyColorScheme(JComponent component) {
        // The inherited version would also rebuild the border, which here does not depend on the
        // color scheme.
        updateColors(component);
    }

    @Override
    protected void updateBorder(JComponent component) {
        // Shadow color and opacity come from the popup menu color scheme and thickness from the
        // popup menu item size scheme, so a CustomPanel's getters do not affect this border.
        PopupColorScheme popupColorScheme = laf.getColorScheme().getPopupMenuColorScheme();
        PopupMenuSizeScheme popupMenuSizeScheme =
            LAFUtil.resolve(laf, SeahorseMenuDefaults.POPUP_MENU_ITEM_SIZE_SCHEME_GETTER);

        SeahorseUIUtil.installBorder(
            component,
            new LinearShadowBorder(
                laf.getFontSizeResolver(),
                popupColorScheme.getShadowColor(),
                popupColorScheme.getInitialOpacity(),
                popupMenuSizeScheme.getShadowThickness(),
                0.0f));

    }
}
