/*
 * Accepts a calendar activity for the market-event feed when its start lies in an inclusive time
 * window. It must also be either an Econoday activity or a corporate activity on a symbol where
 * the user holds a shown position.
 */
package com.fenvetro.tos.ui.user.homescreentab.news;

import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CorporateCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.EconodayCalendarActivity;
import com.fenvetro.tos.ui.user.pstate.PositionStatementUtil;

import java.util.Map;
import java.util.function.Predicate;

public class MarketEventNewsFeedActivityPredicate implements Predicate<CalendarActivity> {

	private final long fromTimeLimit;
	private final long tillTimeLimit;
	private final Map<String, Position> userPositionsMap;

	public MarketEventNewsFeedActivityPredicate(
		long fromTimeLimit, long tillTimeLimit, Map<String, Position> userPositionsMap)
	{
		this.fromTimeLimit = fromTimeLimit;
		this.tillTimeLimit = tillTimeLimit;
		this.userPositionsMap = userPositionsMap;
	}

	@Override
	public boolean test(CalendarActivity activity) {
		// Econoday activities pass on time alone. Corporate activities also need a position on
		// their symbol, and any other subtype is rejected.
		return isTimestampWithinBounds(activity.getStart()) && (
				activity instanceof EconodayCalendarActivity ||
				(activity instanceof CorporateCalendarActivity &&
						hasActivePositionBySymbol(activity.getSymbol())));

	}

	private boolean hasActivePositionBySymbol(String symbol) {
		Position position = userPositionsMap.get(symbol);
		// A position that is in the map but not shown by the position statement rule counts as
		// absent. A symbol missing from the map gives false.
		return position != null && PositionStatementUtil.isPositionShown(position);
	}

	private boolean isTimestampWithinBounds(long timestamp) {
		return timestamp >= fromTimeLimit && timestamp <= tillTimeLimit;
	}
}
