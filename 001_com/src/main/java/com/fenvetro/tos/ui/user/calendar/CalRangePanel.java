/*
 * Shows one toggle button per calendar view mode and keeps the selected button in line with the
 * mode stored under KEY in a ContextDescriptor. Clicking a button writes its mode to KEY. The
 * panel listens to KEY, and on each change it selects and focuses the matching button, so changes
 * made through setCalendarRangeMode show up the same way as clicks. bind registers KEY with WEEK
 * as the default mode.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.panel.withseparators.PanelWithSeparators;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatToggleButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFirstTopNavigationFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFirstTopNavigationFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.util.Calendar;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.ButtonGroup;

public class CalRangePanel extends PanelWithSeparators.HorizontalLayoutPanel implements PropertyListener {
    public static final PropertyKey<Mode> KEY = new PropertyKey<>();
    public static final Mode DEFAULT = Mode.WEEK;
    /**
     * Each call returns a new dark or bright flat button color scheme, built from the look and
     * feel's color palette and its focus color scheme.
     */
    public static final ResourceGetter<ButtonColorScheme> BUTTON_COLOR_SCHEME_GETTER = new ResourceGetter<ButtonColorScheme>() {
        @Override
        public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkFirstTopNavigationFlatButtonColorScheme(laf.getColorPalette(),
                laf.getColorScheme().getFocusColorScheme());
        }

        @Override
        public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightFirstTopNavigationFlatButtonColorScheme(laf.getColorPalette(),
                laf.getColorScheme().getFocusColorScheme());
        }
    };

    /**
     * Filled in the constructor with a button for every Mode, so propertyFired can find the button
     * for whichever mode is stored.
     */
    private final Map<Mode, FlatToggleButton> buttons = new EnumMap<>(Mode.class);
    private final ContextDescriptor cd;

    /**
     * LIST has the same range type and calendar field as MONTH; only its title differs.
     */
    public enum Mode {
        DAY(LocalizerHook.getString_u("userbase.calendar.CalRangePanel.Mode.Day", "Day"), 44, Calendar.DAY_OF_YEAR),
        WEEK(LocalizerHook.getString_u("userbase.calendar.CalRangePanel.Mode.Week", "Week"), 43, Calendar.WEEK_OF_YEAR),
        MONTH(LocalizerHook.getString_u("userbase.calendar.CalRangePanel.Mode.Month", "Month"), 42, Calendar.MONTH),
        LIST(LocalizerHook.getString_u("userbase.calendar.CalRangePanel.Mode.List", "List"), 42, Calendar.MONTH);

        public final String title;
        private final int rangeType;
        private final int calendarField;

        Mode(String title, int rangeType, int calendarField) {
            this.title = title;
            this.rangeType = rangeType;
            this.calendarField = calendarField;
        }

        public int getRangeType() {
            return rangeType;
        }

        public int getCalendarField() {
            return calendarField;
        }

    }

    public static void bind(ContextDescriptor cd) {
        cd.bind(KEY);
        KEY.setValue(cd, DEFAULT);
    }

    /**
     * Has the same effect as a button click: the KEY listener then selects and focuses the
     * matching button.
     */
    public void setCalendarRangeMode(Mode mode) {
        KEY.setValue(cd, mode);
    }

    public CalRangePanel(ContextDescriptor cd) {
        this.cd = cd;
        // One ButtonGroup makes the toggles mutually exclusive, so selecting a button in
        // propertyFired clears the previously selected one.
        ButtonGroup bg = new ButtonGroup();
        for (Mode mode : Mode.values()) {
            FlatToggleButton button = buildButtonFor(mode);
            bg.add(button);
            add(button);
            buttons.put(mode, button);
        }

        // Registered only after every button is in buttons, because propertyFired looks buttons up
        // there.
        cd.addAndFireListener(KEY, this);
    }

    private FlatToggleButton buildButtonFor(Mode mode) {
        FlatToggleButton button = UIName.set(new FlatToggleButton(mode.title), "CalRangePanel.1");
        // A click only writes KEY; the selection and focus change comes back through
        // propertyFired.
        button.addActionListener(e -> KEY.setValue(cd, mode));
        button.setColorSchemeGetter(BUTTON_COLOR_SCHEME_GETTER);
        return button;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Reads the current mode from cd rather than from key, since this listener is registered
        // only for KEY.
        FlatToggleButton button = buttons.get(KEY.getValue(cd));
        button.setSelected(true);
        button.requestFocus();
    }
}
