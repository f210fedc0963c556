/*
 * Shows calendar activities for an event alert as a selectable, sortable table and keeps it in
 * step with the alert model. A refilter can be triggered by several sources: changes to the
 * model's category, custom event, date type or loaded context; a change to the context's symbol
 * property; or the shared activity hub. Each refilter builds a predicate, fetches matching
 * activities through the model, hands the filter back to the model and replaces the entity list.
 * Checked rows live in an EventAlertSelectionManager stored in the context descriptor, which
 * selectAllActivitiesFromAlertModel and setSelectedActivitiesToModel copy from and to the model.
 * dispose detaches the hub listener.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.calendar.BuiltInCalendarCategories;
import com.fenvetro.tos.ui.user.calendar.CalActivityColumn;
import com.fenvetro.tos.ui.user.calendar.CalActivityListUtil;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.calendar.SymbolFilter;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CustomCalendarActivity;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.CalendarActivityHub;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.RealCalendarActivityHub;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.tables.ArrowSortingModel;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public class EventAlertTableModel extends TosNodeTableModel<CalendarActivity> {
    /**
     * Count limit passed to CalActivityListUtil.filterByTimeAndCount on every refilter.
     */
    public static final int MAX_EVENT_COUNT = 50;

    private static final int IS_SELECTED_WIDTH = 20;
    private static final int DETAILS_WIDTH = 660;

    /**
     * The checkbox column is first in both column specs, so getColumnClass and isCellEditable can
     * test it by position in either layout.
     */
    private static final int IS_SELECTED_COLUMN_INDEX = 0;

    /**
     * Spec format is comma-separated CODE:width pairs; this one gives IS_SELECTED 20, TIME 160 and
     * DETAILS 660, a total of 840.
     */
    private static final String CAL_TABLE_COLUMNS = CalActivityColumn.Code.IS_SELECTED + ":" + IS_SELECTED_WIDTH + ","
        + CalActivityColumn.Code.TIME + ":160," + CalActivityColumn.Code.DETAILS + ":" + DETAILS_WIDTH;
    /**
     * Same layout with the payable-date column in place of TIME; chosen only for dividend alerts
     * on the payable date type.
     */
    private static final String DIVIVDEND_P_TABLE_COLUMNS = CalActivityColumn.Code.IS_SELECTED + ":"
        + IS_SELECTED_WIDTH + "," + CalActivityColumn.Code.DIVIDEND_PAYABLE_TIME + ":160,"
        + CalActivityColumn.Code.DETAILS + ":" + DETAILS_WIDTH;

    private final TosColumnList calColumnList = TosColumnListFactory.createColumnList(CalActivityColumn.getColumnMap(),
        CAL_TABLE_COLUMNS);
    private final TosColumnList paybleDateTimeColumnList = TosColumnListFactory.createColumnList(CalActivityColumn.getColumnMap(),
        DIVIVDEND_P_TABLE_COLUMNS);

    /**
     * Looked up by name in the shared column map so sorting can target the time column of
     * whichever list is active.
     */
    private static final TosEntityColumn<CalendarActivity> TIME_COLUMN =
        (TosEntityColumn) CalActivityColumn.getColumnMap().get(CalActivityColumn.Code.TIME.name());

    private static final TosEntityColumn<CalendarActivity> DIVIDEND_PAYABLE_TIME_COLUMN =
        (TosEntityColumn) CalActivityColumn.getColumnMap().get(CalActivityColumn.Code.DIVIDEND_PAYABLE_TIME.name());

    private static final long serialVersionUID = 53382826692328073L;

    private final EventAlertModel alertModel;
    /**
     * Kept so dispose can remove this exact instance from the hub.
     */
    private final CalendarActivityHub.Listener activityListener;

    private Consumer<CalendarActivity> singleActivityFilterListener;

    public EventAlertTableModel(ContextDescriptor cd, EventAlertModel alertModel) {
        super(cd, null, null);

        setColumnList(columnList);

        this.alertModel = alertModel;
        // The manager is stored in cd under its key, so anything reading
        // EventAlertSelectionManager.KEY from the same context shares this selection; non-concrete
        // alerts get showAllSelected.
        EventAlertSelectionManager eventAlertSelectionManager = new EventAlertSelectionManager();
        eventAlertSelectionManager.setShowAllSelected(!isConcrete());
        cd.bind(EventAlertSelectionManager.KEY);
        EventAlertSelectionManager.KEY.setValue(cd, eventAlertSelectionManager);

        // Sort requests on the checkbox column are dropped; other columns sort as usual.
        setSortingModel(new ArrowSortingModel<>() {
            @Override
            public void setSorting(EntityColumn<? super CalendarActivity> column, @NotNull SortingMode sorting) {
                if (!column.getName().equals(CalActivityColumn.Code.IS_SELECTED.name())) {
                    super.setSorting(column, sorting);
                }
            }
        });

        // Default is ascending time; applyDividendTypeChanged later moves the current mode onto
        // whichever time column is active.
        sortingModel.setSorting(TIME_COLUMN, SortingMode.ASC);

        // Registered after the sorting model exists because applyDividendTypeChanged reads its
        // current mode; category and date-type changes share one handler since either can switch
        // column lists.
        alertModel.addAndFireCalendarCategoryListener(this::applyDividendTypeChanged);
        alertModel.addAndFireCustomEventListener(this::applyTableFilter);
        alertModel.addAndFireCorporateEventDateTypeListener(this::applyDividendTypeChanged);
        alertModel.addAndFireAlertContextLoadedListener(this::applySingleActivityFilterIfNeeded);

        cd.addListener(SymbolProperty.KEY, new SymbolChangeListener());

        // Hub notifications only queue a refilter through Threads.invokeLater instead of
        // refiltering on the notifying thread.
        activityListener = () -> Threads.invokeLater(this::applyTableFilter);
        RealCalendarActivityHub.HOLDER.getHub(cd).addActivityListener(activityListener);
    }

    void dispose() {
        RealCalendarActivityHub.HOLDER.getHub(cd).removeActivityListener(activityListener);
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The cast holds because both column lists are built from CalActivityColumn's column map.
        CalActivityColumn entityColumn = (CalActivityColumn) columnList.get(column);
        return entityColumn.getValueAt(cd, getEntity(row), 0, this);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Reporting Boolean for column 0 lets a JTable render and edit it as a checkbox.
        if (columnIndex == IS_SELECTED_COLUMN_INDEX) {
            return Boolean.class;
        } else {
            return super.getColumnClass(columnIndex);
        }
    }

    private void singleActivityFilterApplied(CalendarActivity activity) {
        if (singleActivityFilterListener != null) {
            singleActivityFilterListener.accept(activity);
        }
    }

    public void setSingleActivityFilterListener(Consumer<CalendarActivity> listener) {
        singleActivityFilterListener = listener;
    }

    public boolean isConcrete() {
        return alertModel.isConcrete();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (column == IS_SELECTED_COLUMN_INDEX) {
            return true;
        } else {
            return super.isCellEditable(row, column);
        }
    }

    /**
     * Clears first so nothing stale stays checked, then checks every activity held by the alert
     * model.
     */
    public void selectAllActivitiesFromAlertModel() {
        final EventAlertSelectionManager selectionManager = EventAlertSelectionManager.KEY.getValue(cd);
        selectionManager.clear();
        selectionManager.addAll(alertModel.getAllActivities());
    }

    /**
     * Writes the checked rows back as the model's activity list, the reverse of
     * selectAllActivitiesFromAlertModel.
     */
    public void setSelectedActivitiesToModel() {
        final EventAlertSelectionManager selectionManager = EventAlertSelectionManager.KEY.getValue(cd);
        List<CalendarActivity> selected = selectionManager.getAll();
        alertModel.setActivities(selected);
    }

    /**
     * With exactly one activity in the model, the table is refiltered around it and the listener
     * told; with zero or several nothing happens.
     */
    private void applySingleActivityFilterIfNeeded() {
        final List<CalendarActivity> alertModelActivities = alertModel.getAllActivities();
        if (alertModelActivities.size() == 1) {
            applyTableFilter(alertModelActivities.get(0));
            singleActivityFilterApplied(alertModelActivities.get(0));
        }
    }

    /**
     * Dividend alerts on the payable date get the payable-date columns, everything else the plain
     * time columns; the sorting mode is kept while the sort key moves. The selection is cleared
     * because the row set is rebuilt right after.
     */
    private void applyDividendTypeChanged() {
        if (alertModel.getCalendarCategory() == BuiltInCalendarCategories.DIVIDENDS
            && alertModel.getCorporateEventDateType() == AlertData.CorporateEventDateType.PAYABLE) {

            setColumnList(paybleDateTimeColumnList);
            sortingModel.setSorting(DIVIDEND_PAYABLE_TIME_COLUMN, sortingModel.getSorting());
        } else {
            setColumnList(calColumnList);
            sortingModel.setSorting(TIME_COLUMN, sortingModel.getSorting());
        }
        EventAlertSelectionManager.KEY.getValue(cd).clear();
        applyTableFilter();
    }

    private void applyTableFilter() {
        applyTableFilter(null);
    }

    /**
     * The filter is stored in the model even when null and the entity list is always replaced, so
     * an invalid symbol selector leaves an empty table.
     */
    private void applyTableFilter(CalendarActivity selected) {
        final Predicate<CalendarActivity> filter = createActivityFilter();
        final Collection<CalendarActivity> activities = getActivities(filter, selected);
        alertModel.setFilter(filter);
        setEntityList(new ArrayEntityList(activities));
    }

    /**
     * True only for symbol alerts whose context symbol is null or "", e.g. symbol "" gives true;
     * non-symbol alerts always give false.
     */
    private boolean isMarketEventWithEmptySymbol() {
        if (!alertModel.isAlertHasSymbol()) {
            return false;
        }

        String symbol = SymbolProperty.KEY.getValue(cd);
        return symbol == null || symbol.isEmpty();
    }

    /**
     * Null when the symbol selector is invalid. Symbol alerts filter by category and, once a
     * symbol is entered, also by SymbolFilter; otherwise a chosen custom event takes precedence
     * over the category.
     */
    private Predicate<CalendarActivity> createActivityFilter() {
        if (!alertModel.isSymbolSelectorValid()) {
            return null;
        }

        final Predicate<CalendarActivity> predicate;
        if (alertModel.isAlertHasSymbol()) {
            final Predicate<CalendarActivity> filter = new SingleCalendarCategoryFilter(alertModel.getCalendarCategory());
            if (isMarketEventWithEmptySymbol()) {
                predicate = filter;
            } else {
                final SymbolFilter symbolFilter = new SymbolFilter(cd);
                predicate = filter.and(activity -> symbolFilter.accept(activity));
            }
        } else if (alertModel.getCustomEvent() != null) {
            predicate = new CustomEventFilter(alertModel.getCustomEvent());
        } else {
            predicate = new SingleCalendarCategoryFilter(alertModel.getCalendarCategory());
        }

        return predicate;
    }

    /**
     * Picks the filterByTimeAndCount overload by whether an activity was passed in; both get
     * MAX_EVENT_COUNT and the model's date type.
     */
    private Collection<CalendarActivity> getActivities(Predicate<CalendarActivity> filter, CalendarActivity selected) {
        if (filter == null) {
            return Collections.emptyList();
        }

        final List<CalendarActivity> allActivities = alertModel.fetchAllCalendarActivities(filter, selected);
        if (selected == null) {
            return CalActivityListUtil.filterByTimeAndCount(cd, allActivities, MAX_EVENT_COUNT,
                alertModel.getCorporateEventDateType());
        } else {
            return CalActivityListUtil.filterByTimeAndCount(cd, allActivities, selected, MAX_EVENT_COUNT,
                alertModel.getCorporateEventDateType());
        }
    }

    /**
     * Compares by reference, so only the exact category instance held by the model passes.
     */
    private static class SingleCalendarCategoryFilter implements Predicate<CalendarActivity> {
        private final CalendarCategory calendarCategory;

        SingleCalendarCategoryFilter(CalendarCategory calendarCategory) {
            this.calendarCategory = calendarCategory;
        }

        @Override
        public boolean test(CalendarActivity activity) {
            return activity.getCategory() == calendarCategory;
        }
    }

    /**
     * Accepts only custom activities whose event id equals the chosen event's; other activity
     * types are rejected.
     */
    private static class CustomEventFilter implements Predicate<CalendarActivity> {
        private final CustomCalendarActivity customEvent;

        CustomEventFilter(CustomCalendarActivity customEvent) {
            this.customEvent = customEvent;
        }

        @Override
        public boolean test(CalendarActivity activity) {
            return activity instanceof CustomCalendarActivity
                && ((CustomCalendarActivity) activity).getEventId() == customEvent.getEventId();
        }
    }

    /**
     * Refilters on symbol changes only; other keys fired on the same context are ignored.
     */
    private class SymbolChangeListener implements PropertyListener {
        @Override
        public void propertyFired(PropertyKey<?> key) {
            if (key == SymbolProperty.KEY) {
                applyTableFilter();
            }
        }
    }
}
