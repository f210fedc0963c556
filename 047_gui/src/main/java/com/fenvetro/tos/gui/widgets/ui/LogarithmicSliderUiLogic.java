package com.fenvetro.tos.gui.widgets.ui;

import com.fenvetro.tos.gui.widgets.PseudoLogarithmicSlider;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The geometry of a {@link PseudoLogarithmicSlider}, shared by its UI delegates. The marks are the
 * keys of the slider's label table (the minimum and the maximum where it has none); they lie at
 * equal distances along the track, and values between two marks are placed linearly between them.
 *
 * @param <T> type of the slider's marks
 */
public class LogarithmicSliderUiLogic<T> {

    /**
     * Where a label is painted along the track.
     */
    public static class LabelPosition {
        private final int left;
        private final int center;

        public LabelPosition(int left, int center) {
            this.left = left;
            this.center = center;
        }

        /**
         * @return x of the label's left edge
         */
        public int getLeft() {
            return left;
        }

        /**
         * @return x of the label's value on the track
         */
        public int getCenter() {
            return center;
        }
    }

    private final PseudoLogarithmicSlider<T> slider;

    public LogarithmicSliderUiLogic(PseudoLogarithmicSlider<T> slider) {
        this.slider = slider;
    }

    /**
     * @return x on the track for the value, which is first limited to the slider's range
     */
    public int xPositionForValue(int value, Rectangle trackRect) {
        int[] marks = getMarks();
        if (marks.length < 2) {
            return trackRect.x;
        }
        value = Math.max(marks[0], Math.min(marks[marks.length - 1], value));
        int segment = 0;
        while (segment < marks.length - 2 && value > marks[segment + 1]) {
            segment++;
        }
        // For example, marks 1, 10, 100 on a 200 pixel track put 55 at 100 + 45 / 90 * 100 = 150.
        double segmentWidth = (double) trackRect.width / (marks.length - 1);
        double inSegment = (double) (value - marks[segment]) / (marks[segment + 1] - marks[segment]);
        return trackRect.x + (int) Math.round((segment + inSegment) * segmentWidth);
    }

    /**
     * @return the value at x on the track; x beyond the track gives the nearest end
     */
    public int valueForXPosition(int xPos, Rectangle trackRect) {
        int[] marks = getMarks();
        if (marks.length < 2 || trackRect.width <= 0) {
            return slider.getMinimum();
        }
        double position = (double) (xPos - trackRect.x) / trackRect.width * (marks.length - 1);
        if (position <= 0) {
            return marks[0];
        }
        if (position >= marks.length - 1) {
            return marks[marks.length - 1];
        }
        int segment = (int) position;
        return marks[segment] + (int) Math.round((position - segment) * (marks[segment + 1] - marks[segment]));
    }

    /**
     * @return x on the track for the slider's value
     */
    public int getValuePosition(Rectangle trackRect) {
        return xPositionForValue(slider.getValue(), trackRect);
    }

    /**
     * Moves the value to the next mark above (direction &gt; 0) or below it.
     */
    public void scrollByUnit(int direction) {
        int value = slider.getValue();
        int[] marks = getMarks();
        if (direction > 0) {
            for (int mark : marks) {
                if (mark > value) {
                    slider.setValue(mark);
                    return;
                }
            }
        } else {
            for (int i = marks.length - 1; i >= 0; i--) {
                if (marks[i] < value) {
                    slider.setValue(marks[i]);
                    return;
                }
            }
        }
    }

    /**
     * Follows a thumb drag: the thumb keeps its grip offset from the mouse within the track, and the
     * slider takes the value under the thumb's middle.
     *
     * @return the thumb's new location
     */
    public Point mouseDragLogic(MouseEvent e, Rectangle thumbRect, Rectangle trackRect, int offset) {
        int halfThumbWidth = thumbRect.width / 2;
        int thumbLeft = e.getX() - offset;
        thumbLeft = Math.max(thumbLeft, trackRect.x - halfThumbWidth);
        thumbLeft = Math.min(thumbLeft, trackRect.x + trackRect.width - 1 - halfThumbWidth);
        slider.setValueIsAdjusting(true);
        slider.setValue(valueForXPosition(thumbLeft + halfThumbWidth, trackRect));
        return new Point(thumbLeft, thumbRect.y);
    }

    /**
     * Returns the labels to paint, in the order of their values, leaving out each label that would
     * overlap the one before it.
     */
    public Map<Component, LabelPosition> getPaintableLabels(Rectangle trackRect) {
        Map<Component, LabelPosition> labels = new LinkedHashMap<>();
        Dictionary<?, ?> table = slider.getLabelTable();
        if (table == null) {
            return labels;
        }
        int previousRight = Integer.MIN_VALUE;
        for (int mark : getMarks()) {
            Component label = (Component) table.get(mark);
            int center = xPositionForValue(mark, trackRect);
            int width = label.getPreferredSize().width;
            int left = center - width / 2;
            if (left >= previousRight) {
                labels.put(label, new LabelPosition(left, center));
                previousRight = left + width;
            }
        }
        return labels;
    }

    /**
     * Returns x of the minor ticks: one for each multiple of the slider's minor tick spacing above
     * the minimum, leaving out ticks closer than 2 pixels to the one before. No spacing, no ticks.
     */
    public int[] getTickPositions(Rectangle trackRect) {
        int spacing = slider.getMinorTickSpacing();
        if (spacing <= 0) {
            return new int[0];
        }
        int[] positions = new int[(slider.getMaximum() - slider.getMinimum()) / spacing + 1];
        int count = 0;
        for (int value = slider.getMinimum(); value <= slider.getMaximum(); value += spacing) {
            int x = xPositionForValue(value, trackRect);
            if (count == 0 || x - positions[count - 1] >= 2) {
                positions[count++] = x;
            }
        }
        return Arrays.copyOf(positions, count);
    }

    /**
     * @return the marks in ascending order
     */
    private int[] getMarks() {
        Dictionary<?, ?> table = slider.getLabelTable();
        if (table == null || table.isEmpty()) {
            return new int[]{slider.getMinimum(), slider.getMaximum()};
        }
        int[] marks = new int[table.size()];
        int i = 0;
        for (Enumeration<?> keys = table.keys(); keys.hasMoreElements(); ) {
            marks[i++] = (Integer) keys.nextElement();
        }
        Arrays.sort(marks);
        return marks;
    }
}
