package com.fenvetro.tos.gui.widgets.adaptive;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

import org.jetbrains.annotations.NonNls;

/**
 * Implements {@link Adaptive} with {@link MatteBorder}.
 *
 */
public class AdaptiveMatteBorder extends MatteBorder implements Adaptive {
    private static final long serialVersionUID = -7287677210075646820L;

    private String colorKey;

    /**
     * Creates an instance.
     */
    public AdaptiveMatteBorder(int top, int left, int bottom, int right, @NonNls String colorKey) {
        // The color passed here is replaced on every paint by the color looked up under colorKey.
        super(top, left, bottom, right, Color.BLACK);
        this.colorKey = colorKey;
    }

    /**
     * Sets key of the color which will be used to paint the border.
     *
     * @param colorKey name of key which would be used to obtain color using
     *                 {@link UIManager#getColor(Object)}
     */
    public void setColorKey(String colorKey) {
        this.colorKey = colorKey;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Looked up on each paint, so the border follows changes to the UIManager color without
        // being rebuilt.
        color = UIManager.getColor(colorKey);
        super.paintBorder(c, g, x, y, width, height);
    }
}
