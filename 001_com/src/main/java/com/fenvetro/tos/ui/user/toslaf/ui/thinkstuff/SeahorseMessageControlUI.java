/*
 * Panel UI for MessageControl components. After the base panel install, it gives the control the
 * message color scheme taken from the current look and feel. This class sets the scheme only in
 * installUI.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.thinkstuff;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.panel.SeahorsePanelUI;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.thinkstuff.MessageControl;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class SeahorseMessageControlUI extends SeahorsePanelUI {

    public SeahorseMessageControlUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public static ComponentUI createUI(JComponent component) {
        return new SeahorseMessageControlUI(LAFUtil.getCurrent(component));
    }

    @Override
    public void installUI(JComponent component) {
        // The base install runs first. The cast below fails with ClassCastException for any
        // component that is not a MessageControl.
        super.installUI(component);
        ((MessageControl)component).setColorScheme(laf.getColorScheme().getThinkStuffMessageColorScheme());
    }
}
