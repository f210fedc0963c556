/*
 * Declares the size schemes a controls theme must supply: panels, labels, text inputs, combo boxes
 * and their parts, popup menus, menu items, balloon tips, buttons, check boxes and progress bars.
 * Several controls come in an "extra" variant next to their normal one. Buttons are looked up by
 * the nested Button kind instead of through one getter per kind.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.BalloonTipMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.CheckBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ComboBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ProgressBarSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;

public interface SchwabControlsSizeScheme {

    /**
     * These are the button kinds that getButtonSizeScheme(Button) selects between.
     */
    enum Button {REGULAR, ICON, TOGGLE}

    PanelSizeScheme getErrorPanelSizeScheme();

    PanelSizeScheme getExtraPanelSizeScheme();

    LabelSizeScheme getLabelSizeScheme();

    TextInputSizeScheme getTextInputSizeScheme();

    TextInputSizeScheme getTextInputExtraSizeScheme();

    ComboBoxSizeScheme getComboBoxSizeScheme();

    /**
     * These are the insets inside a combo box's border. They are kept apart from the combo box
     * scheme itself.
     */
    InsetsSizeScheme getComboBoxInsideBorderInsets();

    LabelSizeScheme getComboBoxCurrentItemSizeScheme();

    LabelSizeScheme getComboBoxRendererSizeScheme();

    PopupMenuSizeScheme getPopupMenuSizeScheme();

    MenuItemSizeScheme getMenuItemSizeScheme();

    ComboBoxSizeScheme getComboBoxExtraSizeScheme();

    ButtonSizeScheme getComboBoxExtraButtonSizeScheme();

    InsetsSizeScheme getComboBoxExtraInsideBorderInsets();

    LabelSizeScheme getComboBoxExtraCurrentItemSizeScheme();

    LabelSizeScheme getComboBoxExtraRendererSizeScheme();

    MenuItemSizeScheme getMenuItemExtraSizeScheme();

    BalloonTipMenuSizeScheme getBalloonTipSizeScheme();

    /**
     * This is a shortcut for the REGULAR kind, so implementations only need to supply the keyed
     * lookup.
     */
    default ButtonSizeScheme getButtonSizeScheme() {
        return getButtonSizeScheme(Button.REGULAR);
    }

    /**
     * The kind chooses which button scheme is returned. Calls that pass no kind use REGULAR.
     */
    ButtonSizeScheme getButtonSizeScheme(Button buttonType);

    CheckBoxSizeScheme getCheckBoxSizeScheme();

    ProgressBarSizeScheme getProgressBarSizeScheme();
}
