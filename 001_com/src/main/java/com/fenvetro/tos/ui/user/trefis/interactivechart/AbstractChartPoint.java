/*
 * A small Swing component marking one chart point, positioned by its centre. setCenterX and
 * setCenterY store the centre and shift the component by half its size through translateX and
 * translateY. The mouse hooks toggle hover and repaint.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart;

import javax.swing.JComponent;

abstract class AbstractChartPoint extends JComponent {

    protected boolean hover;
    protected int centerX;
    protected int centerY;

    AbstractChartPoint() {
    }

    int translateX(int x, Sign sign) {
        return x + sign.getSign() * getWidth() / 2;
    }

    int translateY(int y, Sign sign) {
        return y + sign.getSign() * getHeight() / 2;
    }

    public void setCenterX(int x) {
        this.centerX = x;
        // Only the x position changes; the current y is kept.
        setLocation(translateX(x, Sign.MINUS), getY());
    }

    public void setCenterY(int y) {
        this.centerY = y;
        setLocation(getX(), translateY(y, Sign.MINUS));
    }

    void mouseEntered() {
        hover = true;
        repaint();
    }

    void mouseExited() {
        hover = false;
        repaint();
    }
}
