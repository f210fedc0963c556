/*
 * Connects the calendar activity hub, the account agent and the sender. On construction it
 * subscribes the hub to all symbols for the week and registers listeners for account position
 * changes and for activity changes. Either event recomputes, for the watched account, the
 * activities that pass the predicate within one EVENTS_DEPTH either side of server time. That set
 * is handed to the sender, which compares it with what it sent before.
 */
package com.fenvetro.tos.ui.user.homescreentab.news;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.CalendarActivityHub;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.RealCalendarActivityHub;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class MarketEventNewsFeedManager {

	/**
	 * Seven days in milliseconds (7 × 24 × 3600 × 1000). It is the half-width of the activity
	 * window and the feed offset for events more than a day away.
	 */
	public final static long EVENTS_DEPTH = 604_800_000L; //in millis

	private final ContextDescriptor cd;
	private final CalendarActivityHub calendarActivityHub;
	private final MarketEventNewsFeedSender marketEventNewsFeedSender;
	private final AccountAgent accountAgent;

	public MarketEventNewsFeedManager(ContextDescriptor cd) {
		this.cd = cd;
		calendarActivityHub = RealCalendarActivityHub.HOLDER.getHub(cd);
		calendarActivityHub.subscribeToAllSymbolsForWeek();
		marketEventNewsFeedSender = new MarketEventNewsFeedSender(cd);
		accountAgent = new AccountAgent(cd);
		accountAgent.setListener(this::processPositionSymbols);

		calendarActivityHub.addActivityListener(this::processCalendarActivities);
	}

	private Account getWatchedAccount() {
		// Falls back to the context's current account when the agent returns none for -1.
		Account account = accountAgent.getAccount(-1);
		if (account == null) {
			account = AccountAgent.getCurrentAccount(cd);
		}
		return account;
	}

	private void processPositionSymbols(boolean hardReset, Account account, Set<String> affectedSymbols) {
		Account watchedAccount = getWatchedAccount();
		// Position updates for other accounts are ignored; only a match on the watched account's
		// id triggers a recompute.
		if (watchedAccount != null && (account.getAccountId() == watchedAccount.getAccountId())) {
			processActivities(account);
		}
	}

	private void processCalendarActivities() {
		Account watchedAccount = getWatchedAccount();
		if (watchedAccount != null) {
			processActivities(watchedAccount);
		}
	}

	private void processActivities(Account account) {
		long now = ServerTime.getServerTime(cd);
		Predicate<CalendarActivity> predicate = new MarketEventNewsFeedActivityPredicate(
				now - (EVENTS_DEPTH), now + (EVENTS_DEPTH), account.getTotalPositions());
		List<CalendarActivity> actualActivities = calendarActivityHub.getCalendarActivities(predicate);
		marketEventNewsFeedSender.updateCalendarActivities(new HashSet<>(actualActivities));
	}
}
