/*
 * Paints a band in the background colour. Its left half is a leftHeight strip at leftY, and its
 * right half slopes to a rightHeight strip that starts at the panel's top. The three setters only
 * store values and do not repaint.
 */
package com.fenvetro.tos.ui.user.trefis.sankeychart;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

class WideningPanel extends CustomPanel {

    private int leftHeight;
    private int rightHeight;
    private int leftY;

    WideningPanel() {
        setOpaque(false);
    }

    void setLeftHeight(int leftHeight) {
        this.leftHeight = leftHeight;
    }

    void setRightHeight(int rightHeight) {
        this.rightHeight = rightHeight;
    }

    void setLeftY(int leftY) {
        this.leftY = leftY;
    }

    @Override
    protected void paintComponent(Graphics g) {
        final Graphics2D gCopy = (Graphics2D) g.create();
        gCopy.setColor(getBackground());
        gCopy.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        final int width = getWidth();
        final int leftX = width / 2;
        // leftY is given in parent coordinates; subtracting this panel's y converts it to local
        // coordinates.
        final int convertedLeftY = leftY - getY();
        final int rightY = 0;

        // Starting at x -1, and at rightY - 1 in the polygon, extends the fill one pixel past the
        // left and top edges.
        gCopy.fillRect(-1, convertedLeftY, leftX + 1, leftHeight);
        gCopy.fillPolygon(
                new int [] {leftX, width, width, leftX},
                new int [] {convertedLeftY, rightY - 1, rightY + rightHeight, convertedLeftY + leftHeight},
                4);
        gCopy.dispose();
    }
}
