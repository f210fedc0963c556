/*
 * Edits a percentage from 0 to 100, initially 50, with an ExtentSlider and a percentage up-down
 * spinner. The slider's lower end is labelled Mid and its upper end Nat, and its tooltip shows the
 * value with a percent sign. stateChanged copies values between the slider and the spinner. It
 * listens to the spinner's model rather than the spinner control. Values outside 0..100 are
 * rejected with IllegalArgumentException, not clamped.
 */
package com.fenvetro.tos.ui.user.ccroller.editor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.ExtentSlider;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.SliderLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.SliderTooltip;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.util.legacy.UpDownSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.PercentageUpDownSpinnerModel;

import java.awt.ComponentOrientation;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OrderPriceEditor extends JPanel implements ChangeListener {

    private static final String MID = LocalizerHook.getString_u("userbase.ccroller.editor.OrderPriceEditor.Mid", "Mid");
    private static final String NAT = LocalizerHook.getString_u("userbase.ccroller.editor.OrderPriceEditor.Nat", "Nat");
    private static final String VALUE_LIMITS = LocalizerHook.getString_u("userbase.ccroller.editor.OrderPriceEditor.ValueLimits",
            "Initial value should be between %1$d and %2$d.");

    private static final int MIN_VALUE = 0;
    private static final int MAX_VALUE = 100;
    private static final int INITIAL_VALUE = 50;
    private final JSlider slider = UIName.set(new ExtentSlider(0, 0, MAX_VALUE, INITIAL_VALUE), "OrderPriceEditor.1");
    /**
     * The spinner model steps by 1 within MIN_VALUE..MAX_VALUE; stateChanged tells its events
     * apart by comparing the source with this model.
     */
    private final PercentageUpDownSpinnerModel upDownModel = new PercentageUpDownSpinnerModel(1, MIN_VALUE, MAX_VALUE, INITIAL_VALUE);
    private final UpDownSpinner<Integer, SpinnerModeInterface, PercentageUpDownSpinnerModel> upDownControl = UIName.set(new UpDownSpinner<Integer, SpinnerModeInterface, PercentageUpDownSpinnerModel>(upDownModel), "OrderPriceEditor.2");

    public OrderPriceEditor(int initialValue, ResourceGetter<LayoutSizeScheme> upDownControlWidth) {
        super(new SeahorseBorderLayout(1.0f / 2, 0));
        // Rejects an out-of-range value before any listener or component is set up.
        checkPriceValue(initialValue);
        // Sets left-to-right orientation on this panel itself; this call does not reach the child
        // components.
        setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        // The model is observed rather than the spinner, so stateChanged compares event sources
        // against upDownModel.
        upDownModel.addChangeListener(this);
        // Runs before the slider listener is attached; the model event still sets the slider, and
        // the slider is set again below.
        upDownControl.setValue(initialValue);
        SliderLabel.installAtBounds(slider, MID, NAT);
        SliderTooltip.install(slider, new SliderTooltip.Formatter() {

            public String format(int value) {
                // E.g. 30 is shown as "30%".
                return value + "%";
            }
        });
        slider.addChangeListener(this);
        // With the listener now attached, this change copies the value back into the spinner.
        slider.setValue(initialValue);
        upDownControl.setLayoutSizeSchemeGetter(upDownControlWidth);
        add(upDownControl, SeahorseBorderLayout.WEST);
        slider.setBorder(new SeahorseEmptyBorder(1, 0, 0, 0));
        add(slider, SeahorseBorderLayout.CENTER);
    }

    /**
     * Outside listeners attach to the slider, so their events carry the slider as source, which
     * checkListenerSource accepts.
     */
    public void addChangeListener(ChangeListener l) {
        slider.addChangeListener(l);
    }

    public boolean checkListenerSource(Object source) {
        return source == this || source == slider;
    }

    /**
     * Validates before changing the slider; the spinner follows through stateChanged.
     */
    public void setValue(int value) {
        checkPriceValue(value);
        slider.setValue(value);
    }

    public int getValue() {
        return slider.getValue();
    }

    /**
     * Both bounds are inclusive: 0 and 100 pass, while -1 or 101 throw.
     */
    private static void checkPriceValue(int initialValue) {
        if (initialValue < MIN_VALUE || initialValue > MAX_VALUE)
            throw new IllegalArgumentException(String.format(VALUE_LIMITS, MIN_VALUE, MAX_VALUE));
    }

    /**
     * Events whose source is not the spinner model are treated as slider changes and copied into
     * the spinner.
     */
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == upDownModel) {
            slider.setValue(upDownControl.getValue());
        } else {
            upDownControl.setValue(slider.getValue());
        }
    }
}
