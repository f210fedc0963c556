/*
 * Shows a property's numeric values in a combo box in the DoubleFormat.INTEGER_SEPARATORS display
 * form while storing them as plain integer strings. Values read from the map are reformatted
 * before they are displayed or compared. On save, text that matches one of the property's GUI
 * options is stored unchanged; any other text is parsed, reformatted in the combo, and stored as
 * its integer part. Text that cannot be parsed raises ParsePropertyException.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.ComboBoxPropertySelector;

import java.util.Collection;
import java.util.Map;

/**
 * This class works with properties values formatted to user-friendly text.
 */
public class FormattedPropertyManager extends DefaultComboBoxPropertyManager {

    private static final DoubleFormat DEFAULT_FORMAT = DoubleFormat.INTEGER_SEPARATORS;

    public FormattedPropertyManager(final AbstractProperty property) {
        super(property);
    }

    @Override
    public void setValue(final Map<String, String> properties, final Collection<? extends AccountSummary> accounts) {
        // Non-numeric values pass through formatItem unchanged, so option names are still shown as
        // they are.
        String newValue = formatItem(getProperty().getGuiValue(properties));
        ((ComboBoxPropertySelector) selector).setSelectedItem(newValue);
    }

    @Override
    public boolean isChanged(final Map<String, String> properties) {
        String givenValue = getProperty().getGuiValue(properties);
        Object currentValue = ((ComboBoxPropertySelector) selector).getSelectedItem();
        // The stored value is formatted the same way as the display before comparing, so the same
        // number written in a different text form counts as unchanged.
        return givenValue == null ? currentValue != null : !formatItem(givenValue).equals(currentValue);
    }

    @Override
    public void saveValue(final Map<String, String> properties) throws ParsePropertyException {
        getProperty().setGuiValue(properties, getFormatedProperty());
    }

    /**
     * Option names are checked before any parsing, so option text is never reformatted.
     */
    private String getFormatedProperty() throws ParsePropertyException {
        String strValue = selector.getSelectedItem();
        for (String option : getProperty().getGuiOptions()) {
            if (option.equals(strValue)) {
                return strValue;
            }
        }
        try {
            Double value = DEFAULT_FORMAT.parse(strValue);
            // Writing the formatted text back to the selector shows the user the normalized form
            // of what they entered.
            strValue = DEFAULT_FORMAT.format(value.doubleValue());
            ((ComboBoxPropertySelector)selector).setSelectedItem(strValue);
            // intValue truncates toward zero, so a parsed 1500.9 is stored as "1500".
            return String.valueOf(value.intValue());
        } catch (NumberFormatException ignored) {
            // A parse failure becomes a ParsePropertyException that carries the property, and
            // saveValue passes it on to its caller.
            throw new ParsePropertyException(getProperty(),
                getProperty().getGuiName() + " should be Integer value");
        }

    }

    /**
     * Round-trips the text through DEFAULT_FORMAT to normalize it; on NumberFormatException the
     * input is returned as it is.
     */
    private static String formatItem(final String guiValue) {
        try {
            return DEFAULT_FORMAT.format(DEFAULT_FORMAT.parse(guiValue));
        } catch (NumberFormatException ignored) {
            return guiValue;
        }
    }

}
