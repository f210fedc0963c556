package com.fenvetro.tos.ui.user.controls.filter;

import javax.swing.MenuSelectionManager;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

/**
 * Helper implementation of {@link javax.swing.plaf.CheckBoxMenuItemUI} for {@link javax.swing.JCheckBoxMenuItem}.
 * Needed to prevent closing menu while {@link javax.swing.JCheckBoxMenuItem} clicked by mouse.
 */
public class StayOpenCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI {

    @Override
    protected void doClick(MenuSelectionManager msm) {
        // Clicks the item directly instead of going through the selection manager, which keeps the
        // popup open after toggling.
        menuItem.doClick(0);
    }
}
