/*
 * Edits two minute offsets in the range 0..390. The lower value is the start of a 15-minute
 * interval and the upper value is the cancellation time, and the RangeSlider holds both as the
 * value the getters report. Three time spinners mirror the slider through stateChanged: the start
 * and end spinners stay 15 minutes apart, and the cancellation spinner follows the upper thumb.
 * Spinner edits are pushed into the slider, and slider moves are pushed back into the start and
 * cancellation spinners. The constructor and setValues clamp their input, then reject any pair
 * whose gap is under 15 minutes. The panel does not add its parts to itself; callers place the
 * spinner row from getFirstLine and the slider from getSecondLine.
 */
package com.fenvetro.tos.ui.user.ccroller.editor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.panel.HorizontalLinePanel;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.FatThumb;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.RangeSlider;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.SliderLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.SliderTooltip;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.util.legacy.updown.control.TimeSpinnerControl;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.TimeUpDownSpinnerModel;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ActiveTimeOfDayEditor extends JPanel implements ChangeListener {

    private static final String CANCEL_AT = LocalizerHook.getString_u("userbase.ccroller.editor.ActiveTimeOfDayEditor.CancelAt", "cancel at:");
    private static final String AND = LocalizerHook.getString_u("userbase.ccroller.editor.ActiveTimeOfDayEditor.And", "and");
    private static final String RANGE_FORMAT = LocalizerHook.getString_u("userbase.ccroller.editor.SliderTooltipFormatter.ToLabel", "%1$s to %2$s");

    /**
     * Upper bound in minutes for the slider and all three spinners; the slider's end labels show
     * toDateString(0) and toDateString(MAX_VALUE).
     */
    private static final int MAX_VALUE = 390;
    /**
     * Defaults used by setToDefault and isDefault; the pair (15, 390) meets the 15-minute minimum
     * gap, since 15 + 15 <= 390.
     */
    private static final int DEFAULT_LOWER_VALUE = 15;
    private static final int DEFAULT_UPPER_VALUE = 390;

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm");
    /**
     * Fixed distance between the start and end spinners, also used by the tooltip to show the end
     * of the interval under the lower thumb.
     */
    private static final int START_INTERVAL_LENGTH = 15;
    /**
     * Smallest allowed gap between the two thumbs, enforced both by the slider and by checkValues.
     */
    private static final int MIN_INTERVAL_LENGTH = 15;
    /**
     * Created with both values at 0; the constructor sets the real values once listeners are
     * attached.
     */
    private final RangeSlider slider = UIName.set(new RangeSlider(0, 0, MAX_VALUE, 0, 0), "ActiveTimeOfDayEditor.5");
    private final TimeSpinnerControl intervalStartUpDownControl = UIName.set(new TimeSpinnerControl(new TimeUpDownSpinnerModel(1, RollerTime.toDate(0),
            RollerTime.toDate(MAX_VALUE), RollerTime.toDate(0), DATE_FORMAT)), "ActiveTimeOfDayEditor.1");
    /**
     * The end spinner's minimum and initial value are 15 because the start spinner starts at 0 and
     * the end always sits 15 minutes later.
     */
    private final TimeSpinnerControl intervalEndUpDownControl = UIName.set(new TimeSpinnerControl(new TimeUpDownSpinnerModel(1, RollerTime.toDate(START_INTERVAL_LENGTH),
            RollerTime.toDate(MAX_VALUE), RollerTime.toDate(START_INTERVAL_LENGTH), DATE_FORMAT)), "ActiveTimeOfDayEditor.4");
    private final TimeSpinnerControl cancellationUpDownControl = UIName.set(new TimeSpinnerControl(new TimeUpDownSpinnerModel(1, RollerTime.toDate(START_INTERVAL_LENGTH),
            RollerTime.toDate(MAX_VALUE), RollerTime.toDate(START_INTERVAL_LENGTH), DATE_FORMAT)), "ActiveTimeOfDayEditor.2");
    private final JPanel upDownControls;

    /**
     * Listeners added through addChangeListener sit on the slider, so their events carry the
     * slider as source; this accepts those events and events from the editor itself.
     */
    public boolean checkListenerSource(Object source) {
        return source == this || source == slider;
    }

    public ActiveTimeOfDayEditor(int timeIntervalOffset, int cancellationTimeOffset, ResourceGetter<LayoutSizeScheme> timeControlWidth) {
        super(new BorderLayout());

        // values correction
        timeIntervalOffset = Math.min(Math.max(0, timeIntervalOffset), MAX_VALUE);
        cancellationTimeOffset = Math.min(Math.max(0, cancellationTimeOffset), MAX_VALUE);
        checkValues(timeIntervalOffset, cancellationTimeOffset);

        // Spinner listeners go in before the slider is set, so the spinners get synced from the
        // slider values below.
        intervalStartUpDownControl.addChangeListener(this);
        intervalEndUpDownControl.addChangeListener(this);
        cancellationUpDownControl.addChangeListener(this);

        upDownControls = new HorizontalLinePanel.FormLinePanel();
        upDownControls.add(intervalStartUpDownControl);
        intervalStartUpDownControl.setLayoutSizeSchemeGetter(timeControlWidth);
        upDownControls.add(UIName.set(new JLabel(AND), "ActiveTimeOfDayEditor.6"));
        upDownControls.add(intervalEndUpDownControl);
        intervalEndUpDownControl.setLayoutSizeSchemeGetter(timeControlWidth);
        upDownControls.add(UIName.set(new JLabel(CANCEL_AT), "ActiveTimeOfDayEditor.3"));
        upDownControls.add(cancellationUpDownControl);
        cancellationUpDownControl.setLayoutSizeSchemeGetter(timeControlWidth);

        // End labels show the formatted times of offset 0 and MAX_VALUE.
        SliderLabel.installAtBounds(slider, toDateString(0), toDateString(MAX_VALUE));
        FatThumb.install(slider, FatThumb.Mode.LOWER_ONLY);
        SliderTooltip.install(slider, new SliderTooltipFormatter());
        slider.setIndependentThumbs(false);
        // Keeps the thumbs at least MIN_INTERVAL_LENGTH apart while dragging, matching the rule
        // checkValues applies to programmatic values.
        slider.setMinimumRangeSize(MIN_INTERVAL_LENGTH);
        // Registered before the values are set, so each set below reaches stateChanged and copies
        // both thumbs into the start and cancellation spinners.
        slider.addChangeListener(this);
        slider.setLowerValue(timeIntervalOffset);
        slider.setUpperValue(cancellationTimeOffset);

        slider.setBorder(new SeahorseEmptyBorder(1, 0, 0, 0));
    }

    public JComponent getFirstLine() {
        return upDownControls;
    }

    public JComponent getSecondLine() {
        return slider;
    }

    /**
     * Routes each change by source. A start edit moves the lower thumb and puts the end spinner 15
     * minutes later. An end edit moves the start spinner 15 minutes earlier, and the start
     * spinner's own event then moves the thumb. A cancellation edit moves the upper thumb, and a
     * slider move rewrites the start and cancellation spinners.
     */
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == intervalStartUpDownControl) {
            int minuteOffset = RollerTime.toMinuteOffset(intervalStartUpDownControl.getValue());
            slider.setLowerValue(minuteOffset);

            int intervalEndMinuteOffset = minuteOffset + START_INTERVAL_LENGTH;
            // Writing only when the value differs stops the start and end spinners from updating
            // each other forever.
            if (intervalEndMinuteOffset != RollerTime.toMinuteOffset(intervalEndUpDownControl.getValue())) {
                intervalEndUpDownControl.setValue(RollerTime.toDate(intervalEndMinuteOffset));
            }
        } else if (e.getSource() == intervalEndUpDownControl) {
            int minuteOffset = RollerTime.toMinuteOffset(intervalEndUpDownControl.getValue());
            // E.g. the end set to 75 puts the start at 60, whose event then sets the slider's
            // lower value to 60 and finds the end already at 75.
            int intervalStartMinuteOffset = minuteOffset - START_INTERVAL_LENGTH;
            if (intervalStartMinuteOffset != RollerTime.toMinuteOffset(intervalStartUpDownControl.getValue())) {
                intervalStartUpDownControl.setValue(RollerTime.toDate(intervalStartMinuteOffset));
            }
        } else if (e.getSource() == cancellationUpDownControl) {
            slider.setUpperValue(RollerTime.toMinuteOffset(cancellationUpDownControl.getValue()));
        } else if (e.getSource() == slider) {
            // The spinner events these writes trigger come back here and push the same values into
            // the slider, which already holds them.
            intervalStartUpDownControl.setValue(RollerTime.toDate(slider.getLowerValue()));
            cancellationUpDownControl.setValue(RollerTime.toDate(slider.getUpperValue()));
        }
    }

    private static String toDateString(int value) {
        return DATE_FORMAT.format(RollerTime.toDate(value));
    }

    /**
     * Outside listeners go on the slider, so they see every value change, including ones that
     * start from a spinner edit.
     */
    public void addChangeListener(ChangeListener l) {
        slider.addChangeListener(l);
    }

    /**
     * The lower value is set before the upper one; the spinners follow through the slider
     * listener.
     */
    public void setToDefault() {
        slider.setLowerValue(DEFAULT_LOWER_VALUE);
        slider.setUpperValue(DEFAULT_UPPER_VALUE);
    }

    public boolean isDefault() {
        return slider.getLowerValue() == DEFAULT_LOWER_VALUE && slider.getUpperValue() == DEFAULT_UPPER_VALUE;
    }

    /**
     * Same clamping and checks as the constructor; an invalid pair throws before the slider
     * changes.
     */
    public void setValues(int timeIntervalOffset, int cancellationTimeOffset) {
        // values correction
        timeIntervalOffset = Math.min(Math.max(0, timeIntervalOffset), MAX_VALUE);
        cancellationTimeOffset = Math.min(Math.max(0, cancellationTimeOffset), MAX_VALUE);
        checkValues(timeIntervalOffset, cancellationTimeOffset);

        slider.setLowerValue(timeIntervalOffset);
        slider.setUpperValue(cancellationTimeOffset);
    }

    /**
     * Read from the slider, whose lower thumb is the value this editor reports.
     */
    public int getTimeIntervalValue() {
        return slider.getLowerValue();
    }

    public int getCancellationTimeValue() {
        return slider.getUpperValue();
    }

    /**
     * Two rules: both offsets must lie within 0..MAX_VALUE, and the upper must be at least 15 past
     * the lower, e.g. (100, 110) fails because 115 > 110, while (100, 115) passes.
     */
    private static void checkValues(int timeIntervalOffset, int cancellationTimeOffset) {
        if (timeIntervalOffset < 0 || timeIntervalOffset > MAX_VALUE || cancellationTimeOffset < 0 || cancellationTimeOffset > MAX_VALUE)
            throw new IllegalArgumentException("Offset value should be between 0 and " + ActiveTimeOfDayEditor.MAX_VALUE + ".");
        if (timeIntervalOffset + ActiveTimeOfDayEditor.MIN_INTERVAL_LENGTH > cancellationTimeOffset)
            throw new IllegalArgumentException("Difference between offset values should be at least " + ActiveTimeOfDayEditor.MIN_INTERVAL_LENGTH + " minutes");
    }

    /**
     * Builds the slider's tooltips: a single value is shown as a 15-minute window, the upper thumb
     * as one time, and the range through the localized two-argument pattern.
     */
    private static class SliderTooltipFormatter implements SliderTooltip.ExtendedRangeFormatter {

        public String format(int value) {
            // E.g. lower offset 60 gives toDateString(60) + " - " + toDateString(75).
            return toDateString(value) + " - " + toDateString(value + START_INTERVAL_LENGTH);
        }

        public String formatUpper(int upperValue) {
            return toDateString(upperValue);
        }

        public String formatRange(int lowerValue, int upperValue) {
            return String.format(RANGE_FORMAT, toDateString(lowerValue), toDateString(upperValue));
        }
    }
}
