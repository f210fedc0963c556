/*
 * Part of the trading server stand-in (stubs/server): CustomCalendarManagementService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.ccalendar.CustomCalendarEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Answers the calendars' events: the data file holds no calendars.
 */
public class CustomCalendarManagementAnswers {
    private final TradingServerStandIn server;

    public CustomCalendarManagementAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public Map<CustomCalendar, Collection<CustomCalendarEvent>> getActiveEvents() {
        return Collections.emptyMap();
    }
}
