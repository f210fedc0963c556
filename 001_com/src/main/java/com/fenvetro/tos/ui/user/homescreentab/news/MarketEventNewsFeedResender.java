package com.fenvetro.tos.ui.user.homescreentab.news;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Holds activities until server time passes start minus resendOffsetTime. It then re-posts their
 * items, replacing the earlier ones. Checks run on every ServerTime change of the context.
 */
class MarketEventNewsFeedResender {

	/**
	 * Ordering is by start, then by hash code, so different activities with the same start are
	 * kept apart, and removal matches by the same ordering.
	 */
	private static final Comparator<CalendarActivity> COMPARATOR = Comparator.comparingLong(CalendarActivity::getStart)
			.thenComparingInt(Object::hashCode);

	private final ContextDescriptor cd;
	private final long resendOffsetTime;
	private final SortedSet<CalendarActivity> pendingActivities;
	private final CalendarActivityNewsFeedAgent agent;

	MarketEventNewsFeedResender(ContextDescriptor cd, CalendarActivityNewsFeedAgent agent, long resendOffsetTime) {
		this.cd = cd;
		this.resendOffsetTime = resendOffsetTime;
		pendingActivities = new TreeSet<>(COMPARATOR);
		this.agent = agent;
		cd.addListener(ServerTime.KEY, key -> findActivitiesToResend());
	}

	void addActivities(Collection<CalendarActivity> activities) {
		pendingActivities.addAll(activities);
	}

	void removeActivities(Collection<CalendarActivity> activities) {
		pendingActivities.removeAll(activities);
	}

	private void findActivitiesToResend() {
		if (!pendingActivities.isEmpty()) {
			long now = ServerTime.getServerTime(cd);
			Set<CalendarActivity> readyForResendActivities = new HashSet<>();
			// pending activities are ordered by start, so take them while their resend moment has passed
			while (!pendingActivities.isEmpty() && (pendingActivities.first().getStart() - resendOffsetTime < now)) {
				CalendarActivity activity = pendingActivities.first();
				readyForResendActivities.add(activity);
				pendingActivities.remove(activity);
			}
			if (!readyForResendActivities.isEmpty()) {
				// Removing before adding replaces the activity's existing item instead of adding a
				// duplicate.
				agent.removeActivitiesFromCentral(readyForResendActivities);
				agent.addActivitiesToCentral(readyForResendActivities, resendOffsetTime);
			}
		}
	}
}
