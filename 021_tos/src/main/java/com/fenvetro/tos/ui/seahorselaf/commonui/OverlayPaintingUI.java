/*
 * Declares one callback that paints over a component with given Graphics.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui;

import java.awt.Graphics;

import javax.swing.JComponent;

public interface OverlayPaintingUI {
    void paintOverlay(Graphics g, JComponent c);
}
