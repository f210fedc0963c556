/*
 * Models one exchange's trading calendar and answers open and closed questions about it. Work
 * days, work hours, an optional lunch break and a holiday list apply in the exchange's time zone.
 * Hours are TimeInterval offsets in milliseconds past midnight. isExchangeOpen and the open and
 * close getters add these offsets to the current local midnight from startOfToday. A holiday
 * overrides the weekday schedule through ExchangeHoliday, either closing the day or supplying a
 * different time range. Changing the time zone rewrites each holiday date so that it keeps its
 * calendar day.
 */
package com.fenvetro.tos.homescreentab;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class ExchangeSummary implements Serializable {
    /**
     * serial version
     */
    private static final long serialVersionUID = -6460185881881501214L;

    public static final int EXCHANGE_ID_NEW = 0;
    public static final int EXCHANGE_ID_NEW_AND_EDITED = -1;

    public static final int DAYS_IN_A_WEEK = 7;

    private static final String TIME_FORMAT = "hh:mm a";

    private static final String DEFAULT_WORK_HOUR_START = "09:00 AM";
    private static final String DEFAULT_WORK_HOUR_END = "04:00 PM";
    private static final String DEFAULT_LUNCH_HOUR_START = "01:00 PM";
    private static final String DEFAULT_LUNCH_HOUR_END = "02:00 PM";
    @NonNls
    private static final String[] workDayGuiNames = {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};

    private static final char OPEN = 'O';
    private static final char CLOSED = 'C';
    @NonNls
    private static final String OPEN_STATUS = " (open) ";
    @NonNls
    private static final String CLOSED_STATUS = " (closed) ";

    /**
     * Exchange fields
     */
    private int id;
    private String name;
    private String location;
    private TimeZone timeZone;

    // One open flag per weekday, with Sunday at index 0 and Saturday at 6. This matches
    // Calendar.DAY_OF_WEEK minus one, as used by isNonWorkingDay.
    private final boolean[] workDays;
    private final TimeInterval workHours = new TimeInterval();
    // Null means the exchange has no lunch break; each lunch getter and check tests for this.
    private TimeInterval lunchHours;

    private final List<ExchangeHoliday> holidayList = new ArrayList<>();

    // Uses id EXCHANGE_ID_NEW and an empty name and location.
    public ExchangeSummary() {
        this(EXCHANGE_ID_NEW, "", "");
    }

    // Starts with the JVM default time zone, Monday to Friday open, hours 09:00 AM to 04:00 PM,
    // and no lunch or holidays. The workDays array must exist before setWorkDays fills it.
    @SuppressWarnings({"AssignmentToDateFieldFromParameter"})
    public ExchangeSummary(int id, String name, String location) {
        this.id = id;
        this.name = name;
        this.location = location;
        this.timeZone = TimeZone.getDefault();
        workDays = new boolean[DAYS_IN_A_WEEK];
        setWorkDays("COOOOOC");
        setWorkHourStart(DEFAULT_WORK_HOUR_START);
        setWorkHourEnd(DEFAULT_WORK_HOUR_END);
    }

    // this() sets the defaults, and copyFrom then overwrites every part of them.
    public ExchangeSummary(ExchangeSummary exchange) {
        this();
        copyFrom(exchange);
    }

    // setHasLunchHours first creates a default lunch or clears it, and the source's lunch times
    // then replace the defaults. Holidays are rebuilt as new ExchangeHoliday objects from the
    // source's list, so the two lists do not share holiday objects.
    public void copyFrom(ExchangeSummary exchange) {
        this.id = exchange.getId();
        this.name = exchange.getName();
        this.location = exchange.getLocation();
        setTimeZone(exchange.getTimeZone());
        setWorkDays(exchange.getWorkDays());
        setWorkHourStart(exchange.getWorkHourStart());
        setWorkHourEnd(exchange.getWorkHourEnd());

        setHasLunchHours(exchange.hasLunchHours());
        if (hasLunchHours()) {
            setLunchHourStart(exchange.getLunchHourStart());
            setLunchHourEnd(exchange.getLunchHourEnd());
        }

        holidayList.clear();
        holidayList.addAll(exchange.getHolidayList().stream().map(ExchangeHoliday::new).collect(Collectors.toList()));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    // Returns the zone ID string, which is also what equals compares.
    public String getTimeZone() {
        return timeZone.getID();
    }

    public TimeZone getTimeZoneObject() {
        return timeZone;
    }

    // An unknown ID yields GMT, as TimeZone.getTimeZone does. Holiday dates shift only when the
    // zone really changes, so setting the same zone again leaves them alone.
    public void setTimeZone(String zoneId) {
        TimeZone oldTimeZone = timeZone;
        timeZone = TimeZone.getTimeZone(zoneId);
        if (!oldTimeZone.equals(timeZone)) {
            for (ExchangeHoliday holiday : holidayList) {
                Date date = holiday.getDate();
                holiday.setDate(changeTimeZoneOnlyForDate(date, oldTimeZone, timeZone));
            }
        }

    }

    /**
     * When select new time zone, holiday time should save data and convert to new timezone.
     *
     * @param date        date
     * @param oldTimeZone old time zone
     * @param newTimeZone new time zone
     * @return new date
     */
    private static Date changeTimeZoneOnlyForDate(Date date, TimeZone oldTimeZone, TimeZone newTimeZone) {
        // Reads the calendar day of date as it is seen in the old zone.
        Calendar calendar = Calendar.getInstance(oldTimeZone);
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // clear() zeroes the time fields, so set() gives that day's midnight in the new zone. For
        // example, midnight on 25 December in the old zone becomes midnight on 25 December in the
        // new zone, which is a different instant.
        calendar.clear();
        calendar.setTimeZone(newTimeZone);
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    // Encodes each day as 'O' or 'C', Sunday first; for example, "COOOOOC" means Monday to Friday.
    public String getWorkDays() {
        StringBuilder buff = new StringBuilder();
        for (boolean day : workDays) {
            buff.append(day ? OPEN : CLOSED);
        }
        return buff.toString();
    }

    public boolean hasWorkDays() {
        for (boolean day : workDays) {
            if (day)
                return true;
        }
        return false;
    }

    // Reads only the first seven characters, and a shorter string throws
    // StringIndexOutOfBoundsException. Any character other than 'O' marks that day closed.
    public void setWorkDays(String encodedWorkDays) {
        for (int index = 0; index < DAYS_IN_A_WEEK; index++) {
            workDays[index] = (encodedWorkDays.charAt(index) == OPEN);
        }
    }

    public boolean isWorkDay(int index) {
        return workDays[index];
    }

    public void setWorkDay(int index, boolean value) {
        workDays[index] = value;
    }

    // Pads the flags with a closed day at each end, so neighbours can be checked without bounds
    // tests. The first day of a run emits its name, and the last day of a run of two or more emits
    // "-Name, ". For "COOOOOC", Mo starts the run, Tu to Th add nothing and Fr ends it, giving
    // "Mo-Fr". Separate days such as Mo and We give "Mo, We".
    public String getWorkDaysGuiName() {
        boolean[] tempArray = new boolean[2 + DAYS_IN_A_WEEK];
        tempArray[0] = false;
        tempArray[DAYS_IN_A_WEEK + 1] = false;
        System.arraycopy(workDays, 0, tempArray, 1, DAYS_IN_A_WEEK);

        StringBuilder buff = new StringBuilder();
        for (int i = 1; i <= DAYS_IN_A_WEEK; i++) {
            if (tempArray[i - 1] && tempArray[i] && !tempArray[i + 1]) {
                buff.append("-").append(workDayGuiNames[i - 1]).append(", ");
            } else {
                if (!tempArray[i - 1] && tempArray[i]) {
                    buff.append(workDayGuiNames[i - 1]);
                    if (!tempArray[i + 1])
                        buff.append(", ");
                }
            }
        }
        String guiName = buff.toString();
        // Cuts the trailing separator. With no work days the result is an empty string.
        if (guiName.endsWith(", ")) {
            guiName = guiName.substring(0, guiName.length() - 2);
        }
        return guiName;
    }

    // Returns the live interval, so changes made to it alter this exchange's hours.
    public TimeInterval getWorkHours() {
        return workHours;
    }

    public String getWorkHourStart() {
        return workHours.getStartTime();
    }

    public void setWorkHourStart(String workHourStart) {
        workHours.setStartTime(workHourStart);
    }

    public String getWorkHourEnd() {
        return workHours.getEndTime();
    }

    public void setWorkHourEnd(String workHourEnd) {
        workHours.setEndTime(workHourEnd);
    }

    public boolean hasLunchHours() {
        return lunchHours != null;
    }

    // Passing true always replaces any existing lunch with the default 01:00 PM to 02:00 PM;
    // passing false removes the lunch.
    public void setHasLunchHours(boolean hasLunchHours) {
        lunchHours = hasLunchHours ? new TimeInterval(DEFAULT_LUNCH_HOUR_START, DEFAULT_LUNCH_HOUR_END) : null;
    }

    public TimeInterval getLunchHours() {
        return lunchHours;
    }

    // The comparisons are strict, so a lunch that starts exactly at opening fails; having no lunch
    // passes.
    public boolean isLunchHoursWithinWorkHours() {
        return lunchHours == null ||
                workHours != null &&
                        lunchHours.getStartTimeValue() > workHours.getStartTimeValue() &&
                        lunchHours.getEndTimeValue() < workHours.getEndTimeValue();
    }

    public String getLunchHourStart() {
        return lunchHours != null ? lunchHours.getStartTime() : null;
    }

    // A null argument is ignored. A missing interval is created with both offsets at zero, so its
    // end stays at midnight until setLunchHourEnd runs.
    public void setLunchHourStart(String lunchHourStart) {
        if (lunchHourStart != null) {
            if (lunchHours == null) {
                lunchHours = new TimeInterval();
            }
            lunchHours.setStartTime(lunchHourStart);
        }
    }

    public String getLunchHourEnd() {
        return lunchHours != null ? lunchHours.getEndTime() : null;
    }

    public void setLunchHourEnd(String lunchHourEnd) {
        if (lunchHourEnd != null) {
            if (lunchHours == null) {
                lunchHours = new TimeInterval();
            }
            lunchHours.setEndTime(lunchHourEnd);
        }
    }

    public List<ExchangeHoliday> getHolidayList() {
        return holidayList;
    }

    // Replaces the contents but keeps the same list object that getHolidayList returns.
    public void setHolidayList(List<ExchangeHoliday> holidayList) {
        this.holidayList.clear();
        this.holidayList.addAll(holidayList);
    }

    public String getTimeWithStatus() {
        Calendar now = Calendar.getInstance(timeZone);
        String status = isExchangeOpen(now) ? OPEN_STATUS : CLOSED_STATUS;
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        sdf.setTimeZone(now.getTimeZone());
        return sdf.format(now.getTime()) + status;
    }

    @SuppressWarnings({"StringConcatenation"})
    public String getTradingHours() {
        StringBuilder buff = new StringBuilder();
        buff.append(workHours.getStartTime()).append(" - ");
        if (lunchHours != null) {
            buff.append(lunchHours.getStartTime()).append(", ").append(lunchHours.getEndTime()).append(" - ");
        }
        buff.append(workHours.getEndTime());
        return buff.toString();
    }

    // Finds the next opening as of one minute ago, so an opening reached within the last minute is
    // still returned. It returns 0 when no opening remains today from that point.
    public long getJustPassedExchangeOpenTime() {
        Calendar cal = Calendar.getInstance(timeZone);
        long minuteBack = cal.getTimeInMillis() - 60000L;
        cal.setTime(new Date(minuteBack));
        Date dt = getTodaysNextOpenTime(startOfToday(), cal);
        return dt == null ? 0L : dt.getTime();
    }

    // Starts from today's midnight. While a day yields no opening, it moves cal to the next
    // midnight and asks again, so weekends and closed holidays are skipped. The loop ends only
    // when some day has an opening.
    public long getNextExchangeOpenTime() {
        Calendar cal = Calendar.getInstance(timeZone);
        Date openTime = getTodaysNextOpenTime(startOfToday(), cal);
        while (openTime == null) {
            cal = getNextMidnightTime(cal);
            openTime = getTodaysNextOpenTime(cal.getTimeInMillis(), cal);
        }
        return openTime.getTime();
    }

    // Uses the same one-minute look-back for closing; 0 means no close remains today from that
    // point.
    public long getJustPassedExchangeCloseTime() {
        Calendar cal = Calendar.getInstance(timeZone);
        long minuteBack = cal.getTimeInMillis() - 60000L;
        cal.setTime(new Date(minuteBack));
        Date dt = getTodaysNextCloseTime(cal);
        return dt == null ? 0L : dt.getTime();
    }

    // Looks at today only; 0 means no close remains today.
    public long getNextExchangeCloseTime() {
        Calendar cal = Calendar.getInstance(timeZone);
        Date dt = getTodaysNextCloseTime(cal);
        return dt == null ? 0L : dt.getTime();
    }

    // time is measured in milliseconds since today's local midnight. Lunch bounds and work-hour
    // bounds are both inclusive: with hours 09:00 AM to 04:00 PM and lunch 01:00 to 02:00 PM, the
    // exchange reads closed at exactly 01:00 PM and open at exactly 04:00 PM. On a holiday the
    // ExchangeHoliday decides in place of the work hours, but lunch still closes the exchange.
    @SuppressWarnings({"MethodWithMultipleReturnPoints", "VariableNotUsedInsideIf"})
    public boolean isExchangeOpen(Calendar now) {
        if (isNonWorkingDay(now)) {
            return false;
        }

        Date nowDate = now.getTime();
        long time = nowDate.getTime() - startOfToday();
        ExchangeHoliday holiday = getHoliday(nowDate);
        return (!isLunchHour(time)) &&
                (holiday == null ? workHours.isWithin(time) : !holiday.isHolidayThisInstant(nowDate, time));
    }

    @SuppressWarnings({"MagicConstant"})
    public boolean wasExchangeOpenMinuteBack(Calendar now) {
        Calendar cal = Calendar.getInstance(timeZone);
        long minuteBack = now.getTimeInMillis() - 60000L;
        cal.setTime(new Date(minuteBack));
        return isExchangeOpen(cal);
    }

    @SuppressWarnings({"AssignmentToMethodParameter"})
    private boolean isNonWorkingDay(Calendar cal) {
        return !workDays[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    @SuppressWarnings({"NestedImplicitConditionalExpression"})
    private Date getTodaysNextOpenTime(long startOfToday, Calendar cal) {
        if (isNonWorkingDay(cal)) {
            return null;
        }

        Date calTime = cal.getTime();
        long openTime;
        ExchangeHoliday holiday = getHoliday(calTime);
        if (holiday != null) {
            if (!holiday.isDifferentSchedule()) {
                return null;
            }
            openTime = startOfToday + holiday.getTimeRange().getStartTimeValue();
        } else {
            openTime = startOfToday + workHours.getStartTimeValue();
        }

        // The equality clause counts midnight as an opening when the hours start at midnight and
        // cal is exactly that midnight, which is how getNextExchangeOpenTime queries later days.
        if (calTime.getTime() < openTime ||
                workHours.getStartTimeValue() == 0 && calTime.getTime() == openTime) {
            return new Date(openTime);
        } else {
            // After opening, the only later opening is the end of lunch. With hours 09:00 AM to
            // 04:00 PM and lunch 01:00 to 02:00 PM, 10:30 AM gives 02:00 PM and 02:30 PM gives
            // null.
            if (lunchHours != null) {
                long lunchEndTime = startOfToday + lunchHours.getEndTimeValue();
                // A holiday session that ends at or before the end of lunch has no afternoon
                // reopening.
                if (holiday != null && (startOfToday + holiday.getTimeRange().getEndTimeValue() <= lunchEndTime)) {
                    return null;
                }
                return calTime.getTime() < lunchEndTime ? new Date(lunchEndTime) : null;
            } else {
                return null;
            }
        }
    }

    @SuppressWarnings({"NestedImplicitConditionalExpression"})
    private Date getTodaysNextCloseTime(Calendar now) {
        if (isNonWorkingDay(now)) {
            return null;
        }
        Date nowDate = now.getTime();
        long nowTime = nowDate.getTime() - startOfToday();
        ExchangeHoliday holiday = getHoliday(nowDate);

        long openTime, closeTime, lunchStartTime;
        if (holiday != null) {
            if (!holiday.isDifferentSchedule()) {
                return null;
            }
            openTime = holiday.getTimeRange().getStartTimeValue();
            closeTime = holiday.getTimeRange().getEndTimeValue();
        } else {
            openTime = workHours.getStartTimeValue();
            closeTime = workHours.getEndTimeValue();
        }

        boolean lunchSplitsTradingDay = lunchHours != null;
        if (lunchSplitsTradingDay) {
            lunchStartTime = lunchHours.getStartTimeValue();
            long lunchEndTime = lunchHours.getEndTimeValue();
            if (lunchStartTime <= openTime && lunchEndTime >= closeTime) {
                return null;
            }
            // Consider a lunch that starts after opening and overlaps the session. If it runs to
            // or past closing, it ends the day early at lunch start; otherwise it splits the day.
            // A lunch that starts at or before opening never splits the day.
            if (lunchStartTime < closeTime && lunchEndTime > openTime &&
                    (lunchStartTime > openTime || lunchEndTime <= openTime)) {
                if (lunchStartTime < closeTime && lunchEndTime >= closeTime) {
                    closeTime = lunchStartTime;
                    lunchSplitsTradingDay = false;
                }
            } else {
                lunchSplitsTradingDay = false;
            }
        } else {
            lunchStartTime = 0L;
        }

        // With hours 09:00 AM to 04:00 PM and lunch 01:00 to 02:00 PM, 10:00 AM gives 01:00 PM,
        // 01:30 PM gives 04:00 PM and 04:30 PM gives null. A lunch from 03:00 to 05:00 PM would
        // instead move the close to 03:00 PM.
        if (lunchSplitsTradingDay && nowTime < lunchStartTime) {
            return new Date(startOfToday() + lunchStartTime);
        }

        if (nowTime < closeTime) {
            return new Date(startOfToday() + closeTime);
        }
        return null;
    }

    private boolean isLunchHour(long time) {
        return lunchHours != null && lunchHours.isWithin(time);
    }

    // When several holidays match, the first one in list order wins.
    private ExchangeHoliday getHoliday(Date dt) {
        for (ExchangeHoliday holiday : holidayList) {
            if (holiday.isHolidayThisDay(dt)) {
                return holiday;
            }
        }
        return null;
    }

    // Changes the calendar passed in and returns that same object.
    private static Calendar getNextMidnightTime(Calendar cal) {
        cal.setTime(getLastMidnightTime(cal));
        cal.add(Calendar.DAY_OF_YEAR, 1);
        return cal;
    }

    // Always based on the current clock in the exchange zone.
    private long startOfToday() {
        Calendar localTime = Calendar.getInstance(timeZone);
        return getLastMidnightTime(localTime).getTime();
    }

    // Sets the given calendar to midnight of its own day in its own zone; TimeInterval calls this
    // on a GMT calendar.
    public static Date getLastMidnightTime(Calendar localTime) {
        localTime.set(Calendar.HOUR_OF_DAY, 0);
        localTime.set(Calendar.MINUTE, 0);
        localTime.set(Calendar.SECOND, 0);
        localTime.set(Calendar.MILLISECOND, 0);
        return localTime.getTime();
    }

    // The schedule is compared through its strings: zone ID, encoded work days and formatted
    // hours. Holidays are compared without regard to order through isHolidaysModified.
    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof ExchangeSummary) {
            ExchangeSummary otherExchange = (ExchangeSummary) other;
            return id == otherExchange.getId() &&
                    Objects.equals(name, otherExchange.name) &&
                    Objects.equals(location, otherExchange.getLocation()) &&
                    Objects.equals(getTimeZone(), otherExchange.getTimeZone()) &&
                    Objects.equals(getWorkDays(), otherExchange.getWorkDays()) &&
                    Objects.equals(getWorkHourStart(), otherExchange.getWorkHourStart()) &&
                    Objects.equals(getWorkHourEnd(), otherExchange.getWorkHourEnd()) &&
                    (hasLunchHours() == otherExchange.hasLunchHours()) &&
                    Objects.equals(getLunchHourStart(), otherExchange.getLunchHourStart()) &&
                    Objects.equals(getLunchHourEnd(), otherExchange.getLunchHourEnd()) &&
                    !isHolidaysModified(getHolidayList(), otherExchange.getHolidayList());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (timeZone != null ? timeZone.hashCode() : 0);
        result = 31 * result + (workDays != null ? Arrays.hashCode(workDays) : 0);
        result = 31 * result + (workHours != null ? workHours.hashCode() : 0);
        result = 31 * result + (lunchHours != null ? lunchHours.hashCode() : 0);
        result = 31 * result + (holidayList != null ? holidayList.hashCode() : 0);
        return result;
    }

    // Keeps the copy's entries that equal some original entry, using ExchangeHoliday.equals, and
    // treats any shortfall as a change. Order is ignored, so [A, B] against [B, A] counts as
    // unmodified.
    public boolean isHolidaysModified(List<ExchangeHoliday> original, List<ExchangeHoliday> copy) {
        if (copy.size() != original.size()) {
            return true;
        }
        List<ExchangeHoliday> holidays = new ArrayList<>();
        holidays.addAll(copy);
        holidays.retainAll(original);
        return holidays.size() != original.size();
    }

    @Override
    public String toString() {
        return "ExchangeSummary {" +
                "id=" + id +
                ", name='" + name +
                ", location='" + location +
                ", location='" + location +
                ", timeZone='" + timeZone.getID() +
                ", workDays='" + getWorkDays() +
                ", workHours='" + workHours +
                ", lunchHours='" + (lunchHours == null ? "null" : lunchHours) +
                ", holidayList=<" + holidayList +
                ">}";
    }
}
