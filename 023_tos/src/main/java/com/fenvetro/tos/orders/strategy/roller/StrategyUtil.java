/*
 * Business-day arithmetic for rolling strategies, using a sorted table of US holiday day ids built
 * once at class load, with Saturdays and Sundays also treated as non-business days. Day ids are
 * walked one at a time while a Calendar is stepped in parallel to read the weekday. takeRolling
 * picks the new option out of a filled roll order.
 */
package com.fenvetro.tos.orders.strategy.roller;

import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.util.BusinessSchedule;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class StrategyUtil {

    private StrategyUtil() {

    }

    public static int getMonth(int dayId) {
        return RollingOptionSelector.getMonth(dayId);
    }

    public static int getRollingDayNumber(int startDayId, int todayId) {
        return calculateRollingDayNumber(startDayId, todayId);
    }

    public static int calculateFirstDayId(int timeframeToRollDays, Instrument rolledInstrument) {
        int lastDayId = rolledInstrument.getLastTradingDayId();
        return calculateFirstTradingDayId(lastDayId, timeframeToRollDays);
    }

    /**
     * Counts timeframeDayCount - dayNumber business days starting tomorrow and returns the day
     * after the last one counted. Example: timeframe 5, day 3, today a Monday with no holidays
     * counts Tuesday and Wednesday and returns Thursday. A count of zero or less returns tomorrow.
     */
    public static int calculateExpirationId(int dayNumber, int timeframeDayCount, int todayId) {
        int businessDayCount = timeframeDayCount - dayNumber;
        int testDayId = todayId + 1;
        while (businessDayCount > 0) {
            if (!isHoliday(Timing.CST.getById(testDayId))) {
                businessDayCount--;
            }
            testDayId++;
        }
        int lastTradingDayId = testDayId - 1;
        return lastTradingDayId + 1;
    }

    public static int calculateStrategyExpirationDayId(Instrument instrument) {
        return instrument.getLastTradingDayId() + 1;
    }

    /**
     * Prefers the first leg whose instrument differs from the rolled one; otherwise it falls back
     * to the first leg with negative quantity, else null.
     */
    public static Instrument takeRolling(OrderData filledOrder, CCRollingStrategy strategy) {
        for (int i = 0; i < filledOrder.getLegsCount(); i++) {
            OrderLeg leg = filledOrder.getLeg(i);
            if (leg.getInstrument().getInstrumentId() != strategy.getRolledInstrument().getInstrumentId()) {
                return leg.getInstrument();
            }
        }
        for (int i = 0; i < filledOrder.getLegsCount(); i++) {
            OrderLeg leg = filledOrder.getLeg(i);
            if (TosMath.isNegative(leg.getQuantity())) {
                return leg.getInstrument();
            }
        }
        return null;
    }

    public static int calculateFirstTradingDayId(int lastTradingDayId, int timeframeDays) {

        int[] holidayIds = getHolidayIds();

        Timing.Day lastDay = Timing.CST.getById(lastTradingDayId);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastDay.day_start);

        // Finds the latest holiday on or before the start day: the exact hit if there is one,
        // otherwise the entry before the insertion point, which is -1 when none exists.
        int result = Arrays.binarySearch(holidayIds, lastTradingDayId);
        int nextHolidayIndex;
        if (result < 0) {
            int insertionIndex = -result - 1;
            nextHolidayIndex = insertionIndex - 1; //previous holiday
        } else {
            nextHolidayIndex = result;
        }

        int dayCount = timeframeDays;
        int testDayId = lastTradingDayId;
        // The start day itself counts, and the returned id is the last business day counted.
        // Example: a Friday with 3 days and no holidays counts Friday, Thursday and Wednesday and
        // returns Wednesday.
        while (dayCount > 0) {
            boolean bisinessDay = true;
            if (nextHolidayIndex >= 0 && testDayId == holidayIds[nextHolidayIndex]) {
                nextHolidayIndex--;
                bisinessDay = false;
            }

            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (isWeekend(dayOfWeek)) {
                bisinessDay = false;
            }

            testDayId--;
            calendar.add(Calendar.DAY_OF_YEAR, -1);

            if (bisinessDay) {
                dayCount--;
            }
        }
        return testDayId + 1;
    }

    /**
     * Counts business days from startDayId to todayId, both inclusive, so Monday to Wednesday with
     * no holidays gives 3; the result is 0 when today is before the start.
     */
    public static int calculateRollingDayNumber(int startDayId, int todayId) {

        int[] holidayIds = getHolidayIds();

        Timing.Day startDay = Timing.CST.getById(startDayId);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startDay.day_start);

        int testDayId = startDayId;
        int holidayIndex = Arrays.binarySearch(holidayIds, testDayId);
        if (holidayIndex < 0) {
            holidayIndex = -holidayIndex - 1;
        }

        int rollingDayNumber = 0;
        while (testDayId <= todayId) {
            boolean holiday = false;
            if (holidayIndex < holidayIds.length && holidayIds[holidayIndex] == testDayId) {
                holidayIndex++;
                holiday = true;
            } else {
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                if (isWeekend(dayOfWeek)) {
                    holiday = true;
                }
            }

            calendar.add(Calendar.DAY_OF_YEAR, 1);
            testDayId++;

            if (!holiday) {
                rollingDayNumber++;
            }
        }
        return rollingDayNumber;
    }

    private static boolean isWeekend(int dayOfWeek) {
        return dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY;
    }

    /**
     * Returns the shared array itself, so writing into it would change every later lookup.
     */
    public static int[] getHolidayIds() {
        return HOLIDAY_IDS;
    }

    private static final int[] HOLIDAY_IDS = generateHolidayIds();

    /**
     * Sorted before conversion so the day ids are ascending, as Arrays.binarySearch requires.
     */
    private static int[] generateHolidayIds() {
        BusinessSchedule us = BusinessSchedule.getInstance("US");
        List<Long> holidaysList = new ArrayList<Long>(us.getHolidays());
        Collections.sort(holidaysList);
        int[] holidayIds = new int[us.getHolidays().size()];
        for (int i = 0; i < holidaysList.size(); i++) {
            Long aLong = holidaysList.get(i);
            holidayIds[i] = Timing.CST.getByYmd(aLong.intValue()).day_id;
        }
        return holidayIds;
    }

    /**
     * Calendar is mutable, so isHoliday reuses one instance per thread.
     */
    private static final ThreadLocal<Calendar> CALENDARS = ThreadLocal.withInitial(Calendar::getInstance);

    public static boolean isHoliday(Timing.Day day) {

        int[] holidayIds = getHolidayIds();

        boolean holiday = Arrays.binarySearch(holidayIds, day.day_id) >= 0;

        Calendar calendar = CALENDARS.get();
        calendar.setTimeInMillis(day.day_start);

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return holiday || isWeekend(dayOfWeek);
    }

    /**
     * A fixed value; nothing is read from configuration.
     */
    public static double getAutoModePricePercentage() {
        return 0.5;
    }

}
