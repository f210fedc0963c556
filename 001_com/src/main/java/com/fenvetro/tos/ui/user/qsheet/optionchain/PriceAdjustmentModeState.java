/*
 * Holds one adjustment mode's spinner together with the last value read from it. The spinner uses
 * US number symbols and treats empty text as zero. It also clamps typed text to the model's bounds
 * on every key release. setValue pushes a value into both the field and the spinner, while
 * updateValueFromSpinner pulls the spinner's current value back.
 */
package com.fenvetro.tos.ui.user.qsheet.optionchain;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAdjustmentMode;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

class PriceAdjustmentModeState {

    private final JSpinner spinner;

    private final FullQuoteAdjustmentMode mode;

    /**
     * Cached copy of the spinner value; it only changes through setValue or
     * updateValueFromSpinner.
     */
    private Number value;

    private static final Locale LOCALE = Locale.US;

    /**
     * Parses with US symbols to match the decimal symbols installed on the spinner's editor.
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance(LOCALE);

    public PriceAdjustmentModeState(SpinnerNumberModel spinnerModel, FullQuoteAdjustmentMode mode) {
        this.mode = mode;
        this.spinner = createSpinner(spinnerModel);
        // Seeds the cached value from the spinner model's initial value.
        updateValueFromSpinner();
    }

    public FullQuoteAdjustmentMode getMode() {
        return mode;
    }

    public Number getValue() {
        return value;
    }

    /**
     * Updates the cache and the spinner together so that getValue matches the display.
     */
    public void setValue(Number value) {
        this.value = value;
        spinner.setValue(value);
    }

    public final Number updateValueFromSpinner() {
        return value = (Number) spinner.getValue();
    }


    @Override
    public String toString() {
        return mode + ": " + value.doubleValue();
    }

    private static class EmptyFillingNumberFormatter extends NumberFormatter {

        private static final long serialVersionUID = -1936356746965043456L;

        public EmptyFillingNumberFormatter(JSpinner.NumberEditor editor) {
            super(editor.getFormat());
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            if (text.isEmpty()) {
                // Returns 0 of the spinner's value class for empty text.
                return getValueClass() == Double.class ? (Object) 0d
                        : getValueClass() == Float.class ? (Object) 0f : 0;
            }
            return super.stringToValue(text);
        }
    }

    /**
     * The editor's decimal symbols are set to US and its formatter is replaced by the
     * empty-filling copy before the editor is installed, so the spinner never shows the default
     * formatter.
     */
    private static JSpinner createSpinner(SpinnerNumberModel model) {
        JSpinner spinner = UIName.set(new JSpinner(model), "PriceAdjustmentModeState.1");
        JSpinner.NumberEditor editor = new JSpinner.NumberEditor(spinner);
        DecimalFormat format = editor.getFormat();
        format.setDecimalFormatSymbols(new DecimalFormatSymbols(LOCALE));
        NumberFormatter newFormatter = buildSpinnerFormatter(editor);
        editor.getTextField().setFormatterFactory(new DefaultFormatterFactory(newFormatter));
        setLimitCorrectorToSpinner(model, spinner, editor);
        spinner.setEditor(editor);
        return spinner;
    }

    /**
     * On each key release, a lone "-" is left alone so a negative number can be started, and a
     * leading "+" is dropped before parsing. Unparsable text counts as 0 and is only replaced if 0
     * lies outside the bounds. For example, with bounds -100 to 100, typing 150 rewrites the field
     * to 100.0.
     */
    private static void setLimitCorrectorToSpinner(final SpinnerNumberModel model,
            final JSpinner spinner, JSpinner.NumberEditor editor) {
        final JTextField jtf = editor.getTextField();
        jtf.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                String text = jtf.getText();
                if ("-".equals(text)) {
                    return;
                }
                if (text.startsWith("+")) {
                    text = text.substring(1);
                }
                double value;
                try {
                    Number n = NUMBER_FORMAT.parse(text);
                    value = n.doubleValue();
                } catch (NumberFormatException | NullPointerException | ParseException ignored) {
                    value = 0d;
                }
                if (((Number) model.getMaximum()).doubleValue() < value) {
                    updateSpinnerValues(jtf, model, spinner, (Number) model.getMaximum());
                } else if (((Number) model.getMinimum()).doubleValue() > value) {
                    updateSpinnerValues(jtf, model, spinner, (Number) model.getMinimum());
                }
            }
        });
    }

    /**
     * Writes the clamped value to the model, the spinner and the text field; the text is in double
     * form, such as "100.0".
     */
    private static void updateSpinnerValues(JTextField jtf, SpinnerNumberModel model, JSpinner spinner, Number value) {
        model.setValue(value);
        spinner.setValue(value);
        jtf.setText(String.valueOf(value.doubleValue()));
        spinner.updateUI();
    }

    /**
     * Copies bounds, value class, overwrite mode and allowsInvalid from the editor's own
     * formatter, so the new formatter differs only in how it handles empty text.
     */
    private static NumberFormatter buildSpinnerFormatter(JSpinner.NumberEditor editor) {

        NumberFormatter oldFormatter = (NumberFormatter) editor.getTextField().getFormatter();
        NumberFormatter newFormatter = new EmptyFillingNumberFormatter(editor);
        newFormatter.setMaximum(oldFormatter.getMaximum());
        newFormatter.setMinimum(oldFormatter.getMinimum());
        newFormatter.setValueClass(oldFormatter.getValueClass());
        newFormatter.setOverwriteMode(oldFormatter.getOverwriteMode());
        newFormatter.setAllowsInvalid(oldFormatter.getAllowsInvalid());
        return newFormatter;
    }

}
