/*
 * Checks that TODAY, asked on a non-trading day, begins at the start of the last trading day
 * before it.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.tos.util.TimeDef;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ChartRangeTest {
    @Test
    void todayOnAWeekendBeginsAtTheLastTradingDay() {
        // Noon of a weekend day; TODAY goes through DAY1, which steps back one day at a time until
        // it reaches a trading day.
        long saturdayNoon = TimeDef.SERVER.getByYmd(20240120).day_start + 12 * 60 * 60 * 1000L;
        assertEquals(TimeDef.SERVER.getByYmd(20240119).day_start, ChartRange.TODAY.getBeginDate(saturdayNoon));
    }
}
