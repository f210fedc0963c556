/*
 * Declares the remote operations on custom calendars and their events: adding, updating, removing
 * and fetching calendars and icons; reading events by calendar and day-id range or by event id;
 * batch adding, updating and removing events; and two calls for the futures liquidation calendar.
 * Every method may throw RemoteException, and all but those two also declare
 * CustomCalendarException.
 */
package com.fenvetro.tos.ccalendar;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.CustomCalendarException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

@RMIServiceInterface
public interface CustomCalendarManagementService {

	CustomCalendar addCalendar(CustomCalendar newCalendar) throws RemoteException, CustomCalendarException;

	void updateCalendar(CustomCalendar calendar) throws RemoteException, CustomCalendarException;

	void removeCalendar(int calendarId) throws RemoteException, CustomCalendarException;

	String getCalendarIcon(int calendarId) throws RemoteException, CustomCalendarException;

	CustomCalendar getCalendar(int calendarId) throws RemoteException, CustomCalendarException;

	Collection<CustomCalendarEvent> getEvents(int calendarId, int fromDayId, int tillDayId)
			throws RemoteException, CustomCalendarException;

	/**
	 * The map keys are CustomCalendar objects, so lookups go through its equals and hashCode,
	 * which match by id whenever an id is positive.
	 */
	Map<CustomCalendar, Collection<CustomCalendarEvent>> getActiveEvents()
			throws RemoteException, CustomCalendarException;

	Collection<CustomCalendarEvent> addEvents(Collection<CustomCalendarEvent> newEvents)
			throws RemoteException, CustomCalendarException;

	void updateEvents(Collection<CustomCalendarEvent> events) throws RemoteException, CustomCalendarException;

	void removeEvents(Collection<Integer> eventIds) throws RemoteException, CustomCalendarException;

	int getFuturesLiquidationCalendarId() throws RemoteException;

	void removeFuturesLiquidationEvents() throws RemoteException;

	CustomCalendarEvent getCustomCalendarEvent(int eventId) throws RemoteException, CustomCalendarException;
}
