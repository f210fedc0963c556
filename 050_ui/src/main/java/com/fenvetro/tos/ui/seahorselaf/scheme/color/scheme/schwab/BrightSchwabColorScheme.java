/*
 * Gathers the bright color schemes for panels, labels, text inputs, menus, combo boxes, buttons,
 * balloon tips, checkboxes and progress bars behind one interface. The constructor builds one
 * helper per control family from the same palette. It creates a single focus scheme first and
 * passes it to the helpers that need one. It also builds the menu helper before the combo-box
 * helper that reads from it. Each getter then delegates to one helper getter and builds nothing
 * itself, so all setup is finished once construction returns.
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
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFocusColorScheme;

import java.awt.Color;

/**
 * Holds only final references to helpers, all assigned in the constructor.
 */
public class BrightSchwabColorScheme implements SchwabColorScheme {

    private final BrightSchwabPanelColorScheme panelColorScheme;
    private final BrightSchwabLabelColorScheme labelColorScheme;
    private final BrightSchwabTextInputColorScheme textInputColorScheme;
    private final BrightSchwabMenuColorScheme menuColorScheme;
    private final BrightSchwabComboBoxColorScheme comboBoxColorScheme;
    private final BrightSchwabButtonColorScheme buttonColorScheme;
    private final BrightSchwabBalloonTipColorScheme balloonTipColorScheme;
    private final BrightSchwabCheckBoxColorScheme checkBoxColorScheme;
    private final BrightSchwabProgressBarColorScheme progressBarColorScheme;

    public BrightSchwabColorScheme(ColorPalette palette) {
        // One focus scheme instance is shared by the text input, combo box, button and checkbox
        // helpers, so they all resolve focus colors through the same object.
        FocusColorScheme focusColorScheme = new BrightFocusColorScheme(palette);
        this.panelColorScheme = new BrightSchwabPanelColorScheme(palette);
        this.labelColorScheme = new BrightSchwabLabelColorScheme(palette);
        this.textInputColorScheme = new BrightSchwabTextInputColorScheme(palette, focusColorScheme);
        // Must stay before the combo-box helper, because that constructor reads the menu item and
        // popup schemes from this one. Moving it after would read a blank final field before
        // assignment, which Java does not allow.
        this.menuColorScheme = new BrightSchwabMenuColorScheme(palette);
        this.comboBoxColorScheme = new BrightSchwabComboBoxColorScheme(palette, focusColorScheme, menuColorScheme);
        this.buttonColorScheme = new BrightSchwabButtonColorScheme(palette, focusColorScheme);
        this.balloonTipColorScheme = new BrightSchwabBalloonTipColorScheme(palette);
        // The checkbox helper builds its schemes in its own constructor, so the checkbox getters
        // below return the same two instances on every call.
        this.checkBoxColorScheme = new BrightSchwabCheckBoxColorScheme(palette, focusColorScheme);
        this.progressBarColorScheme = new BrightSchwabProgressBarColorScheme(palette);
    }

    /**
     * Panel getters return whatever the panel helper holds; the border is exposed as a plain Color
     * rather than a scheme.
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

    /**
     * Each label getter returns one prebuilt label scheme; secondary and disabled use the same
     * foreground key.
     */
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

    /**
     * Plain, error and extra text input schemes are taken as they are from the text input helper.
     */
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
     * Combo-box getters come from the combo-box helper, whose three variants share the menu item
     * and popup schemes read from the menu helper above.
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

    /**
     * The green selected renderer differs from the plain selected one only in its foreground key,
     * B_228 instead of the active key.
     */
    @Override
    public ComponentColorScheme getGreenComboBoxSelectedRendererColorScheme() {
        return comboBoxColorScheme.getGreenSelectedRenderer();
    }

    /**
     * Popup and menu items come from the same menu helper that the combo-box helper reads from.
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
     * The button type is passed through unchanged; the button helper decides which scheme each
     * type maps to.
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
     * The default and green checkbox schemes differ only in their selected icon backgrounds.
     */
    @Override
    public RadioButtonColorScheme getCheckBoxColorScheme() {
        return checkBoxColorScheme.getCheckBox();
    }

    @Override
    public RadioButtonColorScheme getGreenCheckBoxColorScheme() {
        return checkBoxColorScheme.getGreenCheckBox();
    }

    /**
     * Progress bars come as a plain and a green scheme from one helper, like the other green
     * variants.
     */
    @Override
    public ProgressBarColorScheme getProgressBarColorScheme() {
        return progressBarColorScheme.getProgressBar();
    }

    @Override
    public ProgressBarColorScheme getGreenProgressBarColorScheme() {
        return progressBarColorScheme.getGreenProgressBar();
    }
}
