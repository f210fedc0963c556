/*
 * Keeps the last set of activities it published, and on each update sends only the difference to
 * the news feed. Removed activities leave both resenders and the central. Added ones are posted
 * with a timestamp chosen by how far off their start is, and are queued in the hour and day
 * resenders so they are posted again as the start nears.
 */
package com.fenvetro.tos.ui.user.homescreentab.news;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class MarketEventNewsFeedSender {

	public static final long DAY_RESEND_OFFSET_TIME = 3600_000L * 24;
	public static final long HOUR_RESEND_OFFSET_TIME = 3600_000L;

	private final ContextDescriptor cd;
	private final MarketEventNewsFeedResender hourResender;
	private final MarketEventNewsFeedResender dayResender;
	private final CalendarActivityNewsFeedAgent agent;
	private Set<CalendarActivity> processedActivities;

	MarketEventNewsFeedSender(ContextDescriptor cd) {
		this(cd, new CalendarActivityNewsFeedAgent(cd));
	}

	public MarketEventNewsFeedSender(ContextDescriptor cd, CalendarActivityNewsFeedAgent agent) {
		this.cd = cd;
		this.agent = agent;
		processedActivities = new HashSet<>();
		hourResender = new MarketEventNewsFeedResender(cd, agent, HOUR_RESEND_OFFSET_TIME);
		dayResender = new MarketEventNewsFeedResender(cd, agent, DAY_RESEND_OFFSET_TIME);
	}

	public void updateCalendarActivities(Set<CalendarActivity> actualActivities) {
		// An identical set is a no-op, so repeated recomputes leave the feed untouched.
		if (actualActivities.equals(processedActivities)) {
			return;
		}
		Set<CalendarActivity> removedItems = new HashSet<>(processedActivities);
		removedItems.removeAll(actualActivities);
		hourResender.removeActivities(removedItems);
		dayResender.removeActivities(removedItems);
		agent.removeActivitiesFromCentral(removedItems);

		Set<CalendarActivity> addedItems = new HashSet<>(actualActivities);
		addedItems.removeAll(processedActivities);

		// Tiers by start − now. More than a day ahead is posted at start − 7d and queued in both
		// resenders. Between an hour and a day is posted at start − 1d and queued only in the hour
		// resender. An hour or less, including past starts, is posted at start − 1h and not
		// queued. For example, a start 5h ahead is posted at start − 24h.
		Set<CalendarActivity> moreThanHourOffsetItems = getActivitiesByOffset(addedItems, HOUR_RESEND_OFFSET_TIME);
		hourResender.addActivities(moreThanHourOffsetItems);
		Set<CalendarActivity> moreThanDayOffsetItems = getActivitiesByOffset(moreThanHourOffsetItems, DAY_RESEND_OFFSET_TIME);
		dayResender.addActivities(moreThanDayOffsetItems);
		agent.addActivitiesToCentral(moreThanDayOffsetItems, MarketEventNewsFeedManager.EVENTS_DEPTH);
		Set<CalendarActivity> betweenHourAndDayOffsetItems = new HashSet<>(moreThanHourOffsetItems);
		betweenHourAndDayOffsetItems.removeAll(moreThanDayOffsetItems);
		agent.addActivitiesToCentral(betweenHourAndDayOffsetItems, DAY_RESEND_OFFSET_TIME);
		Set<CalendarActivity> lessThanHourOffsetItems = new HashSet<>(addedItems);
		lessThanHourOffsetItems.removeAll(moreThanHourOffsetItems);
		agent.addActivitiesToCentral(lessThanHourOffsetItems, HOUR_RESEND_OFFSET_TIME);

		// Keeps the caller's set itself, not a copy, as the baseline for the next comparison.
		processedActivities = actualActivities;
	}

	private Set<CalendarActivity> getActivitiesByOffset(Set<CalendarActivity> items, long resenderOffset) {
		long now = ServerTime.getServerTime(cd);
		return items.stream()
			.filter(activity -> activity.getStart() - now > resenderOffset)
			.collect(Collectors.toSet());
	}
}
