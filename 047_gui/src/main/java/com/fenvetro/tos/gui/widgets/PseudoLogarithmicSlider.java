package com.fenvetro.tos.gui.widgets;

import com.fenvetro.tos.gui.widgets.ui.LogarithmicSliderUI;

import java.util.Hashtable;
import java.util.List;
import java.util.function.ToIntFunction;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.plaf.SliderUI;

import org.jetbrains.annotations.NonNls;

/**
 * A horizontal slider on a pseudo-logarithmic scale. Its marks (for example 1, 2, 5, 10, 20, 50)
 * lie at equal distances along the track, and values between two marks are placed linearly
 * between them. Each mark is labelled with its text. The scale is that of the label table, so a
 * new label table gives new marks.
 * <p>A value set beyond the ends is kept apart from the model, which holds the nearest end, so the
 * UI can show that the value is out of range.
 *
 * @param <T> type of the marks
 */
public class PseudoLogarithmicSlider<T> extends JSlider {

    /**
     * @see #getUIClassID()
     */
    private static final @NonNls String UI_CLASS_ID = "LogarithmicSliderUI";

    /**
     * The last value set, before the model limited it to the range.
     */
    private int requestedValue;

    private boolean drawRectangle = true;

    /**
     * @param marks     the marks in ascending order of their values, at least one
     * @param markValue gives each mark's value on the slider
     */
    public PseudoLogarithmicSlider(List<T> marks, ToIntFunction<? super T> markValue) {
        super(HORIZONTAL, markValue.applyAsInt(marks.get(0)), markValue.applyAsInt(marks.get(marks.size() - 1)),
            markValue.applyAsInt(marks.get(0)));
        Hashtable<Integer, JComponent> labels = new Hashtable<>();
        for (T mark : marks) {
            labels.put(markValue.applyAsInt(mark), new JLabel(String.valueOf(mark)));
        }
        setLabelTable(labels);
        requestedValue = getValue();
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    /**
     * Installs the look and feel's "LogarithmicSliderUI", or {@link LogarithmicSliderUI} where it
     * has none.
     */
    @Override
    public void updateUI() {
        setUI(UIManager.get(UI_CLASS_ID) != null ? (SliderUI) UIManager.getUI(this) : new LogarithmicSliderUI<>(this));
        updateLabelUIs();
    }

    @Override
    public void setValue(int n) {
        requestedValue = n;
        super.setValue(n);
        // the model does not change for a value beyond the end it already holds
        repaint();
    }

    /**
     * @return true when the value set lies above the maximum
     */
    public boolean isValueGreaterMax() {
        return requestedValue > getMaximum();
    }

    /**
     * @return true when the value set lies below the minimum
     */
    public boolean isValueLessMin() {
        return requestedValue < getMinimum();
    }

    /**
     * @return true when a value out of range is marked beside the track
     */
    public boolean drawRectangle() {
        return drawRectangle;
    }

    public void setDrawRectangle(boolean drawRectangle) {
        this.drawRectangle = drawRectangle;
        repaint();
    }
}
