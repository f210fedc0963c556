/*
 * Viewport UI for the look and feel: one shared instance from the look and feel's UI singletons
 * serves every viewport. Installing it switches the viewport to simple scroll mode, makes it
 * non-opaque and applies the panel background and foreground colors. It also registers the
 * viewport with the look and feel's properties tracker until uninstall.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.scroll;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicViewportUI;

public class SeahorseViewportUI extends BasicViewportUI
    implements LafAwareUI
{
    protected final SeahorseLookAndFeel laf;

    public SeahorseViewportUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        // Returns the look and feel's shared instance instead of creating one per component.
        return laf.getUiSingletons().getViewportUI();
    }

    protected void installDefaults(JComponent c) {
        super.installDefaults(c);

        JViewport viewport = (JViewport) c;
        // With simple scroll mode, JViewport repaints its whole view on every scroll instead of
        // copying pixels.
        viewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE); // setting simple scroll mode

        // A non-opaque viewport does not fill its own background, so whatever is behind it shows
        // through.
        c.setOpaque(false);

        applyColorScheme(c);
    }

    protected void applyColorScheme(JComponent c)
    {
        ComponentColorScheme colorScheme = laf.getColorScheme().getPanelColorScheme();

        SeahorseUIUtil.installBackground(c, colorScheme.getBackgroundColor());
        SeahorseUIUtil.installForeground(c, colorScheme.getForegroundColor());
    }

    public void installUI(JComponent c) {
        super.installUI(c);

        laf.getPropertiesTracker().install(c);
    }

    public void uninstallUI(JComponent c) {
        // The component leaves the properties tracker before the inherited uninstall, the reverse
        // of the install order.
        laf.getPropertiesTracker().uninstall(c);

        super.uninstallUI(c);
    }

    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }
}
