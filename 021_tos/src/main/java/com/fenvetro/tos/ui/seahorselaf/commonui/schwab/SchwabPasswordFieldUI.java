/*
 * A password field delegate that keeps SchwabTextFieldUI styling. It adds a default echo character
 * and a view that masks the text.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.SeahorsePasswordFieldUIUtils;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.Element;
import javax.swing.text.PasswordView;
import javax.swing.text.View;

public class SchwabPasswordFieldUI extends SchwabTextFieldUI {
    public SchwabPasswordFieldUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public static ComponentUI createUI(JComponent c) {
        return new SchwabPasswordFieldUI(LAFUtil.getCurrent(c));
    }

    @Override
    protected void installDefaults() {
        // The text field defaults are installed first, then the echo character.
        super.installDefaults();
        SeahorsePasswordFieldUIUtils.installDefaultEchoChar(getComponent());
    }

    @Override
    public View create(Element elem) {
        // Every element gets a PasswordView, which draws echo characters in place of the document
        // text.
        return new PasswordView(elem);
    }
}
