/*
 * Menu bar UI delegate for the Seahorse look and feel. Each delegate is bound to the look and feel
 * current for its component when createUI runs. update applies graphics hints, fills the
 * background with the shared drawing helper and then runs the normal paint. Installing registers
 * the component with that look and feel's properties tracker, and uninstalling removes it again.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.menu;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalMenuBarUI;

public class SeahorseMenuBarUI extends MetalMenuBarUI {
    protected final SeahorseLookAndFeel laf;

    public SeahorseMenuBarUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new SeahorseMenuBarUI(laf);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        SeahorseUIHints.tuneGraphics(g);
        paintBackground(g, c);
        paint(g, c);
    }

    protected void paintBackground(Graphics g, JComponent c) {
        SeahorseDrawing.drawBackground(g, c, c.getBackground());
    }

    @Override
    public void installUI(JComponent component) {
        super.installUI(component);

        laf.getPropertiesTracker().install(component);
    }

    @Override
    public void uninstallUI(JComponent component) {
        // The tracker is detached before the Metal uninstall runs, which is the reverse of the
        // order used in installUI.
        laf.getPropertiesTracker().uninstall(component);

        super.uninstallUI(component);
    }
}
