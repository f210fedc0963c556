/*
 * One half of a flip card, wrapping a NumberDisplay that it paints. Setting a slider position
 * updates the display, shows or hides its trapezoid, and for the flipping-in half resizes the
 * panel to the trapezoid's y so only the part above it shows. Revalidation repaints the
 * flipping-in half above that y and the other half below it.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

class FlippingPanel extends JComponent {
    private final NumberDisplay display;
    private final boolean isFlippingIn;

    FlippingPanel(boolean isFlippingIn, LAFAwareColorPalette palette, int sizeUnit) {
        display = new NumberDisplay(sizeUnit, palette);
        this.isFlippingIn = isFlippingIn;
        add(display);
    }

    String getNumber() {
        return display.getNumberString();
    }

    void setDisplayBackground(String bgLabel) {
        display.setDisplayBackground(bgLabel);
    }

    void setNumber(String numberString) {
        display.setNumberString(numberString);
    }

    void updateScale(int sizeUnit) {
        display.updateScale(sizeUnit);
    }

    void setSliderPos(double sliderPos) {
        display.setSliderPos(sliderPos);
        // Worked: at 0.25 only the outgoing half draws the trapezoid, at 0.75 only the incoming
        // half, and at 0.0 or 0.5 neither does.
        boolean trapezoidNeeded = sliderPos > 0.5 && isFlippingIn
            || sliderPos > 0.0 && sliderPos < 0.5 && !isFlippingIn;
        if (trapezoidNeeded) {
            display.addTrapezoid();
        } else {
            display.removeTrapezoid();
        }
        if (isFlippingIn) {
            setSize(getFlippingInPanelSize());
        }
    }

    private Dimension getFlippingInPanelSize() {
        int width = display.getBackgroundRect().width;
        // Before the midpoint the height rounds down to whole pixels, from the midpoint on it
        // rounds up.
        int height = (int) (display.getSliderPos() < 0.5 ? Math.floor(display.getTrapezoidY())
            : Math.ceil(display.getTrapezoidY()));
        return new Dimension(width, height);
    }

    @Override
    public Dimension getPreferredSize() {
        return display.getBackgroundRect().getSize();
    }

    @Override
    public void paintComponent(Graphics g) {
        display.paintComponent(g);
    }

    @Override
    public void revalidate() {
        super.revalidate();
        // Without a display there is nothing to measure, so only the base revalidation runs.
        if (display != null) {
            Dimension flippingInPanelSize = getFlippingInPanelSize();
            Rectangle rect = display.getBackgroundRect();
            if (isFlippingIn) {
                rect.height = flippingInPanelSize.height;
            } else {
                rect.y += flippingInPanelSize.height;
                rect.height -= flippingInPanelSize.height;
            }
            repaint(rect);
        }
    }
}
