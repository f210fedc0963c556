/*
 * Swing UI delegate for formatted text fields that keeps the text field UI's behavior and defaults
 * prefix. Whenever the right icon button is installed or uninstalled, it passes the button
 * reference held at that moment to a CustomFormattedTextField. Other formatted text fields are
 * left as they are.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.textinput;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomFormattedTextField;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Provides UI for formatted text fields.
 *
 */
public class SeahorseFormattedTextFieldUI extends SeahorseTextFieldUI {

    public SeahorseFormattedTextFieldUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new SeahorseFormattedTextFieldUI(laf);
    }

    private void updateComponentRightIconButton() {
        if (getComponent() instanceof CustomFormattedTextField) {
            ((CustomFormattedTextField)getComponent()).setIconButton(rightIconButton);
        }
    }

    @Override
    protected void installRightIconButton(Icon icon) {
        super.installRightIconButton(icon);
        // Runs after super so the component receives the button the base class has just set up.
        updateComponentRightIconButton();
    }

    @Override
    protected void uninstallRightIconButton() {
        super.uninstallRightIconButton();
        // After uninstall the component receives whatever rightIconButton holds once the base
        // class has finished.
        updateComponentRightIconButton();
    }

    @Override
    protected String getPropertyPrefix() {
        // BasicTextUI uses this prefix to look up UIManager defaults, such as
        // FormattedTextField.background.
        return "FormattedTextField";
    }
}
