/*
 * Combo box model that turns a chosen PredefinedValue into a plain Double carrying the sign of the
 * current selection. For example, with -100 selected, picking predefined 50 stores -50. With
 * nothing selected, or zero selected, the value is stored as given, and non-predefined values pass
 * through unchanged.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.math.TosMath;

import javax.swing.DefaultComboBoxModel;

public class QuantityComboBoxModel extends DefaultComboBoxModel<Number> {
    /**
     * Copies the number and display text of a FormattedValue, so that setSelectedItem can tell a
     * predefined choice from a typed value.
     */
    public static class PredefinedValue extends FormattedValue {
        public PredefinedValue(FormattedValue fv) {
            super(fv.doubleValue(), fv.toString());
        }
    }

    @Override
    public void setSelectedItem(Object value) {
        if (value instanceof PredefinedValue) {
            Object current = getSelectedItem();
            double currentSign = current == null ? 0d : Math.signum(((Number)current).doubleValue());
            double selected = ((Number)value).doubleValue();
            double newSign = Math.signum(selected);
            if (currentSign != 0d && !TosMath.equals(currentSign, newSign)) {
                selected = -selected;
            }
            // The stored selection is a boxed Double, so the predefined wrapper and its text are
            // dropped.
            value = selected;
        }
        super.setSelectedItem(value);
    }
}
