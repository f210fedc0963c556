/*
 * A time preference, in seconds, for the autocenter delay. Before saving, it clamps the entered
 * number into the property's minimum and maximum range.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.ComboBoxPropertySelector;

import java.math.BigInteger;
import java.util.Map;

public class ATAutocenterDelayPropertyManager extends TimePropertyManager {
    public ATAutocenterDelayPropertyManager() {
        super(UserProperty.AT_AUTOCENTER_DELAY, TimeFormat.SECS);
    }

    /**
     * BigInteger parses entries of any length without overflow. With a range of 1 to 60, say, "75"
     * becomes "60" and "0" becomes "1".
     */
    private void adjustSelectedItem() {
        String selectedText = selector.getSelectedItem();
        BigInteger selectedValue;
        try {
            selectedValue = new BigInteger(selectedText);
        } catch (NumberFormatException ignored) {
            // Text that is not a number is left unchanged for super.saveValue to handle.
            return;
        }
        BigInteger correctedValue = selectedValue.max(BigInteger.valueOf(UserProperty.AT_AUTOCENTER_DELAY.getMinValue()));
        correctedValue = correctedValue.min(BigInteger.valueOf(UserProperty.AT_AUTOCENTER_DELAY.getMaxValue()));
        // Writes back only when clamping changed the value, so values inside the range keep their
        // text.
        if (!correctedValue.equals(selectedValue)) {
            selector.setSelectedItem(correctedValue.toString());
        }
    }

    @Override
    public void saveValue(Map<String, String> properties) throws ParsePropertyException {
        // corrects the value if a min/max property is violated
        adjustSelectedItem();
        super.saveValue(properties);
    }
}
