/*
 * Edits one minute offset in 0..375 with an ExtentSlider and a time spinner, which stateChanged
 * keeps in sync. The value 150 is the default. While the slider is at 150 it shows its REMAINING
 * extent; at any other value it shows none, and every slider change rechecks this. Inputs to the
 * constructor and setValue are clamped into range. restrict narrows the slider's bounds and first
 * snaps an out-of-range value to the nearer bound.
 */
package com.fenvetro.tos.ui.user.ccroller.editor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.ExtentSlider;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.SliderLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.SliderTooltip;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.util.legacy.updown.control.TimeSpinnerControl;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.TimeUpDownSpinnerModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MoveToMKTEditor extends JPanel implements ChangeListener {

    private static final int MAX_VALUE = 375;
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm");
    private static final String OPEN = LocalizerHook.getString_u("userbase.ccroller.editor.MoveToMKTEditor.Open", "OPEN");
    private static final String CLOSE = LocalizerHook.getString_u("userbase.ccroller.editor.MoveToMKTEditor.Close", "CLOSE");
    /**
     * The slider starts at 150, which is the default value.
     */
    private final ExtentSlider slider = UIName.set(new ExtentSlider(ExtentSlider.Type.NONE, 0, 0, MAX_VALUE, 150), "MoveToMKTEditor.1");
    private final TimeSpinnerControl upDownControl = UIName.set(new TimeSpinnerControl(new TimeUpDownSpinnerModel(1, RollerTime.toDate(0), RollerTime.toDate(MAX_VALUE),
            RollerTime.toDate(0), DATE_FORMAT)), "MoveToMKTEditor.2");

    /**
     * Clamping to 0..MAX_VALUE before checkValue means the check cannot throw here.
     */
    public MoveToMKTEditor(int initialValue, ResourceGetter<LayoutSizeScheme> upDownControlWidth) {
        super(new SeahorseBorderLayout(1.0f / 2, 0));

        // values correction
        initialValue = Math.min(Math.max(0, initialValue), MAX_VALUE);
        checkValue(initialValue);

        // The spinner is set before its listener is attached, so this write does not reach
        // stateChanged.
        upDownControl.setValue(RollerTime.toDate(initialValue));
        upDownControl.addChangeListener(this);
        SliderLabel.installAtBounds(slider, OPEN, CLOSE);
        SliderTooltip.install(slider, new SliderTooltip.Formatter() {

            public String format(int value) {
                return DATE_FORMAT.format(RollerTime.toDate(value));
            }
        });
        // Added before setValue, so the slider change syncs the spinner and the tail state.
        slider.addChangeListener(this);
        slider.setValue(initialValue);
        // Called directly so the tail state is right even if setValue caused no change event.
        setTailVisible(isDefault());
        upDownControl.setLayoutSizeSchemeGetter(upDownControlWidth);
        add(upDownControl, SeahorseBorderLayout.WEST);
        slider.setBorder(new SeahorseEmptyBorder(1, 0, 0, 0));
        add(slider, SeahorseBorderLayout.CENTER);
    }

    /**
     * A value outside the new range moves to the nearer bound, with ties going to the maximum,
     * e.g. value 200 with bounds 0..120 goes to 120, and value 10 with bounds 30..300 goes to 30.
     * The maximum is then capped at MAX_VALUE, while the minimum is used as given.
     */
    public void restrict(int minValue, int maxValue) {
        if (slider.getValue() < minValue || slider.getValue() > maxValue) {
            if (slider.getValue() - minValue < maxValue - slider.getValue()) {
                slider.setValue(minValue);
            } else {
                slider.setValue(maxValue);
            }
        }
        slider.setMinimum(minValue);
        slider.setMaximum(Math.min(maxValue, MAX_VALUE));
    }

    public void addChangeListener(ChangeListener l) {
        slider.addChangeListener(l);
    }

    /**
     * Outside listeners sit on the slider, so their events carry the slider as source; this
     * accepts those events and events from the editor itself.
     */
    public boolean checkListenerSource(Object source) {
        return source == this || source == slider;
    }

    /**
     * True shows the slider's REMAINING extent; false shows none.
     */
    public void setTailVisible(boolean visible) {
        slider.setType(visible ? ExtentSlider.Type.REMAINING : ExtentSlider.Type.NONE);
    }

    public void setToDefault() {
        slider.setValue(150);
    }

    public boolean isDefault() {
        return slider.getValue() == 150;
    }

    /**
     * Clamps first, so an out-of-range value is pulled to 0 or MAX_VALUE rather than rejected.
     */
    public void setValue(int value) {
        // values correction
        value = Math.min(Math.max(0, value), MAX_VALUE);
        checkValue(value);

        slider.setValue(value);
    }

    public int getValue() {
        return slider.getValue();
    }

    private static void checkValue(int initialValue) {
        if (initialValue < 0 || initialValue > MAX_VALUE)
            throw new IllegalArgumentException("Offset value should be between 0 and " + MAX_VALUE + ".");
    }

    /**
     * Spinner edits move the slider. Slider moves update the spinner and recheck the tail, so the
     * tail shows only at the default of 150.
     */
    public void stateChanged(ChangeEvent event) {
        if (event.getSource() == upDownControl) {
            slider.setValue(RollerTime.toMinuteOffset(upDownControl.getValue()));
        } else if (event.getSource() == slider) {
            upDownControl.setValue(RollerTime.toDate(slider.getValue()));
            setTailVisible(isDefault());
        }
    }
}
