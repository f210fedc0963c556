/*
 * A configurable calendar tab. Its constructor binds the context's symbol, range, navigator,
 * category and view properties, and building the CalendarMainLayout and CalCategories is handed to
 * delayTillShown. Once init has run, the tab mirrors the activity hub's custom calendars into
 * visible or hidden categories and rebuilds shapes when activities change. It also subscribes the
 * hub to the server day of the navigator range's start whenever that range fires. Configuration
 * stores the range mode, the show-all flag and the disabled categories, and detaching copies that
 * configuration into a new instance. The tab also holds the color, size and font schemes that the
 * calendar UI reads.
 */
package com.fenvetro.tos.ui.user.calendar.layouts;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.ccalendar.CustomCalendarUtils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.calendar.CustomizableMigCalendar;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MigCalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MigCalendarSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.calendar.CalCategories;
import com.fenvetro.tos.ui.user.calendar.CalDateNavigator;
import com.fenvetro.tos.ui.user.calendar.CalRangePanel;
import com.fenvetro.tos.ui.user.calendar.CalShapes;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.calendar.alert.AlertDialogUtil;
import com.fenvetro.tos.ui.user.calendar.views.AbstractView;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.CalendarActivityHub;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.RealCalendarActivityHub;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Calendar tab that holds the calendar views and their controls.
 */
public class CalendarLayout extends ConfigurableTab
    implements PropertyListener, CustomizableMigCalendar, LAFAware, DetachableComponent {

    private static final long serialVersionUID = -1368856627111662909L;

    /**
     * Preference keys for the stored range mode and the show-all flag.
     */
    private static final Node<CalRangePanel.Mode> RANGE_PROPERTY = Node.ofEnum("RANGE", CalRangePanel.DEFAULT, CalRangePanel.Mode.class);
    /**
     * Holds the disabled categories, not the selected ones. Each is written with toString, read
     * back with findByName and joined by ";".
     */
    private static final Node<List<CalendarCategory>> CATEGORY_PROPERTY =  Node.list(Node.withCodecs("CATEGORY",
            CalendarCategory::toString, CalendarCategory::findByName), ";");
    private static final Node<Boolean> SHOW_ALL_PROPERTY = Node.ofBoolean("SHOW_ALL");

    /**
     * Context shared by every bound property this tab reads and writes.
     */
    private final ContextDescriptor cd;
    private final CalendarMainLayout main;
    /**
     * Null until init runs. setCategories and the calendar updates need init to have happened
     * first.
     */
    private CalCategories categories;
    private MigCalendarColorScheme colorScheme;
    private FontResolver fontResolver;
    private FontSizeResolver fontSizeResolver;
    private MigCalendarSizeScheme sizeScheme;

    /**
     * Taken from the hub holder for this context in init; the same hub later receives range
     * subscriptions.
     */
    private CalendarActivityHub calendarActivityHub;

    public CalendarLayout(ContextDescriptor cd, boolean isLazy) {
        super(cd, LayoutType.CALENDAR, isLazy);
        this.cd = cd;

        ActionRegistry.hideAction(cd, SymbolActionItem.ADJUST_CASH);
        ActionRegistry.hideAction(cd, SymbolActionItem.ADJUST_FOREX_CASH);

        // These bindings exist before init runs, so loadConfiguration, storeConfiguration and
        // getDateRange can read and write the properties of this context.
        SymbolProperty.bindKeyAndGroup(cd);
        SymbolFilterProperty.bind(cd);
        CalRangePanel.bind(cd);
        CalDateNavigator.bind(cd);
        CalCategories.bind(cd);
        AbstractView.bind(cd);

        main = new CalendarMainLayout();

        // init is deferred; detachComponent forces any pending deferred work with
        // performAllDelayed before it copies state.
        delayTillShown(this::init);
    }

    private void init() {
        // Categories are built before main.initialize because main receives them.
        categories = new CalCategories(cd, this);
        main.initialize(cd, categories, this);

        setLayout(new BorderLayout());
        add(main.getPanel());

        calendarActivityHub = RealCalendarActivityHub.HOLDER.getHub(cd);
        // One sync now, then a re-sync on every calendar change. Activity changes only rebuild
        // shapes and repaint.
        updateCalendars(calendarActivityHub.getCustomCalendars());
        calendarActivityHub.addCalendarListener(() -> updateCalendars(calendarActivityHub.getCustomCalendars()));
        calendarActivityHub.addActivityListener(() -> {
            CalShapes.reInitShapes();
            repaint();
        });

        // Registers for navigator range changes; the add-and-fire call also runs propertyFired for
        // the current range.
        cd.addAndFireListener(CalDateNavigator.RANGE, this);
    }

    /**
     * Changes calendar view
     * @param mode calendar view mode
     * */
    public void setCalendarRangeMode(CalRangePanel.Mode mode) {
        main.setCalendarRangeMode(mode);
    }

    /**
     * Changes current date in calendar
     * @param day day the calendar shows
     * */
    public void setCalendarDay(Date day) {
        main.setCalendarDay(day);
    }

    /**
     * Changes currently shown calendars;
     * @param newCategories categories you want to see
     * */
    public void setCategories(List<CalendarCategory> newCategories) {
        categories.setCategories(newCategories);
    }

    @Override
    public String getUIClassID() {
        return "MigCalendarUI";
    }

    @Override
    public MigCalendarColorScheme getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(MigCalendarColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    @Override
    public FontSizeResolver getFontSizeResolver() {
        return fontSizeResolver;
    }

    public void setFontSizeResolver(FontSizeResolver fontSizeResolver) {
        this.fontSizeResolver = fontSizeResolver;
    }

    @Override
    public MigCalendarSizeScheme getSizeScheme() {
        return sizeScheme;
    }

    public void setSizeScheme(MigCalendarSizeScheme sizeScheme) {
        this.sizeScheme = sizeScheme;
    }

    @Override
    public Font getDefaultFont() {
        // The default font is just this component's own font.
        return getFont();
    }

    public void setFontResolver(FontResolver fontResolver) {
        this.fontResolver = fontResolver;
    }

    public FontResolver getFontResolver() {
        return fontResolver;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Customization is applied only once the tab is configured.
        if(isConfigured()) {
            categories.applyCustomization();
            main.lookAndFeelUpdated(laf);
        }
    }

    private void updateCalendars(Collection<CustomCalendar> calendars) {
        // Categories for calendars no longer present are dropped first. The eternal calendar is
        // then updated before the rest. Shapes and bottom lists are rebuilt once, after the loop,
        // which is why each calendar is updated with reInitShapes false.
        categories.retainAll(calendars);
        for (CustomCalendar calendar : CustomCalendarUtils.moveEternalToFirstPos(calendars)) {
            updateCustomCalendar(calendar, false);
        }
        main.updateBottomLists();
        CalShapes.reInitShapes();
    }

    private void updateCustomCalendar(CustomCalendar calendar, boolean reInitShapes) {
        // Null calendars are skipped. A visible calendar updates its category, and an invisible
        // one hides it.
        if(calendar == null)
            return;
        CalendarCategory category = CalendarCategory.findByCustomCalendarId(calendar.getId());
        if(calendar.isVisible())
            categories.updateCategory(category, calendar);
        else
            categories.hideCalendarCategory(category);
        if(reInitShapes) {
            main.updateBottomLists();
            CalShapes.reInitShapes();
        }
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        SymbolSelector.restoreSymbolAndGroupWithWatchlist(cd, node);
        CalRangePanel.KEY.setValue(cd, node.get(RANGE_PROPERTY));

        // Starts from all categories and removes the stored disabled ones, unless show-all is set,
        // in which case all stay selected. Example: with categories A, B, C, stored disabled [B]
        // and show-all false, A and C are selected. This is the inverse of what storeConfiguration
        // writes.
        List<CalendarCategory> selected = new ArrayList<>(CalendarCategory.CATEGORIES);
        boolean showAll = node.get(SHOW_ALL_PROPERTY);
        CalCategories.SHOW_ALL.setValue(cd, showAll);
        if (!showAll)
            selected.removeAll(node.get(CATEGORY_PROPERTY));

        CalCategories.SELECTED.setValue(cd, selected);

        // The range is reset after the new range mode has been set.
        main.resetRange();
    }

    @Override
    public boolean isShowDetachButton() {
        return false;
    }

    @Override
    public boolean isShowMenuButton() {
        return true;
    }

    @Override
    public JComponent getMenuButton(DetachActionListener detachActionListener) {
        LazyMenuButton menuButton = UIName.set(new LazyMenuButton(), "CalendarLayout.1");
        // Menu items are built by the provider, not at creation time. The alert item appears only
        // outside on-demand mode, and only when an AlertCentral exists and allows event and time
        // alerts.
        menuButton.setProvider(() -> {
            List<List<JMenuItem>> items = new ArrayList<>();

            if (!OnDemandModeProperty.KEY.isOnDemand(cd)) {
                AlertCentral alertCentral = AlertCentral.lookup(cd);
                if (alertCentral != null && alertCentral.isEventAndTimeAlertCreationAllowed())
                    items.add(Collections.singletonList(AlertDialogUtil.createOpenDialogAction(cd)));
            }

            items.add(Collections.singletonList(TitlePanel.createDetachMenuItem(detachActionListener)));
            items.addAll(new PrintExport(cd, main.getPanel(), menuButton, main, true).getAllMenuItemGroups());
            return items;
        });
        return menuButton;
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        SymbolSelector.storeSymbolAndGroupWithWatchlist(cd, node);
        node.put(RANGE_PROPERTY, CalRangePanel.KEY.getValue(cd));

        // Everything not selected is saved as disabled, so loadConfiguration can rebuild the
        // selection by removal.
        List<CalendarCategory> disabled = new ArrayList<>(CalendarCategory.CATEGORIES);
        disabled.removeAll(CalCategories.SELECTED.getValue(cd));
        node.put(CATEGORY_PROPERTY, disabled);
        node.put(SHOW_ALL_PROPERTY, CalCategories.SHOW_ALL.getValue(cd));
    }

    @Override
    public CalendarLayout detachComponent(ContextDescriptor cd) {
        // The copy is built with isLazy false and configured from preferences that this instance's
        // storeConfiguration fills.
        performAllDelayed();
        CalendarLayout calendarLayout = UIName.set(new CalendarLayout(cd, false), "CalendarLayout.2");
        calendarLayout.updatePanelLayoutKey();
        LayoutPreferences prefs = new LayoutPreferences();
        storeConfiguration(prefs);
        calendarLayout.configure(prefs);
        return calendarLayout;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // here we are responsible for calendar activity subscription
        if (key == CalDateNavigator.RANGE) {
            // The start of the possibly widened range is mapped with the server's timing to a
            // day_id, and the hub subscribes all symbols for that day.
            DateRangeI range = getDateRange();
            RealCalendarActivityHub.HOLDER.getHub(cd)
                    .subscribeToAllSymbols(TimeDef.SERVER.getByTime(range.getStartMillis()).day_id);
        }
    }

    private DateRangeI getDateRange() {
        ImmutableDateRange range = CalDateNavigator.RANGE.getValue(cd);
        // Outside month mode, the navigator range is returned unchanged.
        if (CalRangePanel.KEY.getValue(cd) != CalRangePanel.Mode.MONTH)
            return range;

        // In month mode, the range is widened to whole weeks using the range's own time zone: the
        // start moves back to the week start of its first day, and the end moves forward to the
        // week end of its last day. A range already on week boundaries is returned as is;
        // otherwise a new range is built with the same time zone and locale.
        Timing timing = TimeDef.getTiming(range.getTimeZone());
        Timing.Day startDay = timing.getByTime(range.getStartMillis());
        Timing.Day endDay = timing.getByTime(range.getEndMillis());

        if (startDay.week_start == startDay.day_start && endDay.week_end == endDay.day_end)
            return range;

        return new DateRange(startDay.week_start, endDay.week_end, false,
                range.getTimeZone(), range.getLocale());
    }
}
