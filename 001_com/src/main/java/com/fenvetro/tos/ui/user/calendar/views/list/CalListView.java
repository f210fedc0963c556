/*
 * Shows calendar activities as a scrollable vertical list of month sections, each a month header
 * over an activity table. A reload is requested when the panel is shown, when the symbol, symbol
 * filter or selected categories change, when hub activities change, or when user properties change
 * the time zone. Each request goes to ListViewLoader, which calls getEventsByMonth on its own
 * thread and then applies the result through retainAll and updateMonth. Month panels are kept in
 * ascending order of a key equal to year * 100 plus the zero-based month, so March 2024 is 202402.
 * exportTo writes the same grouping to an Exporter, one table per month.
 */
package com.fenvetro.tos.ui.user.calendar.views.list;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.user.calendar.CalActivityColumn;
import com.fenvetro.tos.ui.user.calendar.CalActivityListUtil;
import com.fenvetro.tos.ui.user.calendar.CalCategories;
import com.fenvetro.tos.ui.user.calendar.CalendarActivityTableModel;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.views.AbstractView;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.RealCalendarActivityHub;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.RecurringActivityCopier;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;
import com.fenvetro.util.Timing;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.filter.Filter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CalListView {
    /**
     * Shared by all instances. createMonthPanel sets its time zone, and the user-properties
     * listener compares the current zone against it to decide whether a reload is needed.
     */
    static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MMMMM yyyy");
    private static final Dimension DEFAULT_PREF_SIZE = new Dimension(400, 400);

    private final JPanel panel;     // reloads the list when shown
    private final JPanel view;
    /**
     * Does the loading on its own thread; reload only signals it.
     */
    private final ListViewLoader loader;
    /**
     * Context used to look up the time zone, the activity filter and the activity hub.
     */
    private final ContextDescriptor cd;

    public CalListView(ContextDescriptor cd) {
        // Showing the panel triggers a load here because reload does nothing while the panel is
        // hidden, so changes made while it was hidden are picked up when it is shown.
        panel = UIName.set(new JPanel(new BorderLayout()) {
            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                if (visible)
                    reload();
            }
        }, "CalListView.4");
        this.cd = cd;
        view = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0f)), "CalListView.2");      // stack month panels
        loader = new ListViewLoader(cd, this);
        JComponent wrappedView = ViewWithTrailingIconFactory.wrap(cd, view);
        JScrollPane scroller = UIName.set(new JScrollPane(
            wrappedView, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
        ), "CalListView.5");
        scroller.getVerticalScrollBar().setUnitIncrement(10);
        scroller.setPreferredSize(DEFAULT_PREF_SIZE);
        panel.add(scroller, BorderLayout.CENTER);
        // One listener serves the property keys and the activity hub. It ignores events while the
        // panel is hidden, and the setVisible override catches up when the panel is shown.
        PropertyListener reloadListener = new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                if (panel.isVisible())
                    reload();
            }
        };
        cd.addListener(SymbolProperty.KEY, reloadListener);
        cd.addListener(SymbolFilterProperty.SYMBOLS, reloadListener);
        cd.addListener(CalCategories.SELECTED, reloadListener);
        // Hub activity changes carry no key, so null is passed; the listener does not read the
        // key.
        RealCalendarActivityHub.HOLDER.getHub(cd).addActivityListener(() -> reloadListener.propertyFired(null));
        // Month keys and header text depend on the time zone, so a user-property change reloads
        // only when the resolved zone differs from the one last set on MONTH_FORMAT.
        cd.addListener(UserProperties.KEY, key -> {
            TimeZone newTimeZone = CalActivityListUtil.getCurrentTimeZone(cd);
            if (!MONTH_FORMAT.getTimeZone().equals(newTimeZone))
                reload();
        });
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Does nothing while hidden. ListViewLoader.reload only marks work and wakes its thread, so
     * several calls made before a load finishes collapse into one fresh load.
     */
    private void reload() {
        if (!panel.isVisible())
            return;
        loader.reload();
    }

    /**
     * Called with the keys of a fresh load, and drops the panels for months that no longer have
     * activities. The index advances only when a panel is kept, because remove shifts the
     * following components down one place.
     */
    synchronized void retainAll(Set<Integer> months) {
        for (int i = 0; i < view.getComponentCount();) {
            MonthPanel panel = (MonthPanel) view.getComponent(i);
            if (!months.contains(panel.getYearMonth())) {
                view.remove(i);
                view.revalidate();
            } else
                i++;
        }
    }

    /**
     * Reuses an existing panel by swapping its table rows, or builds a new one and inserts it in
     * key order. The panels in view stay sorted and unique, and findMonthPanel and
     * insertMonthPanel rely on that.
     */
    synchronized void updateMonth(int yearMonth, List<CalendarActivity> activities) {
        MonthPanel monthPanel = findMonthPanel(yearMonth);
        if (monthPanel != null) {
            monthPanel.setActivities(activities);
        } else
            insertMonthPanel(createMonthPanel(yearMonth, activities));
    }

    /**
     * Linear scan that stops at the first larger key, since panels are in ascending order. Returns
     * null when the month is absent.
     */
    private MonthPanel findMonthPanel(int yearMonth) {
        for (int i = 0; i < view.getComponentCount(); i++) {
            MonthPanel panel = (MonthPanel) view.getComponent(i);
            if (panel.getYearMonth() == yearMonth)
                return panel;
            if (panel.getYearMonth() > yearMonth)
                return null;
        }
        return null;
    }

    private MonthPanel createMonthPanel(int yearMonth, List<CalendarActivity> activities) {
        TimeZone timeZone = CalActivityListUtil.getCurrentTimeZone(cd);
        // Setting the shared format's zone here keeps the header text in the same zone that was
        // used to build the month keys.
        MONTH_FORMAT.setTimeZone(timeZone);
        Calendar calendar = Calendar.getInstance(timeZone);
        // Day 1 is set before the year and month so a lenient calendar cannot roll over: starting
        // from January 31, setting only the month to February would give a date in March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Decodes the key: 202402 gives year 2024 and zero-based month 2, which is March.
        calendar.set(Calendar.YEAR, yearMonth / 100);
        calendar.set(Calendar.MONTH, yearMonth % 100);
        TosColumnList columns = createColumnList();
        // The calendar keeps the current time of day, but any instant inside the month gives the
        // same month range.
        DateRangeI dateRange = getMonthRange(calendar.getTimeInMillis(), timeZone);
        JComponent header = new StaticSection(UIName.set(
            new FlatLabel(MONTH_FORMAT.format(calendar.getTime())), "CalListView.1"));
        NodeTableModel<CalendarActivity> tableModel = new CalendarActivityTableModel(
            cd, new ArrayEntityList(activities), columns, dateRange);
        TosNodeTable<CalendarActivity> table = CalActivityListUtil.getTable(cd, tableModel);
        return UIName.set(new MonthPanel(yearMonth, header, table), "CalListView.3");
    }

    /**
     * Inserts before the first panel with a larger key, or appends when no key is larger. A
     * duplicate key throws IllegalArgumentException, so updateMonth checks with findMonthPanel
     * first.
     */
    private synchronized void insertMonthPanel(MonthPanel panel) {
        for (int i = 0; i < view.getComponentCount(); i++) {
            MonthPanel aPanel = (MonthPanel) view.getComponent(i);
            if (aPanel.getYearMonth() == panel.getYearMonth())
                throw new IllegalArgumentException("Panel " + panel.getYearMonth() + " already exists");
            if (aPanel.getYearMonth() > panel.getYearMonth()) {
                view.add(panel, i);
                view.revalidate();
                return;
            }
        }
        view.add(panel);
        view.revalidate();
    }

    private static TosColumnList createColumnList() {
        return CalActivityColumn.createDefaultColumnList();
    }

    /**
     * Loads and groups activities on the calling thread rather than reading the panels on screen.
     * It then exports each month that has activities as its own titled table, in ascending month
     * order.
     */
    public void exportTo(Exporter exporter) {
        TimeZone timeZone = CalActivityListUtil.getCurrentTimeZone(cd);
        TosColumnList columnList = createColumnList();
        Collection<CalActivityColumn> columns = AbstractView.getColumnListForExport(columnList);
        Calendar calendar = GregorianCalendar.getInstance(timeZone);
        // Fixed to day 1 once before the loop, so each key's year and month can be set without
        // overflowing into the next month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Map<Integer, List<CalendarActivity>> eventsByMonth = getEventsByMonth(timeZone);
        for (Integer yearMonth : eventsByMonth.keySet()) {
            calendar.set(Calendar.YEAR, yearMonth / 100);
            calendar.set(Calendar.MONTH, yearMonth % 100);
            String title = MONTH_FORMAT.format(calendar.getTime());
            Collection<CalendarActivity> activities = eventsByMonth.get(yearMonth);
            AbstractView.exportActivitiesTable(cd, exporter, columns, title, activities,
                getMonthRange(calendar.getTimeInMillis(), timeZone));
        }
    }

    /**
     * Filters the hub's activities, adds the copies produced by RecurringActivityCopier, then
     * groups the result by the month each one starts in. Called from the loader thread and from
     * exportTo.
     */
    SortedMap<Integer, List<CalendarActivity>> getEventsByMonth(TimeZone timeZone) {
        Filter f = AbstractView.createActivityFilter(cd);
        return groupByMonth(RecurringActivityCopier.copyRecurringActivities(
            cd, RealCalendarActivityHub.HOLDER.getHub(cd).getCalendarActivities(f::accept)), timeZone);
    }

    /**
     * Each activity goes into the month of its start time in timeZone. For example, a start at
     * 23:30 UTC on 31 March falls in April in a zone two hours ahead. TreeMap keeps the months
     * ascending, so panels can be added in order.
     */
    private static SortedMap<Integer, List<CalendarActivity>> groupByMonth(Collection<CalendarActivity> activities, TimeZone timeZone) {
        // key is year * 100 + zero-based month, sorted ascending
        return activities.stream()
            .collect(Collectors.groupingBy(activity -> {
                Calendar occurrence = Calendar.getInstance(timeZone);
                occurrence.setTimeInMillis(activity.getStart());
                return occurrence.get(Calendar.YEAR) * 100 + occurrence.get(Calendar.MONTH);
            }, TreeMap::new, Collectors.toList()));
    }

    /**
     * Only checks whether any hub activity passes the current filter. findAny stops at the first
     * match, so no grouping or recurring copies are needed.
     */
    public boolean canExport() {
        Filter f = AbstractView.createActivityFilter(cd);
        return RealCalendarActivityHub.HOLDER.getHub(cd).findAny(f::accept).isPresent();
    }

    /**
     * Wraps the start and end of the month that contains millis, as Timing reports them for
     * timeZone, into a DateRange used by the table models and by export.
     */
    static DateRangeI getMonthRange(long millis, TimeZone timeZone) {
        Timing.Day day = new Timing(timeZone).getByTime(millis);
        return new DateRange(day.month_start, day.month_end, false, timeZone, Locale.US);
    }

}
