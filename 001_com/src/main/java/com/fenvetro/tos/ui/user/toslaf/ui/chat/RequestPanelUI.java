/*
 * Swing UI delegate for chat request panels that gives each panel it is installed on the font size
 * resolver of the look and feel the delegate was created for.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.chat;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.chat.RequestPanelImpl;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;

public class RequestPanelUI extends PanelUI {
    protected final SeahorseLookAndFeel laf;

    public RequestPanelUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    public static ComponentUI createUI(final JComponent c) {
        return new RequestPanelUI(LAFUtil.getCurrent(c));
    }

    @Override
    public void installUI(JComponent c) {
        // After the standard panel setup, the component must be a RequestPanelImpl, or the cast
        // below throws ClassCastException.
        super.installUI(c);
        ((RequestPanelImpl) c).setFontSizeResolver(laf.getFontSizeResolver());
    }
}
