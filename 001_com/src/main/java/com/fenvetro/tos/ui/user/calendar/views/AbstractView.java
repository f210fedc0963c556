/*
 * Base for calendar views. It pairs a date area with a bottom table that lists the activities of
 * the selected day range. The same symbol-and-category filter governs both the date area's
 * activity views and the table rows. Properties on the context descriptor drive the rest: symbol
 * and category changes reapply the filter, the today property moves the selection, user-property
 * changes that alter the time zone rebuild the ranges, and a shared divider position keeps the
 * lower splitter in step. The constructor reads the column-list cache that bind puts into the
 * descriptor, so bind is applied to that descriptor first. Export covers the visible range of the
 * date area rather than the table's day range.
 */
package com.fenvetro.tos.ui.user.calendar.views;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.calendar.CustomizableMigCalendar;
import com.fenvetro.tos.ui.user.calendar.CalActivityColumn;
import com.fenvetro.tos.ui.user.calendar.CalActivityListUtil;
import com.fenvetro.tos.ui.user.calendar.CalCategories;
import com.fenvetro.tos.ui.user.calendar.CalDateNavigator;
import com.fenvetro.tos.ui.user.calendar.CalendarActivityTableModel;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.calendar.CategoryFilter;
import com.fenvetro.tos.ui.user.calendar.CurrentDayDecorator;
import com.fenvetro.tos.ui.user.calendar.SymbolFilter;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CustomCalendarActivity;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.RealCalendarActivityHub;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.watchlist.WatchListPanel;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.widgets.RubberScrollPane;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;
import com.miginfocom.beans.DateAreaBean;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.datearea.DefaultDateArea;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.dates.MutableDateRange;
import com.miginfocom.util.filter.AndFilter;
import com.miginfocom.util.filter.Filter;
import com.miginfocom.util.states.ToolTipProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolTip;
import javax.swing.event.TableModelEvent;

public abstract class AbstractView {

	private static final int BOTTOM_PANEL_HEIGHT = 100;
	private static final int BOTTOM_MIN_SIZE = 100;

	/**
	 * Divider position kept in the descriptor, so the splitter and anyone else holding the
	 * descriptor can read and set it.
	 */
	private static final PropertyKey<Integer> LOWER_DIVIDER_POSITION = new PropertyKey<Integer>();
	private static final int INITIAL_LOWER_POSITION = 500;

	/**
	 * One column list per selected category. The null key stands for no single selected category,
	 * which the HashMap stored by bind accepts.
	 */
	private static final PropertyKey<Map<CalendarCategory, TosColumnList>> CACHED_COLUMN_LISTS = new PropertyKey<Map<CalendarCategory, TosColumnList>>();

	public static final String NO_EVENTS_IN_THE_SELECTED_DATE = LocalizerHook.getString_u(
			"userbase.calendar.views.AbstractView.NoEventsInTheSelectedDate", "No events in the selected date.");

	public static final String THIS_TABLE_IS_EMPTY = LocalizerHook.getString_u(
			"userbase.calendar.views.AbstractView.ThisTableIsEmpty", "This table is empty.");

	protected final DateAreaBean mainArea;
	protected final CurrentDayDecorator currentDayDecorator;

	protected final JPanel panel = UIName.set(new JPanel(new BorderLayout()), "AbstractView.2");
	protected final JPanel bottomList;

	/**
	 * Passed both to the date area as its activity view filter and to every hub query behind the
	 * table and export.
	 */
	protected final Filter categoryAndSymbol;

	/**
	 * Marked busy while the splitter itself writes the divider property, so the property listener
	 * does not push the value back into the splitter.
	 */
	private final EventController ec = new EventController();
	/**
	 * Stays null until createLowerSplitter runs, and the divider listener checks for that.
	 */
	private JSplitPane lowerSplitter;

	private final CalendarActivityTableModel activityTableModel;
	private final ArrayEntityList<CalendarActivity> activitiesList = new ArrayEntityList<CalendarActivity>();

	protected final MouseListener mouseListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			AbstractView.this.onMousePressed(e);
		}
	};

	/**
	 * Whole-day range shown by the bottom table, rebuilt by setBottomPanelRange from clicks, the
	 * today navigation and time-zone changes.
	 */
	private DateRangeI bottomPanelRange;

	/**
	 * A child descriptor that carries only the table's placeholder status, bound with
	 * TosPlaceholderStatusKeyUtil.
	 */
	private final ContextDescriptor statusCd;

	protected final ToolTipProvider toolTipProvider = createToolTipProvider();

	protected final ContextDescriptor cd;

	protected final CustomizableMigCalendar customization;

	protected AbstractView(ContextDescriptor cd, CustomizableMigCalendar customization) {
		this.cd = cd;
		this.customization = customization;

		TimeZone timeZone = CalActivityListUtil.getCurrentTimeZone(cd);

		categoryAndSymbol = createActivityFilter(cd);

		// The date area first shows the range containing the current instant, in the user's time
		// zone.
		mainArea = UIName.set(DateBeanUtil.createDateAreaBean(cd), "AbstractView.4");
		mainArea.getDateArea().setVisibleDateRange(new DateRange(System.currentTimeMillis(), timeZone, Locale.US));
		mainArea.getDateArea().setActivityViewFilter(categoryAndSymbol);
		mainArea.getDateArea().setToolTipProvider(toolTipProvider);
		mainArea.addMouseListener(mouseListener);

		currentDayDecorator = new CurrentDayDecorator(mainArea.getDateArea(), cd);

		statusCd = new ContextDescriptor(cd);
		TosPlaceholderStatusKeyUtil.bind(statusCd, true);

		activityTableModel = new CalendarActivityTableModel(cd, activitiesList, getColumnList(), bottomPanelRange);
		TosNodeTable<CalendarActivity> activityTable = CalActivityListUtil.getTable(cd, activityTableModel);
		bottomList = createBottomList(activityTable);

		// Any change to the symbol, the symbol-filter list or the selected categories rebuilds the
		// activity views and refills the table.
		PropertyListener recreateActivityViews = key -> reapplyFiltering();
		cd.addAndFireListener(SymbolProperty.KEY, recreateActivityViews);
		cd.addAndFireListener(SymbolFilterProperty.SYMBOLS, recreateActivityViews);
		cd.addAndFireListener(CalCategories.SELECTED, recreateActivityViews);
		cd.addListener(LOWER_DIVIDER_POSITION, key -> {
			// Applies positions set from elsewhere only. Changes the splitter makes itself arrive
			// while ec is busy and are ignored.
			if (lowerSplitter != null && !ec.busy()) {
				lowerSplitter.setDividerLocation(LOWER_DIVIDER_POSITION.getValue(cd));
				return;
			}
		});

		cd.addListener(CalDateNavigator.TODAY, key -> {
			DateRangeI today = CalDateNavigator.TODAY.getValue(cd);
			if (today != null) {
				setDateRange(today);
			}
		});

		cd.addListener(UserProperties.KEY, key -> {
			if (key.getValue(cd) != null) {
				TimeZone newTimeZone = CalActivityListUtil.getCurrentTimeZone(cd);
				// Only an actual time-zone change triggers work. The visible range is rebuilt as
				// whole days in the new zone, the table's day is re-selected in that zone, and the
				// current-day decorator is refreshed.
				if (!newTimeZone.equals(mainArea.getDateArea().getVisibleDateRange().getTimeZone())) {
					DateRangeI updatedRange = updateDateRange(mainArea.getDateArea().getVisibleDateRange());
					mainArea.getDateArea().setVisibleDateRange(updatedRange);
					adjustDateRange(newTimeZone);
					updateTimeZone();
					mainArea.repaint();
				}
			}
		});

		// Activity additions or changes in the hub refill the bottom table.
		RealCalendarActivityHub.HOLDER.getHub(cd).addActivityListener(this::updateBottomPanel);
	}

	/**
	 * Carries only the day of year over to the new zone; the year and time of day come from the
	 * current moment. Relies on bottomPanelRange being set already.
	 */
	private void adjustDateRange(TimeZone newTimeZone) {
		Calendar selectedDateCal = Calendar.getInstance(newTimeZone);
		selectedDateCal.set(Calendar.DAY_OF_YEAR, bottomPanelRange.getStart().get(Calendar.DAY_OF_YEAR));

		Locale locale = bottomPanelRange.getLocale();
		Date selectedDate = selectedDateCal.getTime();
		DateRange dateRange = new DateRange(selectedDate, selectedDate, false, newTimeZone, locale);
		setDateRange(dateRange.roundExpand(44));
	}

	/**
	 * Updates the table's range before the selection so subclasses overriding onReset see the new
	 * bottomPanelRange.
	 */
	private void setDateRange(DateRangeI dateRange) {
		setBottomPanelRange(dateRange);
		onReset(dateRange);
	}

	protected void updateTimeZone() {
		currentDayDecorator.update();
	}

	protected void onReset(DateRangeI dateRange) {
		mainArea.getDateArea().setSelectedRange(dateRange);
	}

	/**
	 * Builds a category's column list once and then reuses it from the descriptor's cache, keyed
	 * by the single selected category or by null.
	 */
	private TosColumnList getColumnList() {
		CalendarCategory category = getTheOnlySelectedCategory(cd);
		Map<CalendarCategory, TosColumnList> cache = CACHED_COLUMN_LISTS.getValue(cd);
		TosColumnList columnList = cache.get(category);
		if (columnList == null) {
			columnList = CalActivityColumn.createColumnList(category);
			cache.put(category, columnList);
		}
		return columnList;
	}

	/**
	 * Returns the category only when exactly one is selected. For example, [A] gives A, while [A,
	 * B], an empty list or no value gives null.
	 */
	private static CalendarCategory getTheOnlySelectedCategory(ContextDescriptor cd) {
		List<CalendarCategory> selectedCategories = CalCategories.SELECTED.getValue(cd);
		if (selectedCategories != null && selectedCategories.size() == 1) {
			return selectedCategories.get(0);
		}
		return null;
	}

	/**
	 * Shows the given range in the main date area.
	 */
	void setDate(ImmutableDateRange range) {
		mainArea.getDateArea().setVisibleDateRange(range);
		mainArea.revalidate();
	}

	/**
	 * This method is called when filtering should be reapplied.
	 */
	void reapplyFiltering() {
		mainArea.getDateArea().recreateActivityViews();
		updateBottomPanel();
	}

	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Processes a mouse press. The default implementation performs the common operations -
	 *  - calculating mouse pressing position, finding day and setting it at mainArea and triggering setBottomPanelRange
	 */
	protected void onMousePressed(MouseEvent e) {
		// The clicked day becomes both the visible selection and the table's range.
		MutableDateRange dayRange = getDayRange(e);
		mainArea.getDateArea().setSelectedRange(dayRange);
		setBottomPanelRange(dayRange);
	}

	private void setBottomPanelRange(DateRangeI range) {
		bottomPanelRange = updateDateRange(range);
		updateBottomPanel();
	}

	/**
	 * Widens any range to whole days in the user's time zone, from the start day's midnight to the
	 * end day's 23:59:59.999.
	 */
	private DateRangeI updateDateRange(DateRangeI range) {
		return new DateRange(getDayStart(range.getStart()), getDayEnd(range.getEnd()), false,
				CalActivityListUtil.getCurrentTimeZone(cd), Locale.US);
	}

	/**
	 * Sets the time-of-day fields on the given Calendar in place, then switches it to the user's
	 * zone before reading the millis.
	 */
	private long getDayStart(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.setTimeZone(CalActivityListUtil.getCurrentTimeZone(cd));
		return c.getTimeInMillis();
	}

	private long getDayEnd(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		c.setTimeZone(CalActivityListUtil.getCurrentTimeZone(cd));
		return c.getTimeInMillis();
	}

	/**
	 * Refresh bottom panel according to it's list of columns and activities.
	 */
	void updateBottomPanel() {
		// The column list is refreshed first because the selected category may have changed since
		// the last refill. The entities are then re-queried for the current range, and the range
		// is passed to the model last.
		activityTableModel.setColumnList(getColumnList());
		activitiesList.setEntities(filter(bottomPanelRange, categoryAndSymbol::accept));
		activityTableModel.setDateRange(bottomPanelRange);
	}

	boolean canExport() {
		DateRangeI range = getRangeForExport();
		// True when any activity that passes the filter touches the visible range. Bounds are
		// inclusive, so an activity ending exactly at the range start still counts.
		return RealCalendarActivityHub.HOLDER.getHub(cd).findAny(
			((Predicate<CalendarActivity>) activity -> activity.getBaseDateRange().getEndMillis() >= range.getStartMillis() &&
				activity.getBaseDateRange().getStartMillis() <= range.getEndMillis())
			.and(categoryAndSymbol::accept)).isPresent();
	}

	private DateRangeI getRangeForExport() {
		return mainArea.getDateArea().getVisibleDateRange();
	}

	void exportTo(Exporter exporter) {
		// Exports the visible range and only the table's columns marked exportable.
		Set<CalendarActivity> activities = filter(getRangeForExport(), categoryAndSymbol::accept);
		Collection<CalActivityColumn> columns = getColumnListForExport(activityTableModel.getColumnList());
		exportActivitiesTable(cd, exporter, columns, getExportTitle(), activities, getRangeForExport());
	}

	String getExportTitle() {
		DateRangeI range = getRangeForExport();
		String start = CommonFormatters.formatDate(range.getStartTime());
		String end = CommonFormatters.formatDate(range.getEndTime());
		// A range inside one formatted date gives a single date; otherwise the title reads "start
		// - end".
		if (start.equals(end)) {
			return start;
		} else {
			return start + " - " + end;
		}
	}

	protected JPanel createBottomList(NodeTable<CalendarActivity> activityTable) {
		JPanel bottomList = UIName.set(new JPanel(new BorderLayout()), "AbstractView.3");
		bottomList.setMinimumSize(new Dimension(1, BOTTOM_MIN_SIZE));

		// On every model event, an empty table shows a placeholder message and a non-empty one
		// clears it.
		activityTable.getModel().addTableModelListener(e -> {
			if (activityTable.getRowCount() == 0) {
				TosPlaceholderStatusKeyUtil.setText(statusCd, getPlaceholderMessage(e));
			} else {
				TosPlaceholderStatusKeyUtil.clearText(statusCd);
			}
		});

		JScrollPane scrollPane = UIName.set(new RubberScrollPane(ViewWithTrailingIconFactory.wrapWithProgress(
			statusCd, activityTable)), "AbstractView.1");

		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setColumnHeaderView(activityTable.getTableHeader());
		scrollPane.setPreferredSize(new Dimension(10, BOTTOM_PANEL_HEIGHT));

		bottomList.add(scrollPane, BorderLayout.CENTER);

		return bottomList;
	}

	protected String getPlaceholderMessage(TableModelEvent e) {
		if (e.getSource() instanceof CalendarActivityTableModel) {
			// A chosen watchlist with no symbols gets the watchlist message instead of the
			// no-events text.
			if (SymbolFilterProperty.WATCHLIST.getValue(cd) != 0 && SymbolFilterProperty.SYMBOLS.getValue(cd).isEmpty()) {
				return WatchListPanel.THIS_WATCHLIST_HAS_NO_SYMBOLS;
			} else {
				return NO_EVENTS_IN_THE_SELECTED_DATE;
			}
		}
		return THIS_TABLE_IS_EMPTY;
	}

	protected JSplitPane createLowerSplitter(Component upperControl) {
		lowerSplitter = UIName.set(new JSplitPane(JSplitPane.VERTICAL_SPLIT, upperControl, bottomList), "AbstractView.5");

		lowerSplitter.setDividerLocation(INITIAL_LOWER_POSITION);
		// Resize weight 1 gives all extra height to the upper control, so the table keeps its size
		// when the window grows.
		lowerSplitter.setResizeWeight(1.);

		// The writes to the shared property are bracketed by ec so the property listener can tell
		// they came from this splitter.
		lowerSplitter.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, evt -> {
			ec.enter();
			LOWER_DIVIDER_POSITION.setValue(cd, lowerSplitter.getDividerLocation());
			ec.leave();
		});

		return lowerSplitter;
	}

	private Set<CalendarActivity> filter(DateRangeI range, Predicate<CalendarActivity> filter) {
		// A TreeSet orders the results by the activities' natural ordering, and activities that
		// compare equal are kept once.
		Set<CalendarActivity> res = new TreeSet<>();
		RealCalendarActivityHub.HOLDER.getHub(cd).getCalendarActivities(
			filter.and(activity -> activity.isOverlapping(range))).forEach(activity -> {
			// Custom activities are expanded into their occurrences within the range
			if (activity instanceof CustomCalendarActivity) {
				res.addAll(CalActivityListUtil.cloneRecurringActivity((CustomCalendarActivity)activity, range));
			} else {
				res.add(activity);
			}
		});

		// Callers get either the shared empty set or a read-only view of the results.
		return res.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(res);
	}

	public static Filter createActivityFilter(ContextDescriptor cd) {
		return new AndFilter(new SymbolFilter(cd), new CategoryFilter(cd));
	}

	private static ToolTipProvider createToolTipProvider() {
		return new ToolTipProvider() {
			@Override
			public int configureToolTip(JToolTip toolTip, MouseEvent e, Object source) {
				// Only mouse moves over an activity view get a tooltip. The method returns 1 after
				// setting the text and 0 in every other case.
				if (e.getID() == MouseEvent.MOUSE_MOVED && source instanceof ActivityView) {
					toolTip.setForeground(Color.DARK_GRAY);
					ActivityView activityView = (ActivityView)source;
					CalendarActivity activity = (CalendarActivity)activityView.getModel();
					toolTip.setTipText(CalMainView.getTooltip(activity, true));
					return 1;
				}
				return 0;
			}

			@Override
			public int getPositionAdjustY() {
				return 23;
			}
		};
	}

	protected static MutableDateRange getDayRange(MouseEvent e) {
		// The event source is cast to DefaultDateArea, so a click from any other kind of source
		// throws ClassCastException.
		DefaultDateArea area = (DefaultDateArea)e.getSource();
		return area.getDateRangeForPoint(e.getPoint(), false, false, true).roundExpand(44);
	}

	/**
	 * Registers both keys on the descriptor and seeds them with the starting divider position and
	 * an empty column cache.
	 */
	public static void bind(ContextDescriptor cd) {
		cd.bind(LOWER_DIVIDER_POSITION);
		LOWER_DIVIDER_POSITION.setValue(cd, INITIAL_LOWER_POSITION);
		cd.bind(CACHED_COLUMN_LISTS);
		CACHED_COLUMN_LISTS.setValue(cd, new HashMap<>());
	}

	/**
	 * Keeps only the calendar columns marked exportable, in their table order.
	 */
	public static Collection<CalActivityColumn> getColumnListForExport(ColumnList columnList) {
		List<CalActivityColumn> columns = new ArrayList<>(columnList.size());
		for (EntityColumn<?> column : columnList) {
			if (column instanceof CalActivityColumn) {
				CalActivityColumn c = (CalActivityColumn)column;
				if (c.isExportable()) {
					columns.add(c);
				}
			}
		}
		return columns;
	}

	public static void exportActivitiesTable(ContextDescriptor cd, Exporter exporter,
		Collection<CalActivityColumn> columns, String title, Collection<CalendarActivity> activities,
		DateRangeI bounds)
	{
		// Writes one header cell per column, then one row per activity, with each column exporting
		// its own cell within the given bounds.
		exporter.beginTable(TableStyle.NORMAL, title);
		exporter.beginHeader(HeaderStyle.NORMAL);
		for (CalActivityColumn column : columns) {
			column.exportHeader(exporter);
		}
		exporter.endHeader();
		for (CalendarActivity activity : activities) {
			exporter.beginRow(RowStyle.NORMAL);
			for (CalActivityColumn column : columns) {
				column.customExport(cd, activity, 0, exporter, bounds);
			}
			exporter.endRow();
		}
		exporter.endTable();
	}
}
