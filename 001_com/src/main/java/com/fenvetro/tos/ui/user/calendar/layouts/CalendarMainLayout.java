/*
 * Builds the main calendar screen: a bordered panel with a title bar on top, the date navigator
 * stacked over the category tree on the west, and the main view in the center. The title bar holds
 * the symbol selector, a Today button, previous and next arrows and a navigation combo box on one
 * side, and the range panel on the other. initialize has to run first, since the panel, views and
 * context descriptor are only assigned there. One date spinner is shared with the main view, and
 * the arrow buttons forward mouse events to its own arrow buttons. When the user's time zone
 * changes, the spinner is rebuilt and handed again to both arrows and the main view.
 */
package com.fenvetro.tos.ui.user.calendar.layouts;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.calendar.CustomizableMigCalendar;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.calendar.CalActivityListUtil;
import com.fenvetro.tos.ui.user.calendar.CalCategories;
import com.fenvetro.tos.ui.user.calendar.CalDateNavigator;
import com.fenvetro.tos.ui.user.calendar.CalRangePanel;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.calendar.NavigationComboBox;
import com.fenvetro.tos.ui.user.calendar.util.CalendarConstants;
import com.fenvetro.tos.ui.user.calendar.views.CalMainView;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.util.Timing;
import com.miginfocom.calendar.spinner.SlimDateSpinner;
import com.miginfocom.util.LicenseValidator;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class CalendarMainLayout implements LAFAware, Exportable {
    /**
     * Key passed to the calendar library's license validator by the static initializer below.
     */
    @NonNls
    private static final String MIGCALENDAR_LICENCE = "MIGCALENDAR_LICENSE_KEY_PLACEHOLDER";

    private static final String TODAY_TEXT = LocalizerHook.getString_u(
            "userbase.calendar.layouts.CalendarMainLayout.TodayText", "Today");

    /**
     * The %s is filled by getTitle with the symbol and category filter text.
     */
    private static final String CALENDAR = LocalizerHook.getString_u(
            "userbase.calendar.layouts.CalendarMainLayout.Calendar", "Calendar %s");

    public static final Object SOURCE = CalendarConstants.CALENDAR_MAIN_LAYOUT_SOURCE;

    private JPanel mainLayout;
    private CalDateNavigator dateNavigator;
    private SlimDateSpinner spinner;
    private CalMainView mainView;
    private CalRangePanel calRangePanel;
    private ContextDescriptor cd;
    /**
     * Kept as fields so reinstallSpinner can point the existing title-bar arrows at a new
     * spinner's buttons.
     */
    private ArrowButton decreaseButton;
    private ArrowButton increaseButton;

    /**
     * Set at the end of initialize so lookAndFeelUpdated skips updates that arrive before mainView
     * exists.
     */
    private boolean initialized;

    static {
        // Runs once when the class loads, before initialize builds any calendar component.
        LicenseValidator.setLicenseKey(MIGCALENDAR_LICENCE);
    }

    public void initialize(ContextDescriptor cd, CalCategories tree, CustomizableMigCalendar customization) {
        // The spinner must exist before CalMainView, which receives it, and before
        // getLeftComponents, which wraps its arrow buttons.
        spinner = createSpinner(CalActivityListUtil.getCurrentTimeZone(cd));
        mainLayout = UIName.set(new JPanel(new BorderLayout()), "CalendarMainLayout.3");
        mainView = new CalMainView(cd, customization, spinner);
        dateNavigator = new CalDateNavigator(cd);
        JPanel westPanel = UIName.set(new JPanel(new BorderLayout()), "CalendarMainLayout.4");
        westPanel.add(dateNavigator.getPanel(), BorderLayout.NORTH);
        westPanel.add(tree.getPanel(), BorderLayout.CENTER);
        calRangePanel = UIName.set(new CalRangePanel(cd), "CalendarMainLayout.5");
        // Needs dateNavigator and spinner already built, because the Today button and the arrows
        // take their listeners and targets from them.
        Component[] leftComponents = getLeftComponents(cd);
        Component[] rightComponents = {calRangePanel};
        var title = new StaticSection(UIName.set(
            new DefaultTitlePanel(leftComponents, rightComponents, true), "CalendarMainLayout.6"));
        mainLayout.add(title, BorderLayout.NORTH);
        mainLayout.add(westPanel, BorderLayout.WEST);
        mainLayout.add(mainView.getPanel(), BorderLayout.CENTER);

        resetRange();
        // The listener uses the cd parameter, so it works even though the field is assigned
        // afterwards. The spinner is rebuilt only when the recomputed zone differs from the
        // spinner's, so other user-property changes leave it alone.
        cd.addListener(UserProperties.KEY, p -> {
            if (p.getValue(cd) != null) {
                TimeZone newTimeZone = CalActivityListUtil.getCurrentTimeZone(cd);
                if (!newTimeZone.equals(spinner.getTimeZone()))
                    reinstallSpinner(newTimeZone);
            }
        });
        // Stored last; setCalendarDay and getTitle read this field.
        this.cd = cd;
        this.initialized = true;
    }

    /**
     * Only the day of year is copied from the old spinner. The year and time of day come from the
     * current moment in the new zone, so an old date on day 45 of last year becomes day 45 of the
     * current year.
     */
    private void reinstallSpinner(TimeZone timeZone) {
        Calendar selectedDateCal = Calendar.getInstance(timeZone);
        selectedDateCal.set(Calendar.DAY_OF_YEAR, spinner.getDate().get(Calendar.DAY_OF_YEAR));
        spinner = createSpinner(timeZone);
        spinner.setDate(selectedDateCal);
        // The arrow buttons keep their place in the title bar and only change where they forward
        // events, so the title bar is not rebuilt.
        decreaseButton.setButton(spinner.getDecreaseArrowButton());
        increaseButton.setButton(spinner.getIncreaseArrowButton());
        mainView.reinstallSpinner(spinner);
    }

    /**
     * Steps one day per arrow press (step 1 on DAY_OF_YEAR) and shows dates as yyyy-MM-dd with the
     * US locale, whatever the user's locale.
     */
    private static SlimDateSpinner createSpinner(TimeZone timeZone) {
        return UIName.set(new SlimDateSpinner(
                timeZone,
                Locale.US,
                1,
                Calendar.DAY_OF_YEAR,
                new SimpleDateFormat("yyyy-MM-dd")), "CalendarMainLayout.2");

    }

    private Component[] getLeftComponents(ContextDescriptor cd) {
        // The order of this list is the order in which the components are handed to the title
        // panel.
        List<Component> components = new ArrayList<Component>();
        SymbolSelector symbolSelector =
                new SymbolSelector(cd, SymbolValidator.COMPOSITE, PopupPosition.FLOATING, true, WatchListMenuMode.SIMPLE);
        components.add(symbolSelector.getSelectorComponent());
        var todayButton = UIName.set(new FlatButton(TODAY_TEXT), "CalendarMainLayout.1");
        todayButton.addActionListener(dateNavigator.createTodayButtonActionListener());
        components.add(todayButton);
        decreaseButton = new ArrowButton(SeahorseIconsCache.getIcon(IconFontCharacter.ARROW_WEST), spinner.getDecreaseArrowButton());
        increaseButton = new ArrowButton(SeahorseIconsCache.getIcon(IconFontCharacter.ARROW_EAST), spinner.getIncreaseArrowButton());
        components.add(decreaseButton);
        components.add(increaseButton);
        components.add(createNavigationComboBox(cd));
        return components.toArray(new Component[components.size()]);
    }

    private static NavigationComboBox createNavigationComboBox(ContextDescriptor cd) {
        // Starts in MONTH mode, and choosing an entry writes that range into
        // CalDateNavigator.RANGE on the context.
        NavigationComboBox comboBox =
                new NavigationComboBox(cd, CalRangePanel.Mode.MONTH, p -> CalDateNavigator.RANGE.setValue(cd, p));
        UIName.set(comboBox, "CalendarMainLayout.7");
        // One listener serves both keys. After a range-mode change it switches the combo box mode
        // first and then, in every case, re-selects the current range so the shown selection
        // matches the new mode.
        PropertyListener cdListener = p -> {
            // Compares the changed key by identity to tell a mode change from a range change.
            if (p == CalRangePanel.KEY) {
                comboBox.setMode(CalRangePanel.KEY.getValue(cd), cd);
            }
            comboBox.setSelectedRange(CalDateNavigator.RANGE.getValue(cd));
        };
        cd.addAndFireListener(CalRangePanel.KEY, cdListener);
        cd.addAndFireListener(CalDateNavigator.RANGE, cdListener);
        return comboBox;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        if (!initialized)
            return;
        mainView.lookAndFeelUpdated(laf);
    }

    /**
     * Null until initialize has run.
     */
    public JPanel getPanel() {
        return mainLayout;
    }

    public void setCalendarRangeMode(CalRangePanel.Mode mode) {
        calRangePanel.setCalendarRangeMode(mode);
    }

    public void setCalendarDay(Date date) {
        // The date is mapped to a day in the user's current time zone, so a moment near midnight
        // lands on the day as seen in that zone.
        TimeZone timeZone = CalActivityListUtil.getCurrentTimeZone(cd);
        Timing.Day day = new Timing(timeZone).getByTime(date.getTime());
        dateNavigator.resetRange(timeZone, day);
    }

    public void resetRange() {
        dateNavigator.resetRange();
    }

    @Override
    @NonNls
    public String getTitle() {
        // Example: symbol XYZ with categories A and B selected gives "for XYZ only A, B", which
        // becomes "Calendar for XYZ only A, B" with the default template.
        StringBuilder filter = new StringBuilder();
        String symbol = SymbolProperty.KEY.getValue(cd);
        if (symbol != null) {
            filter.append("for").append(' ').append(symbol).append(' ');
        } else if (SymbolFilterProperty.WATCHLIST.getValue(cd) != null) {
            int id = SymbolFilterProperty.WATCHLIST.getValue(cd);
            // A watchlist id of 0 adds no "for" part.
            if (id != 0)
                filter.append("for").append(' ').append(WatchListAgent.getWatchList(cd, id).getName()).append(' ');
        }
        List<CalendarCategory> selected = CalCategories.SELECTED.getValue(cd);
        List<CalendarCategory> all = new ArrayList<>(CalendarCategory.CATEGORIES);
        // If the selection holds every known category the text is "all events". Otherwise the
        // selected names are joined with ", ", and an empty selection leaves just "only ".
        if (selected.containsAll(all)) {
            filter.append("all events");
        } else {
            filter.append("only").append(' ');
            boolean isFirst = true;
            for (CalendarCategory cc : selected) {
                if (isFirst)
                    isFirst = false;
                else
                    filter.append(", ");
                filter.append(cc.getGuiName());
            }
        }
        return String.format(CALENDAR, filter.toString());
    }

    @Override
    public String getFileNameSuffix() {
        return "Calendar";
    }

    @Override
    public long getFileTimestamp() {
        // The time of the call, not the date of the calendar data shown.
        return System.currentTimeMillis();
    }

    @Override
    public void exportTo(Exporter exporter) {
        // Export content and availability both come from the main view.
        mainView.exportTo(exporter);
    }

    @Override
    public boolean canExport() {
        return mainView.canExport();
    }

    public void updateBottomLists() {
        mainView.updateBottomLists();
    }

    /**
     * Button that forwards its click, press and release events to the spinner's arrow button.
     */
    private static class ArrowButton extends FlatButton implements MouseListener {

        /**
         * Points at the current spinner's arrow button and is replaced through setButton when the
         * spinner is rebuilt.
         */
        private AbstractButton button;

        public ArrowButton(Icon icon, AbstractButton button) {
            super(icon);
            this.button = button;
            // Listens to its own mouse events so it can pass them on to the target button's
            // listeners.
            addMouseListener(this);
        }

        public void setButton(AbstractButton button) {
            this.button = button;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // The source is rewritten on the same event object, so the spinner's listeners see it
            // as coming from their own button.
            e.setSource(button);
            for (MouseListener listener : button.getMouseListeners()) {
                listener.mouseClicked(e);
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            e.setSource(button);
            for (MouseListener listener : button.getMouseListeners()) {
                listener.mousePressed(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            e.setSource(button);
            for (MouseListener listener : button.getMouseListeners()) {
                listener.mouseReleased(e);
            }
        }

        /**
         * Enter and exit are not passed on; only click, press and release reach the spinner.
         */
        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }
    }
}
