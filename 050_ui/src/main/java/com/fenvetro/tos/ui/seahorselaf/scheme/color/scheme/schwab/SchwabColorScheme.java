/*
 * Declares the set of color schemes a themed UI can ask for: panels, labels, text inputs, combo
 * boxes, menus, buttons, balloon tips, check boxes and progress bars. Each comes with its plain,
 * error, extra, secondary or green variants. Implementations return finished scheme objects, so
 * callers only pick the getter for the component and state they draw. Buttons are the one group
 * chosen by an argument rather than by separate getters.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ProgressBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;

import java.awt.Color;

public interface SchwabColorScheme {

    /**
     * Keys for getButtonColorScheme: three primary colors, a secondary and an icon style, plus
     * toggle forms of the blue, green and secondary buttons but not of the brown one.
     */
    enum Button {
        PRIMARY_BLUE,
        PRIMARY_BROWN,
        PRIMARY_GREEN,
        SECONDARY,
        ICON,
        PRIMARY_BLUE_TOGGLE,
        PRIMARY_GREEN_TOGGLE,
        SECONDARY_TOGGLE
    }

    ComponentColorScheme getPanelColorScheme();

    ComponentColorScheme getErrorPanelColorScheme();

    ComponentColorScheme getPanelFooterColorScheme();

    ComponentColorScheme getPanelExtraColorScheme();

    /**
     * Returns a bare Color instead of a scheme, unlike every other panel getter.
     */
    Color getPanelBorderColor();

    ComponentColorScheme getLabelColorScheme();

    ComponentColorScheme getLabelSecondaryColorScheme();

    ComponentColorScheme getLabelDisabledColorScheme();

    ComponentColorScheme getLabelErrorColorScheme();

    ComponentColorScheme getLabelLinkColorScheme();

    ComponentColorScheme getLabelIconWarnColorScheme();

    TextInputColorScheme getTextInputColorScheme();

    TextInputColorScheme getTextInputErrorColorScheme();

    TextInputColorScheme getTextInputExtraColorScheme();

    ComboBoxColorScheme getComboBoxColorScheme();

    ComboBoxColorScheme getComboBoxErrorColorScheme();

    ComboBoxColorScheme getComboBoxExtraColorScheme();

    ComponentColorScheme getComboBoxRendererColorScheme();

    ComponentColorScheme getComboBoxSelectedRendererColorScheme();

    /**
     * Only the selected renderer has a green form; the plain combo box renderer does not.
     */
    ComponentColorScheme getGreenComboBoxSelectedRendererColorScheme();

    PopupColorScheme getPopupColorScheme();

    MenuItemColorScheme getMenuItemColorScheme();

    MenuItemColorScheme getGreenMenuItemColorScheme();

    ButtonColorScheme getButtonColorScheme(Button button);

    ComponentColorScheme getToggleButtonsSeparatorColorScheme();

    BalloonTipColorScheme getInfoBalloonTipColorScheme();

    BalloonTipColorScheme getErrorBalloonTipColorScheme();

    RadioButtonColorScheme getCheckBoxColorScheme();

    RadioButtonColorScheme getGreenCheckBoxColorScheme();

    ProgressBarColorScheme getProgressBarColorScheme();

    ProgressBarColorScheme getGreenProgressBarColorScheme();

}
