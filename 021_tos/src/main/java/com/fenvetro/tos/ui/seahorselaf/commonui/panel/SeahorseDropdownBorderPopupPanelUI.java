/*
 * Styles a popup panel that is tied to an invoker component, using the popup menu's border colors
 * and item size scheme so it looks like a popup menu. Before each paint it aims any
 * DropDownDrawerBorder inside the panel's border at the invoker's current position. Everything
 * else, including shadow handling, comes from SeahorseShadowBorderPanelUI.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.panel;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseBorders;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.DropDownDrawerBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.SeahorseMenuDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.DropdownBorderPopupPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.util.ControlsUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;

public class SeahorseDropdownBorderPopupPanelUI extends SeahorseShadowBorderPanelUI {

    public SeahorseDropdownBorderPopupPanelUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    /**
     * The point of interest is refreshed on every paint, so the drawer border follows the invoker
     * if it moves between paints.
     */
    @Override
    public void update(Graphics g, JComponent c) {
        setBorderPointOfInterest(c);
        super.update(g, c);
    }

    /**
     * The component must be a DropdownBorderPopupPanel, or the cast fails. If the border contains
     * no DropDownDrawerBorder, nothing changes. The resolved point is passed as an absolute
     * position.
     */
    private static void setBorderPointOfInterest(JComponent c) {
        Component invoker = ((DropdownBorderPopupPanel) c).getInvoker();
        DropDownDrawerBorder ddBorder = ControlsUtil.findDropDownDrawerBorder(c.getBorder());
        if (ddBorder != null) {
            ddBorder.setPointOfInterest(
                invoker,
                PointOfInterestResolver.resolve(invoker),
                DropDownDrawerBorder.PointOfInterestType.ABSOLUTE
            );
        }
    }

    /**
     * Ignores the component's own schemes and always builds the popup menu border from this look
     * and feel's palette and popup menu item sizes.
     */
    @Override
    protected void updateBorder(JComponent component) {
        PopupColorScheme popupColorScheme = laf.getColorScheme().getPopupMenuColorScheme();
        SeahorseUIUtil.installBorder(
            component,
            SeahorseBorders.createPopupBorder(
                laf.getFontSizeResolver(),
                popupColorScheme,
                LAFUtil.resolve(laf, SeahorseMenuDefaults.POPUP_MENU_ITEM_SIZE_SCHEME_GETTER)
            )
        );
    }

}
