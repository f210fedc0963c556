/*
 * Swing UI delegate for password fields that keeps the text field UI's look and adds masking. It
 * installs a bullet echo character and renders the document through PasswordView.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.textinput;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.Element;
import javax.swing.text.PasswordView;
import javax.swing.text.View;

/**
 * Provides UI for password fields.
 *
 */
public class SeahorsePasswordFieldUI extends SeahorseTextFieldUI {

    public SeahorsePasswordFieldUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new SeahorsePasswordFieldUI(laf);
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();

        // Runs after super.installDefaults; installProperty leaves in place any echo character the
        // client set explicitly.
        SeahorsePasswordFieldUIUtils.installDefaultEchoChar(getComponent());
    }

    @Override
    public View create(Element elem) {
        // PasswordView draws echo characters in place of the text for every element.
        return new PasswordView(elem);
    }
}
