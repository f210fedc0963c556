/*
 * Builds a one-row range filter from a low-value spinner, a range slider and a high-value spinner,
 * all sharing one HighLowRangeModel of ints. The IntegerConverter turns caller values of type T
 * into those ints and back. The spinners read and write the model through the adapter classes
 * below, which listen to the model, so any change to it, such as from the slider, shows up in both
 * spinners. Listeners passed to addChangeListener are registered on the shared model itself.
 */
package com.fenvetro.tos.ui.controls.filter;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.commonui.slider.SeahorseSliderDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.HighLowRangeModel;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.RangeSlider;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;

import java.awt.GridLayout;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;

public class MinMaxControl<T extends Comparable<T>> extends JPanel {
    
    /**
     * Static, so every instance shares it; it shows an empty string for any value and parses any
     * text to null, which blanks the spinner fields while disabled.
     */
    private static final DefaultFormatterFactory BLANK = new DefaultFormatterFactory(new BlankFormatter());

    /**
     * Formatter factory that shows the model's bounds as the Numeric.MIN and Numeric.MAX text; it
     * reaches the spinner fields only through setEnabled.
     */
    private final DefaultFormatterFactory factory;
    private final HighLowRangeModel model;
    private final IntegerConverter<T> converter;
    private final JSpinner lowSpinner;
    private final JSpinner highSpinner;

    public MinMaxControl(IntegerConverter<T> conv, T low, T high, T min, T max) {
        super(new GridLayout(1, 3));
        this.model = new HighLowRangeModel(conv.toInt(low), conv.toInt(high), conv.toInt(min), conv.toInt(max));
        this.converter = conv;
        setBorder(FormConst.createInnerGapBorder());
        NumberEditorFormatter<T> formatter = new NumberEditorFormatter<>(model, NumberFormat.getInstance(), conv);
        this.factory = new DefaultFormatterFactory(formatter);
        // The UIName names tell apart the low spinner, the slider and the high spinner, and both
        // spinners step by the converter's step size.
        add(lowSpinner = UIName.set(new JSpinner(new LowValueModelAdapter(model, conv.getStepSize())), "MinMaxControl.2"));
        RangeSlider slider = UIName.set(new RangeSlider(model), "MinMaxControl.3");
        slider.setLayoutSizeSchemeGetter((ResourceGetter) new SimpleLayoutSizeSchemeGetter(10.0F, null));
        add(SeahorseSliderDefaults.wrapRangeSliderWithEditorInsets(slider));
        add(highSpinner = UIName.set(new JSpinner(new HighValueModelAdapter(model, conv.getStepSize())), "MinMaxControl.1"));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled spinners get blank text instead of numbers; enabling installs the bounds-aware
        // formatter.
        DefaultFormatterFactory newFactory = enabled ? factory : BLANK;
        ((JSpinner.DefaultEditor) lowSpinner.getEditor()).getTextField().setFormatterFactory(newFactory);
        ((JSpinner.DefaultEditor) highSpinner.getEditor()).getTextField().setFormatterFactory(newFactory);
    }

    /**
     * getMin and getMax return the selected low and high values, while getMinValue and getMaxValue
     * return the bounds of the whole range.
     */
    public T getMin() {
        return converter.toType(model.getLow());
    }

    public void setMin(T min) {
        model.setLow(converter.toInt(min));
    }

    public T getMax() {
        return converter.toType(model.getHigh());
    }

    public void setMax(T max) {
        model.setHigh(converter.toInt(max));
    }

    public T getMinValue() {
        return converter.toType(model.getMinimum());
    }

    public void setMinValue(T min) {
        model.setMinimum(converter.toInt(min));
    }

    public T getMaxValue() {
        return converter.toType(model.getMaximum());
    }

    public void setMaxValue(T max) {
        model.setMaximum(converter.toInt(max));
    }

    public void addChangeListener(ChangeListener listener) {
        model.addChangeListener(listener);
    }

    /**
     * Shows the model's low value as the spinner value; the high adapter below does the same for
     * the high value.
     */
    static class LowValueModelAdapter extends SpinnerModelAdapter<HighLowRangeModel> {
        private static final long serialVersionUID = 6404830222204685664L;

        LowValueModelAdapter(HighLowRangeModel model, int stepSize) {
            super(model);
            setStepSize(stepSize);
        }

        @Override
        public Object getValue() {
            return model.getLow();
        }

        @Override
        public void setValue(Object obj) {
            // The base call throws IllegalArgumentException on a null or non-Number value and
            // keeps the stored number used for stepping; the model then takes only the int part,
            // so a Double 4.7 becomes 4.
            super.setValue(obj);
            model.setLow(((Number) obj).intValue());
        }
    }

    static class HighValueModelAdapter extends SpinnerModelAdapter<HighLowRangeModel> {
        private static final long serialVersionUID = 560939933075638647L;

        HighValueModelAdapter(HighLowRangeModel model, int stepSize) {
            super(model);
            setStepSize(stepSize);
        }

        @Override
        public Object getValue() {
            return model.getHigh();
        }

        @Override
        public void setValue(Object obj) {
            super.setValue(obj);
            model.setHigh(((Number) obj).intValue());
        }
    }

    static class BlankFormatter extends JFormattedTextField.AbstractFormatter {
        private static final long serialVersionUID = 1469180333200786759L;

        @Override
        public Object stringToValue(String text) throws ParseException {
            return null;
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            return "";
        }
    }
}
