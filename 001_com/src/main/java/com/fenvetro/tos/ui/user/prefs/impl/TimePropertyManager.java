/*
 * Preference manager for a time-valued property, edited in a combo box with a unit label beside
 * it. The combo offers the property's GUI options and may be editable. Saving accepts one of those
 * options, one of the extra special-case strings given to the constructor, or any text
 * Integer.valueOf accepts. Anything else throws ParsePropertyException with a message naming the
 * property and its unit.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.ComboBoxPropertySelector;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import javax.swing.JComponent;

public class TimePropertyManager extends DefaultPropertyManager<ComboBoxPropertySelector<String>> {

    private static final String INVALID_TIME_VALUE = LocalizerHook.getString_u(
        "userbase.prefs.impl.TimePropertyManager.InvalidTimeValue",
        "%1$s should be number of %2$s");

    protected final TimeFormat timeFormat;

    /**
     * The caller's collection is copied here, so later changes to it have no effect and duplicates
     * collapse.
     */
    private final Collection<String> specialCases = new HashSet<String>();


    public TimePropertyManager(AbstractProperty property, TimeFormat timeFormat) {
        this(property, timeFormat, Collections.<String>emptySet());
    }

    public TimePropertyManager(AbstractProperty property, TimeFormat timeFormat, Collection<String> specialCases) {
        super(property, new Selector(property.getGuiOptions(), property.isGuiEditable(), property.getGuiName(),
            timeFormat));
        this.timeFormat = timeFormat;
        this.specialCases.addAll(specialCases);
    }

    @Override
    public void saveValue(Map<String, String> props) throws ParsePropertyException {
        getProperty().setGuiValue(props, getFormattedProperty());
    }

    protected String getFormattedProperty() throws ParsePropertyException {
        String strValue = selector.getSelectedItem();
        // Checks run in this order: listed options, then special cases, then integer parsing. A
        // null selection matches neither of the first two and fails parsing, so it ends in
        // ParsePropertyException.
        for (String option: getProperty().getGuiOptions()) {
            if (option.equals(strValue))
                return strValue;
        }
        if (specialCases.contains(strValue))
            return strValue;
        try {
            // The parsed number is discarded; the check only validates, and the original text is
            // returned unchanged. Integer.valueOf accepts "-5" but rejects " 30", because it does
            // not trim.
            Integer.valueOf(strValue);
        } catch (NumberFormatException e) {
            throw new ParsePropertyException(getProperty(), getErrorMessage());
        }
        return strValue;
    }

    protected String getErrorMessage() {
        // With the default English text, a property named Timeout in SECS yields "Timeout should
        // be number of secs".
        return String.format(INVALID_TIME_VALUE, getProperty().getGuiName(), timeFormat.getExt());
    }

    public enum TimeFormat {
        MINS(LocalizerHook.getString_u("userbase.prefs.impl.Constants.Mins", "mins")),
        SECS(LocalizerHook.getString_u("userbase.prefs.impl.Constants.Secs", "secs")),
        MS(LocalizerHook.getString_u("userbase.prefs.impl.Constants.Ms", "ms"));

        private final String ext;

        TimeFormat(String ext) {
            this.ext = ext;
        }

        public String getExt() {
            return ext;
        }
    }

    private static class Selector extends ComboBoxPropertySelector<String> {
        private final JComponent timeName;

        public Selector(String[] initial, boolean editable, String description, TimeFormat format) {
            super(initial, editable, description, false);
            this.timeName = PreferencesPanelLayoutFillHelper.createLabel(format.getExt());
        }

        @Override
        public void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper) {
            // The unit label is added to the same row, right after the combo box.
            fillHelper.addProperty(description, new Component[]{control, timeName});
        }
    }

}
