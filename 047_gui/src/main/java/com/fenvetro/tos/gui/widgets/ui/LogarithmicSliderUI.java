/*
 * Paints a PseudoLogarithmicSlider through BasicSliderUI, but hands every value/x conversion, unit
 * step, tick and label position to the slider's LogarithmicSliderUiLogic. Each call passes the
 * current trackRect, so thumb, clicks, ticks and labels all follow the same mark-based scale.
 * After the basic painting, a value set beyond the range is marked by a square past the track end
 * it passed.
 */
package com.fenvetro.tos.gui.widgets.ui;

import com.fenvetro.tos.gui.widgets.PseudoLogarithmicSlider;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Basic UI delegate of a {@link PseudoLogarithmicSlider}. A value out of range is marked with a
 * small rectangle beside the track end it passed, when the slider asks for it.
 *
 * @param <T> type of the slider's marks
 */
public class LogarithmicSliderUI<T> extends BasicSliderUI {

    protected final PseudoLogarithmicSlider<T> logarithmicSlider;
    protected final LogarithmicSliderUiLogic<T> logic;

    public LogarithmicSliderUI(PseudoLogarithmicSlider<T> slider) {
        super(slider);
        logarithmicSlider = slider;
        logic = new LogarithmicSliderUiLogic<>(slider);
    }

    /**
     * The cast accepts only a PseudoLogarithmicSlider; any other slider throws ClassCastException.
     */
    public static ComponentUI createUI(JComponent c) {
        return new LogarithmicSliderUI<>((PseudoLogarithmicSlider<?>) c);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        if (logarithmicSlider.drawRectangle()
            && (logarithmicSlider.isValueGreaterMax() || logarithmicSlider.isValueLessMin()))
        {
            // The square is half the track height, 1 pixel past the end and centred vertically. A
            // track at x 10, 200 wide and 8 high gives a 4 pixel square at x 211 above the
            // maximum, or x 5 below the minimum.
            int size = trackRect.height / 2;
            int x = logarithmicSlider.isValueGreaterMax() ? trackRect.x + trackRect.width + 1 : trackRect.x - size - 1;
            g.setColor(slider.getForeground());
            g.fillRect(x, trackRect.y + (trackRect.height - size) / 2, size, size);
        }
    }

    @Override
    public int xPositionForValue(int value) {
        // Replacing both conversions makes BasicSliderUI place the thumb and read clicks on the
        // mark scale instead of a linear one.
        return logic.xPositionForValue(value, trackRect);
    }

    @Override
    public int valueForXPosition(int xPos) {
        return logic.valueForXPosition(xPos, trackRect);
    }

    @Override
    public void scrollByUnit(int direction) {
        // Keyboard steps go from mark to mark, not by 1.
        logic.scrollByUnit(direction);
    }

    @Override
    public void paintTicks(Graphics g) {
        g.setColor(slider.getForeground());
        // Ticks fill the upper half of tickRect, at least 1 pixel: a 10 pixel tickRect gives 5
        // pixel lines.
        int height = Math.max(1, tickRect.height / 2);
        for (int x : logic.getTickPositions(trackRect)) {
            g.drawLine(x, tickRect.y, x, tickRect.y + height - 1);
        }
    }

    @Override
    public void paintLabels(Graphics g) {
        for (Map.Entry<Component, LogarithmicSliderUiLogic.LabelPosition> label
            : logic.getPaintableLabels(trackRect).entrySet())
        {
            // Each label paints from its own origin, so the graphics moves to the label's left
            // edge and row and back again afterwards.
            g.translate(label.getValue().getLeft(), labelRect.y);
            label.getKey().paint(g);
            g.translate(-label.getValue().getLeft(), -labelRect.y);
        }
    }
}
