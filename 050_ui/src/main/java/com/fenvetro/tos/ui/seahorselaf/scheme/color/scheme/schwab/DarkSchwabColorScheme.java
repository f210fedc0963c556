/*
 * Gathers the dark-theme colour schemes for panels, labels, text inputs, menus, combo boxes,
 * buttons, balloon tips, check boxes and progress bars behind the interface it implements. The
 * constructor builds one helper per control family from a single palette. It also shares one dark
 * focus scheme among the helpers that take it. Every getter afterwards only forwards to a helper,
 * so all helpers are created up front and none lazily.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ProgressBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFocusColorScheme;

import java.awt.Color;

public class DarkSchwabColorScheme implements SchwabColorScheme {

    /**
     * Each helper field is final and set only in the constructor, so the getters below never
     * rebuild a helper.
     */
    private final DarkSchwabPanelColorScheme panelColorScheme;
    private final DarkSchwabLabelColorScheme labelColorScheme;
    private final DarkSchwabTextInputColorScheme textInputColorScheme;
    private final DarkSchwabMenuColorScheme menuColorScheme;
    private final DarkSchwabComboBoxColorScheme comboBoxColorScheme;
    private final DarkSchwabButtonColorScheme buttonColorScheme;
    private final DarkSchwabBalloonTipColorScheme balloonTipColorScheme;
    private final DarkSchwabCheckBoxColorScheme checkBoxColorScheme;
    private final DarkSchwabProgressBarColorScheme progressBarColorScheme;

    public DarkSchwabColorScheme(ColorPalette palette) {
        // This one focus scheme instance goes to the text input, combo box, button and check-box
        // helpers, so those controls share focus colours. The combo box error variant builds its
        // own error focus scheme inside its helper.
        FocusColorScheme focusColorScheme = new DarkFocusColorScheme(palette);
        this.panelColorScheme = new DarkSchwabPanelColorScheme(palette);
        this.labelColorScheme = new DarkSchwabLabelColorScheme(palette);
        this.textInputColorScheme = new DarkSchwabTextInputColorScheme(palette, focusColorScheme);
        // The menu helper must be created before the combo box helper, which reads its menu item
        // and popup schemes. Moving this line below that one would not compile, because the final
        // field would be read before it is definitely assigned.
        this.menuColorScheme = new DarkSchwabMenuColorScheme(palette);
        this.comboBoxColorScheme = new DarkSchwabComboBoxColorScheme(palette, focusColorScheme, menuColorScheme);
        this.buttonColorScheme = new DarkSchwabButtonColorScheme(palette, focusColorScheme);
        this.balloonTipColorScheme = new DarkSchwabBalloonTipColorScheme(palette);
        this.checkBoxColorScheme = new DarkSchwabCheckBoxColorScheme(palette, focusColorScheme);
        this.progressBarColorScheme = new DarkSchwabProgressBarColorScheme(palette);
    }

    /**
     * All panel getters, including the border colour, come from the one panel helper.
     */
    @Override
    public ComponentColorScheme getPanelColorScheme() {
        return panelColorScheme.getPanel();
    }

    @Override
    public ComponentColorScheme getErrorPanelColorScheme() {
        return panelColorScheme.getErrorPanel();
    }

    @Override
    public ComponentColorScheme getPanelFooterColorScheme() {
        return panelColorScheme.getPanelFooter();
    }

    @Override
    public ComponentColorScheme getPanelExtraColorScheme() {
        return panelColorScheme.getPanelExtra();
    }

    @Override
    public Color getPanelBorderColor() {
        return panelColorScheme.getPanelBorder();
    }

    @Override
    public ComponentColorScheme getLabelColorScheme() {
        return labelColorScheme.getLabel();
    }

    @Override
    public ComponentColorScheme getLabelSecondaryColorScheme() {
        return labelColorScheme.getLabelSecondary();
    }

    @Override
    public ComponentColorScheme getLabelDisabledColorScheme() {
        return labelColorScheme.getLabelDisabled();
    }

    @Override
    public ComponentColorScheme getLabelErrorColorScheme() {
        return labelColorScheme.getLabelError();
    }

    @Override
    public ComponentColorScheme getLabelLinkColorScheme() {
        return labelColorScheme.getLabelLink();
    }

    @Override
    public ComponentColorScheme getLabelIconWarnColorScheme() {
        return labelColorScheme.getLabelIconWarn();
    }

    @Override
    public TextInputColorScheme getTextInputColorScheme() {
        return textInputColorScheme.getTextInput();
    }

    @Override
    public TextInputColorScheme getTextInputErrorColorScheme() {
        return textInputColorScheme.getTextInputError();
    }

    @Override
    public TextInputColorScheme getTextInputExtraColorScheme() {
        return textInputColorScheme.getTextInputExtra();
    }

    /**
     * The combo box getters return objects built once in that helper's constructor: the normal,
     * error and extra combo schemes and three list-cell renderer schemes. The green renderer
     * differs from the selected one only in its foreground.
     */
    @Override
    public ComboBoxColorScheme getComboBoxColorScheme() {
        return comboBoxColorScheme.getComboBox();
    }

    @Override
    public ComboBoxColorScheme getComboBoxErrorColorScheme() {
        return comboBoxColorScheme.getComboBoxError();
    }

    @Override
    public ComboBoxColorScheme getComboBoxExtraColorScheme() {
        return comboBoxColorScheme.getComboBoxExtra();
    }

    @Override
    public ComponentColorScheme getComboBoxRendererColorScheme() {
        return comboBoxColorScheme.getRenderer();
    }

    @Override
    public ComponentColorScheme getComboBoxSelectedRendererColorScheme() {
        return comboBoxColorScheme.getSelectedRenderer();
    }

    @Override
    public ComponentColorScheme getGreenComboBoxSelectedRendererColorScheme() {
        return comboBoxColorScheme.getGreenSelectedRenderer();
    }

    /**
     * The popup and menu item schemes come from the same menu helper instance that the combo box
     * helper read in the constructor, so combo dropdowns and menus draw from one source.
     */
    @Override
    public PopupColorScheme getPopupColorScheme() {
        return menuColorScheme.getPopup();
    }

    @Override
    public MenuItemColorScheme getMenuItemColorScheme() {
        return menuColorScheme.getMenuItem();
    }

    @Override
    public MenuItemColorScheme getGreenMenuItemColorScheme() {
        return menuColorScheme.getGreenMenuItem();
    }

    /**
     * The button type is passed straight through; the button helper decides which scheme each type
     * maps to.
     */
    @Override
    public ButtonColorScheme getButtonColorScheme(Button type) {
        return buttonColorScheme.getColorScheme(type);
    }

    @Override
    public ComponentColorScheme getToggleButtonsSeparatorColorScheme() {
        return buttonColorScheme.getToggleButtonsSeparator();
    }

    @Override
    public BalloonTipColorScheme getInfoBalloonTipColorScheme() {
        return balloonTipColorScheme.getInfoBalloonTip();
    }

    @Override
    public BalloonTipColorScheme getErrorBalloonTipColorScheme() {
        return balloonTipColorScheme.getErrorBalloonTip();
    }

    /**
     * Both check-box getters return schemes built once by the check-box helper, and both carry the
     * focus scheme shared in the constructor.
     */
    @Override
    public RadioButtonColorScheme getCheckBoxColorScheme() {
        return checkBoxColorScheme.getCheckBox();
    }

    @Override
    public RadioButtonColorScheme getGreenCheckBoxColorScheme() {
        return checkBoxColorScheme.getGreenCheckBox();
    }

    @Override
    public ProgressBarColorScheme getProgressBarColorScheme() {
        return progressBarColorScheme.getProgressBar();
    }

    /**
     * Green variants exist for check boxes, menu items, combo renderers and progress bars, each
     * with a getter next to its default counterpart.
     */
    @Override
    public ProgressBarColorScheme getGreenProgressBarColorScheme() {
        return progressBarColorScheme.getGreenProgressBar();
    }
}
