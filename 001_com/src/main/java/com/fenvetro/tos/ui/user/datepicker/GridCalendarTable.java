package com.fenvetro.tos.ui.user.datepicker;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.util.Timing;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains a collection of {@link CalendarCell}
 *
 */
public class GridCalendarTable extends JPanel {

    /**
     * Calendars are mutable, so every stored or handed-out value is a private copy. Null passes
     * through unchanged.
     */
    private static Calendar cloneCalendar(@Nullable Calendar c) {
        return c == null ? null : (Calendar)c.clone();
    }

    public interface RangeListener {
        void takeNewRange(Calendar from, Calendar to);
    }

    public enum RangeMode {
        DAY, WEEK, MONTH
    }

    private final HeaderedCalendarTable hctPanel;

    /* contains diapason fo currently viewed days */
    private final List<CalendarCell> cells = new ArrayList<>();
    private final Calendar today;
    private Calendar currentMonth;
    private @Nullable Calendar firstRangeDay;
    private @Nullable Calendar lastRangeDay;
    private @Nullable Timing timing;
    private RangeMode mode = RangeMode.DAY;

    /* listeners info */
    private final List<RangeListener> listeners = new ArrayList<>();
    /**
     * -1 means no bound. When set, both bounds are inclusive and compared to each cell's time in
     * milliseconds.
     */
    private long minimumDate = -1;
    private long maximumDate = -1;

    /**
     * Creates gird of days calendars. Uses {@link GridLayout} with {@code GridLayout(0, 7)} layout arguments.
     * @param c calendar to create table
     * @param h header that is used like model of grid
     */
    GridCalendarTable(@NotNull Calendar c, HeaderedCalendarTable h) {
        // Seven columns, one per weekday; the row count follows from the number of cells added.
        super(new GridLayout(0, 7));
        today = cloneCalendar(c);
        hctPanel = h;
        firstRangeDay = cloneCalendar(c);
        lastRangeDay = cloneCalendar(c);
        // timing must exist before switchMonth, because updateCells queries it for every cell.
        timing = new Timing(c.getTimeZone());
        // hctPanel must already be assigned, because switchMonth synchronizes the header through
        // it.
        switchMonth(c);
    }

    void updateTimeZone(TimeZone timeZone) {
        // today and currentMonth keep their old time zone; only the range, the timing and the
        // cells move.
        if (firstRangeDay != null)
            firstRangeDay.setTimeZone(timeZone);
        if (lastRangeDay != null)
            lastRangeDay.setTimeZone(timeZone);
        timing = new Timing(timeZone);

        for (CalendarCell cell: cells)
            cell.updateTimeZone(timeZone);
    }

    public void setMinimumDate(long minimumDate) {
        this.minimumDate = minimumDate;
    }

    public void setMaximumDate(long maximumDate) {
        this.maximumDate = maximumDate;
    }

    public void addRangeListener(RangeListener l) {
        listeners.add(l);
    }

    /**
     * Sets new range bounds from {@link Calendar} values. If the whole new range lies before or after the
     * currently shown cells - triggers a transition to the month of firstRangeDay.
     * @param from range start, may be null
     * @param to range end, may be null
     */
    public void setRange(@Nullable Calendar from, @Nullable Calendar to) {
        firstRangeDay = cloneCalendar(from);
        lastRangeDay = cloneCalendar(to);

        // cells is never empty here, because switchMonth always adds at least one full week.
        Calendar c = cloneCalendar(cells.get(0).getCalendar());
        if (lastRangeDay != null && firstRangeDay != null) {
            // If the range lies wholly before or after the shown cells, the grid jumps to the
            // month of firstRangeDay. On that path listeners are not notified.
            if (compareDays(lastRangeDay, c) < 0) {
                switchMonth(firstRangeDay);
                return;
            }
            c = cloneCalendar(cells.get(cells.size() - 1).getCalendar());
            if (compareDays(firstRangeDay, c) > 0) {
                switchMonth(firstRangeDay);
                return;
            }
        }
        updateCells();
        notifyRangeChanged();
    }

    //real currentmode
    HeaderedCalendarTable.HeaderedCalendarTableMode getDisplayMode() {
        return hctPanel.getDisplayMode();
    }

    /**
     * Updates GridCalendarTable start from given day. Regards to {@link #mode} of table.
     * <p>
     * DAY mode: start = c, end = c.
     * WEEK mode: start = c.setWeekBounds.start, end = c.setWeekBounds.end.
     * MONTH mode: start = c.setMounthBounds.start, end = c.setMounthBounds.end.
     *
     * @param c calendar start
     * @return {@code true} if current range is changed, and {@code false} elsewhere.
     */
    boolean innerSetRangeDate(Calendar c) {
        Calendar first, last;

        // WEEK snaps to the locale's first day of the week plus 6 days. MONTH covers 1 to the
        // actual maximum, e.g. February 2024 gives 1..29. Listeners are not notified; the caller
        // must do that.
        first = (Calendar)c.clone();
        last = null;
        switch (mode) {
            case DAY:
                last = (Calendar)c.clone();
                break;
            case WEEK:
                first.set(Calendar.DAY_OF_WEEK, first.getFirstDayOfWeek());
                last = (Calendar)first.clone();
                last.add(Calendar.DAY_OF_YEAR, 6);
                break;
            case MONTH:
                first.set(Calendar.DAY_OF_MONTH, 1);
                last = (Calendar)first.clone();
                last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;
        }
        // isSameDay treats two nulls as equal, so an unset range compared with an unset range
        // counts as unchanged.
        if (!(isSameDay(first, firstRangeDay) && isSameDay(last, lastRangeDay))) {
            firstRangeDay = first;
            lastRangeDay = last;
            updateCells();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set range mode for table, adjusting the current range to the new mode.
     * Notifies rangeListeners of new range.
     *
     * @param newMode range mode
     */
    public void setMode(RangeMode newMode) {
        if (newMode == mode)
            return;

        Calendar c;
        if (firstRangeDay != null)
        switch(mode) {
            case DAY:
                if (newMode == RangeMode.WEEK) {
                    // DAY_OF_WEEK is 1 for Sunday, so this backs up to Sunday whatever the
                    // locale's first day is, e.g. a Wednesday (4) moves back 3 days. This path
                    // assumes a range is already set.
                    c = cloneCalendar(firstRangeDay);
                    c.add(Calendar.DAY_OF_MONTH, (1 - c.get(Calendar.DAY_OF_WEEK)));
                    firstRangeDay = cloneCalendar(c);
                    c.add(Calendar.DAY_OF_MONTH, 6);
                    lastRangeDay = cloneCalendar(c);
                } else {
                    firstRangeDay.set(Calendar.DAY_OF_MONTH, 1);
                    lastRangeDay = cloneCalendar(firstRangeDay);
                    lastRangeDay.set(Calendar.DAY_OF_MONTH, lastRangeDay.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
                break;
            case WEEK:
                if (newMode == RangeMode.DAY) {
                    // Picks the middle of the seven days, e.g. a week starting Sunday gives
                    // Wednesday.
                    firstRangeDay.add(Calendar.DAY_OF_MONTH, 3);
                    lastRangeDay = cloneCalendar(firstRangeDay);
                } else {
                    firstRangeDay.set(Calendar.DAY_OF_MONTH, 1);
                    lastRangeDay = cloneCalendar(firstRangeDay);
                    lastRangeDay.set(Calendar.DAY_OF_MONTH, lastRangeDay.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
                break;
            case MONTH:
                if (newMode == RangeMode.DAY) {
                    // Picks roughly mid-month: 31 / 2 = 15, 28 / 2 = 14.
                    firstRangeDay.set(Calendar.DAY_OF_MONTH, firstRangeDay.getActualMaximum(Calendar.DAY_OF_MONTH) / 2);
                    lastRangeDay = cloneCalendar(firstRangeDay);
                } else {
                    // The new week is the Sunday-based week containing firstRangeDay, which need
                    // not be the 1st.
                    c = cloneCalendar(firstRangeDay);
                    c.add(Calendar.DAY_OF_MONTH, (1 - c.get(Calendar.DAY_OF_WEEK)));
                    firstRangeDay = cloneCalendar(c);
                    c.add(Calendar.DAY_OF_MONTH, 6);
                    lastRangeDay = cloneCalendar(c);
                }
                break;
            default:
                break;
        }
        mode = newMode;
        updateCells();
        notifyRangeChanged();
    }

    public RangeMode getMode() {
        return mode;
    }

    /**
     * Removes all cells and creates calendar grid corresponding to provided {@code c} calendar
     * @param c template
     */
    void switchMonth(Calendar c) {
        // now is a copy of the passed day, used to flag its cell; c is then mutated while walking
        // the grid.
        Calendar now = cloneCalendar(c);
        c = cloneCalendar(c);
        currentMonth = cloneCalendar(c);
        synchronizeSelector(c);
        // Remove all mounth cells
        removeAll();
        cells.clear();

        int targetMonth = c.get(Calendar.MONTH);

        // The very first
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Determine tail size
        int firstTailSize = c.get(Calendar.DAY_OF_WEEK) - 1;
        c.add(Calendar.DAY_OF_MONTH, -firstTailSize);

        // Whole weeks are added until a week ends past the target month, giving 4 to 6 rows. A
        // 28-day month starting on Sunday fills exactly 4 rows; a 31-day month starting on
        // Saturday needs 6.
        do{
            // Add the current week
            for (int i = 0; i < 7; i++) {
                int day = c.get(Calendar.DAY_OF_MONTH);
                boolean tailCell = targetMonth != c.get(Calendar.MONTH);
                CalendarCell cell = UIName.set(new CalendarCell(this, day, isSameDay(c, now), tailCell, cloneCalendar(c)), "GridCalendarTable.1");
                add(cell);
                cells.add(cell);
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        }while (c.get(Calendar.MONTH)==targetMonth);
        updateCells();
    }

    private void synchronizeSelector(Calendar c) {
        HeaderedCalendarTable headerPanel = hctPanel;
        headerPanel.synchronizeSelector(c);
    }


    public void updateCells() {
        // If the first shown cell already lies inside the range (which began earlier), cells start
        // out selected. Otherwise selection turns on at firstRangeDay and off after lastRangeDay,
        // inclusive.
        boolean selection = firstRangeDay == null || lastRangeDay == null ? false :
                compareDays(firstRangeDay, cells.get(0).getCalendar()) <= 0 && compareDays(lastRangeDay, cells.get(0).getCalendar()) >= 0;

        int expirationDay = getExpirationDay();
        int thisMonth = currentMonth.get(Calendar.MONTH);
        for (CalendarCell bc : cells) {
            Timing.Day day = timing.getByTime(bc.getTime());
            bc.setTrading(day.isTrading());
            // The expiration flag compares dayNumber() with the day of month from
            // getExpirationDay.
            bc.setExpirationFriday(day.dayNumber() == expirationDay);
            if (!selection && isSameDay(bc.getCalendar(), firstRangeDay))
                selection = true;
            bc.setInSelectedRange(selection);
            if (selection) {
                if (isSameDay(bc.getCalendar(), lastRangeDay))
                    selection = false;
            }
            // Months are compared against currentMonth, not against each cell's neighbours.
            bc.setNextOrPreviousMonth(bc.getCalendar().get(Calendar.MONTH) != thisMonth);
            boolean permitted = true;
            permitted &= minimumDate == -1 || bc.getTime() >= minimumDate;
            permitted &= maximumDate == -1 || bc.getTime() <= maximumDate;
            bc.setPermitted(permitted);
            bc.setToday(isToday(bc.getCalendar()));
        }
        repaint();
    }

    /**
     * @param day calendar to compare with today date
     * @return {@code true} if {@code day} and today date is equals, {@code false} elsewhere
     */
    private boolean isToday(Calendar day) {
        return isSameDay(day, today);
    }

    /**
     * Find {@code expiration friday} for current table (month and year) fields. The third Friday of the month,
     * or the day before it if that Friday is not a trading day.
     *
     * @return day of month for CalendarCell
     */
    private int getExpirationDay() {
        Calendar currentMonth = cloneCalendar(this.currentMonth);
        currentMonth.set(Calendar.DAY_OF_MONTH, 1);
        int startingDayOfWeek = currentMonth.get(Calendar.DAY_OF_WEEK);  // In javadoc this is in 1..7 range, where 1 = Sunday, etc
        int firstFriday = (6 - startingDayOfWeek) + 1;              // Calculate the day number of first Friday of the current month
        // A month starting on Saturday (7) gives 0, so it is moved to day 7. A month starting on
        // Wednesday (4) gives 3, so the third Friday is 17.
        if (firstFriday < 1)
            firstFriday += 7;
        int thirdFriday = firstFriday + 14;
        currentMonth.set(Calendar.DAY_OF_MONTH, thirdFriday);
        // Only one step back is taken: a non-trading Friday yields Thursday, without checking
        // whether Thursday trades.
        if (!timing.getByTime(currentMonth.getTimeInMillis()).isTrading())
            thirdFriday -= 1;
        return thirdFriday;
    }

    /**
     * Notifies all listeners of the currently selected range.
     */
    void notifyRangeChanged() {
        for (RangeListener listener : listeners) {
            listener.takeNewRange(firstRangeDay, lastRangeDay);
        }
    }

    /**
     * @param first first day
     * @param second second day
     * @return if first after second value >0,
     *         if first before second then <0,
     *         else 0
     */
    private static int compareDays(Calendar first, Calendar second) {
        int difference;
        // Fields are read in each calendar's own time zone and the time of day is ignored. Only
        // the sign of the result is meaningful.
        if ((difference = first.get(Calendar.YEAR) - second.get(Calendar.YEAR)) != 0)
            return difference;
        if ((difference = first.get(Calendar.MONTH) - second.get(Calendar.MONTH)) != 0)
            return difference;
        return first.get(Calendar.DAY_OF_MONTH) - second.get(Calendar.DAY_OF_MONTH);
    }

    static boolean isSameDay(Calendar first, Calendar second) {
        // Null equals only null; a null and a non-null calendar are never the same day.
        if (first != null && second != null)
            return first.get(Calendar.DAY_OF_MONTH) == second.get(Calendar.DAY_OF_MONTH) &&
                    first.get(Calendar.MONTH) == second.get(Calendar.MONTH) &&
                    first.get(Calendar.YEAR) == second.get(Calendar.YEAR);
        else
            return first == null && second == null;
    }
}
