/*
 * Button UI that paints a filled oval in place of the usual background, sized to the area left
 * inside the border's background clip insets. All other painting comes from the base button UI.
 * createUI builds one instance per component, using that component's current look and feel.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.macwndcontrol;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonUI;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Custom button UI for Mac OS X window controls
 */
public class MacWindowControlButtonUI extends SeahorseButtonUI {

    public MacWindowControlButtonUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public static ComponentUI createUI(JComponent component) {
        return new MacWindowControlButtonUI(LAFUtil.getCurrent(component));
    }
    /**
     *  Paints an oval background for button inside the border clip insets.
     *
     *  Does nothing if button is transparent.
     */
    @Override
    protected void paintBackground(Graphics g, JComponent c) {
        AbstractButton button = (AbstractButton)c;
        if (!buttonStateProvider.isTransparent(button)) {
            Color background = resolveBackgroundColor(button);
            Insets borderInset = SeahorseDrawing.getBorderBackgroundClipInset(button, button.getInsets());
            g.setColor(background);
            int x = borderInset.left;
            int y = borderInset.top;
            // Width and height are what remains after both opposite insets. For a 20x20 button
            // with clip insets of 2 on every side, the oval is drawn at (2,2) with size 16x16.
            int w = button.getWidth() - x - borderInset.right;
            int h = button.getHeight() - y - borderInset.bottom;
            g.fillOval(x, y, w, h);
        }

    }
}
