/*
 * Builds a calendar panel with a header (month selection panel above a Sunday-first weekday row),
 * a GridCalendarTable in the centre and, in PICKER mode only, a footer holding a today button.
 * Month changes in the selection panel flow to the grid through switchMonth, and every range the
 * grid reports flows back to refresh the today button. Colours come from the current look-and-feel
 * scheme, picked per mode, and updateUI reapplies them only once construction has finished. The
 * remaining public methods hand their calls on to the grid or the selection panel.
 */
package com.fenvetro.tos.ui.user.datepicker;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.LineSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.CalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.Nullable;

/**
 * The main part of a calendar view and the only part of date picker.
 * Contains mechanisms for switching months and showing the current month.
 *
 * @see GridCalendarTable
 */
public class HeaderedCalendarTable extends JPanel implements MenuPackable {
    /**
     * Each label is looked up once at class load, and the second argument is the text used when no
     * localized string is found.
     */
    private static final String TODAY = LocalizerHook.getString_u("userbase.datepicker.HeaderedCalendarTable.Today", "Today");
    private static final String GO_TO_TODAY = LocalizerHook.getString_u("userbase.datepicker.HeaderedCalendarTable.GoToToday", "<html><u>Go to today</u></html>");
    private static final String SUNDAY = LocalizerHook.getString_u("userbase.datepicker.WeekDayHeaderPanel.Sunday", "Su");
    private static final String MONDAY = LocalizerHook.getString_u("userbase.datepicker.WeekDayHeaderPanel.Monday", "Mo");
    private static final String TUESDAY = LocalizerHook.getString_u("userbase.datepicker.WeekDayHeaderPanel.Tuesday", "Tu");
    private static final String WEDNESDAY = LocalizerHook.getString_u("userbase.datepicker.WeekDayHeaderPanel.Wednesday", "We");
    private static final String THURSDAY = LocalizerHook.getString_u("userbase.datepicker.WeekDayHeaderPanel.Thursday", "Th");
    private static final String FRIDAY = LocalizerHook.getString_u("userbase.datepicker.WeekDayHeaderPanel.Friday", "Fr");
    private static final String SATURDAY = LocalizerHook.getString_u("userbase.datepicker.WeekDayHeaderPanel.Saturday", "Sa");

    /**
     * The mode picks the colour scheme, adds the footer only for PICKER and the outer border only
     * for CALENDAR, and limits packMenu to PICKER; ON_DEMAND gets the picker colours with neither
     * footer nor outer border.
     */
    protected HeaderedCalendarTableMode mode; // display mode
    private final GridCalendarTable gct;
    private final CalendarTableSelectionPanel selectionPanel;
    private final JPanel gridPanel;
    private final JPanel lowerPanel;
    private JPanel headerPanel;
    private WeekDayHeaderPanel weekDayHeaderPanel;
    private final FlatButton todayButton;
    /**
     * Kept as one instance so updateTodayButton can remove and re-add the same listener without it
     * being registered twice.
     */
    private final ActionListener buttonUpdater;

    // guards updateUI() calls made by the superclass constructor before the fields are set
    private final boolean isInitialized;

    public HeaderedCalendarTable(Calendar calendar) {
        this(calendar, HeaderedCalendarTableMode.CALENDAR);
    }
    public HeaderedCalendarTable(Calendar calendar, HeaderedCalendarTableMode mode) {
        super(new BorderLayout());
        this.mode = mode;
        // upper panel creation
        selectionPanel = UIName.set(new CalendarTableSelectionPanel(calendar, this), "HeaderedCalendarTable.3");

        // grid
        gct = UIName.set(new GridCalendarTable(calendar, this), "HeaderedCalendarTable.8");
        // grid wrapper for grid and its border
        gridPanel = UIName.set(new JPanel(new BorderLayout()), "HeaderedCalendarTable.4");
        gridPanel.add(gct, BorderLayout.CENTER);
        // The border colour is resolved through the look and feel each time it is painted, so it
        // follows scheme switches.
        final Border innerBorder = new SeahorseLineBorder(0.5f, new SingleResourceGetter(laf -> getCalendarColorScheme(laf.getColorScheme()).getGridBorderColor()));
        gridPanel.setBorder(innerBorder);
        lowerPanel = UIName.set(new JPanel(new BorderLayout()), "HeaderedCalendarTable.5");
        // Today button creation
        todayButton = UIName.set(new FlatButton(), "HeaderedCalendarTable.1");
        todayButton.setColorSchemeGetter(new ResourceGetter<ButtonColorScheme>() {
            @Override
            public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                // The hover and pressed colours return the normal background, so the flat button
                // shows no visual change when hovered or clicked.
                return new DarkFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
                    public Color getForegroundColor() {
                        return getCalendarColorScheme(laf.getColorScheme()).getTodayButtonEnabledColor();
                    }
                    @Override
                    public Color getButtonDisabledForegroundColor() {
                        return getCalendarColorScheme(laf.getColorScheme()).getTodayButtonDisabledColor();
                    }

                    public Color getButtonBackgroundHoverColor() {
                        return getBackgroundColor();
                    }

                    @Override
                    public Color getButtonBackgroundPressedColor() {
                        return getBackgroundColor();
                    }
                };
            }

            @Override
            public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new BrightFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
                    @Override
                    public Color getForegroundColor() {
                        return getCalendarColorScheme(laf.getColorScheme()).getTodayButtonEnabledColor();
                    }
                    @Override
                    public Color getButtonDisabledForegroundColor() {
                        return getCalendarColorScheme(laf.getColorScheme()).getTodayButtonDisabledColor();
                    }

                    public Color getButtonBackgroundHoverColor() {
                        return getBackgroundColor();
                    }

                    @Override
                    public Color getButtonBackgroundPressedColor() {
                        return getBackgroundColor();
                    }
                };
            }
        });
        // Selects today as both the start and end of the range, using the default time zone; the
        // grid then fires its range listener, which disables the button.
        buttonUpdater = e -> setRange(Calendar.getInstance(), Calendar.getInstance());
        // Sets the initial button state from the starting calendar, because the range listener
        // below only fires on later changes.
        updateTodayButton(calendar);
        gct.addRangeListener((from, to) -> updateTodayButton(from));

        final LineSeparator separator = UIName.set(new LineSeparator(), "HeaderedCalendarTable.9");
        separator.setColorSchemeGetter(new SingleResourceGetter(laf -> new ComponentColorSchemeImpl(
                () -> laf.getColorScheme().getCalendarColorScheme().getBehindGridBackgroundColor(),
                () -> laf.getColorScheme().getCalendarColorScheme().getBorderColor()
        )));
        lowerPanel.add(separator, BorderLayout.NORTH); // separated with gridPanel
        final JPanel wrapper = UIName.set(new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 2)), "HeaderedCalendarTable.2");
        wrapper.add(todayButton);
        lowerPanel.add(wrapper, BorderLayout.CENTER);
        final Border lowerBorder = new SeahorseMatteBorder(
                new FixedResourceGetter(new InsetsSizeSchemeImpl(0.5f, 0.5f, 0f, 0.5f)),
                new SingleResourceGetter(laf -> getCalendarColorScheme(laf.getColorScheme()).getBorderColor()));
        lowerPanel.setBorder(lowerBorder);
        // Must run before isInitialized is set and before updateUI, since updateUI dereferences
        // headerPanel and weekDayHeaderPanel, which only createHeaderPanel assigns.
        add(createHeaderPanel(), BorderLayout.NORTH);
        add(gridPanel, BorderLayout.CENTER);
        if (mode == HeaderedCalendarTableMode.PICKER) {
            add(lowerPanel, BorderLayout.SOUTH);
        }
        // Set only after every panel field is assigned, so that later updateUI calls can use them
        // safely.
        isInitialized = true;
        selectionPanel.addListener(this::switchMonth);
        final Border outerBorder = new SeahorseLineBorder(0.1f, new SingleResourceGetter(laf -> getCalendarColorScheme(laf.getColorScheme()).getBorderColor()));
        if (mode == HeaderedCalendarTableMode.CALENDAR) {
            setBorder(outerBorder);
        }
        // Applies the colours now, because any updateUI calls made during construction returned
        // early.
        updateUI();
    }

    /**
     * Passes straight to the grid, which handles the time zone change itself.
     */
    public void updateTimeZone(TimeZone timeZone) {
        gct.updateTimeZone(timeZone);
    }

    /**
     * Moves the selection panel to the given date; the grid is not touched here.
     */
    public void synchronizeSelector(Calendar calendar) {
        selectionPanel.migrateDate(calendar);
    }

    /**
     * Also the target of the selection panel listener, so picking a month in the header moves the
     * grid to it.
     */
    public void switchMonth(Calendar to) {
        gct.switchMonth(to);
    }

    @Override
    public void packMenu() {
        if (mode == HeaderedCalendarTableMode.PICKER) {
            // Re-sizes the enclosing popup after the content changes size; outside a popup the
            // lookup returns null and nothing happens.
            final JPopupMenu popup = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, this);
            if (popup != null)
                popup.pack();
        }
    }

    public void setRange(Calendar startDate, Calendar endDate) {
        gct.setRange(startDate, endDate);
    }

    public void setMode(GridCalendarTable.RangeMode mode) {
        gct.setMode(mode);
    }

    HeaderedCalendarTableMode getDisplayMode() {
        return mode;
    }

    /**
     * For example, CALENDAR mode returns getCalendarColorScheme(), while PICKER and ON_DEMAND both
     * return getCalendarPickerColorScheme().
     */
    private CalendarColorScheme getCalendarColorScheme(ColorScheme colorScheme) {
        return mode == HeaderedCalendarTableMode.CALENDAR ? colorScheme.getCalendarColorScheme() : colorScheme.getCalendarPickerColorScheme();
    }

    /**
     * Shows a disabled "Today" label when the range starts today, and otherwise an enabled link
     * that jumps to today; a null start counts as not today.
     */
    private void updateTodayButton(@Nullable Calendar from) {
        // Today is taken in the start date's own time zone, so a range start in another zone is
        // compared against that zone's current day.
        if (from != null && GridCalendarTable.isSameDay(from, Calendar.getInstance(from.getTimeZone()))) {
            todayButton.setEnabled(false);
            todayButton.setText(TODAY);
            // Removing the listener means a disabled button cannot still trigger a jump.
            todayButton.removeActionListener(buttonUpdater);
        } else {
            todayButton.setText(GO_TO_TODAY);
            todayButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
            // Removing before adding keeps exactly one registration however often the range
            // changes.
            todayButton.removeActionListener(buttonUpdater);
            todayButton.addActionListener(buttonUpdater);
            todayButton.setEnabled(true);
        }
    }

    @Override
    public void updateUI() {
        // The JPanel constructor calls updateUI before these fields exist, so that call and any
        // other early call must do nothing.
        if (!isInitialized) return;
        // The scheme is read from the look and feel active for this component, so a scheme switch
        // takes effect on the next call.
        final CalendarColorScheme ccs = getCalendarColorScheme(LAFUtil.getCurrent(this).getColorScheme());
        gridPanel.setBackground(ccs.getBehindGridBackgroundColor());
        lowerPanel.setBackground(ccs.getBehindGridBackgroundColor());
        headerPanel.setBackground(ccs.getHeaderBackgroundColor());
        weekDayHeaderPanel.updateLabelsForeground(ccs.getHeaderWeekDayColor());
    }

    private JPanel createHeaderPanel() {
        headerPanel = UIName.set(new JPanel(new BorderLayout()), "HeaderedCalendarTable.6");
        headerPanel.add(selectionPanel, BorderLayout.NORTH);
        weekDayHeaderPanel = UIName.set(new WeekDayHeaderPanel(), "HeaderedCalendarTable.7");
        headerPanel.add(weekDayHeaderPanel, BorderLayout.CENTER);
        return headerPanel;
    }

    public GridCalendarTable getGCT() {
        return gct;
    }

    private static class WeekDayHeaderPanel extends JPanel {
        /**
         * Every weekday label shares this one fixed size scheme.
         */
        private static final ResourceGetter<LayoutSizeScheme> SIZE_GETTER = new FixedResourceGetter(new LayoutSizeSchemeImpl(new FontSizeDimension(2.5f, 1.8f)));

        private final List<JLabel> labels = new ArrayList<>();

        public WeekDayHeaderPanel() {
            // One row of seven equal columns, always starting with Sunday whatever the locale.
            super(new GridLayout(1, 7));
            String[] columns = {SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY};
            setBorder(new EmptyBorder(0, 3, 0, 3));
            for (String name : columns) {
                final CustomLabel label = UIName.set(new CustomLabel(name, SwingConstants.CENTER), "HeaderedCalendarTable.7");
                label.setLayoutSizeSchemeGetter(SIZE_GETTER);
                label.setVerticalAlignment(SwingConstants.CENTER);
                add(label);
                labels.add(label);
            }
        }

        /**
         * Called from updateUI, so the weekday labels change colour together with the header
         * background.
         */
        public void updateLabelsForeground(Color labelsForeground) {
            for (JLabel label : labels)
                label.setForeground(labelsForeground);
        }
    }

    /**
     * CALENDAR shows the standalone bordered view, PICKER adds the today footer, and ON_DEMAND
     * uses picker colours without a footer.
     */
    public enum HeaderedCalendarTableMode {
        PICKER, CALENDAR, ON_DEMAND
    }
}
