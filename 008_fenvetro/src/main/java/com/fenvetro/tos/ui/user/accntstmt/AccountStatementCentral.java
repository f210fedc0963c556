/*
 * Caches historic account snapshots by day and passes them to the registered statement agents.
 * requestHistoricAccount first looks in the day cache for the current account. If it is not there,
 * it sends a GET_ACCOUNT_HISTORIC request built from the current account summary's version and the
 * day. requestCompleted stores every returned account under its day, but fires an event only for
 * the account that is current when the reply arrives. Note changes from a UserNoteAgent and load
 * failures are relayed to all agents. Remargining goes through an AccountCalculator built from the
 * context's coerced-strike calculator.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountCalculator;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserNotesFilter;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.UserNoteAgent;
import com.fenvetro.tos.ui.user.centrals.UserNoteListener;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntMap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class AccountStatementCentral extends BaseCentral<AccountStatementAgent> implements RequestListener<Request>
{
	private static final Logging log = Logging.getLogging(AccountStatementCentral.class);

	public static final PropertyKey<AccountStatementCentral> KEY = new PropertyKey<>(AccountStatementCentral.class, false);

	/**
	 * Maps a day id to the accounts loaded for that day. Several accounts can share a day because
	 * replies are added to the day's set, and entries are never replaced or evicted.
	 */
	private final IntMap<Set<Account>> accounts = new IntHashMap<>();
	private final UserNoteAgent noteAgent;
	private final AccountCalculator accountCalculator;
	private final TosMarginingContext marginingContext;
	private final CurrencyConverter currencyConverter;

	public AccountStatementCentral(ContextDescriptor cd)
	{
		super(cd, KEY);

		noteAgent = new UserNoteAgent(cd);
		// Only note updates and removals are relayed to the agents; loaded notes and search
		// results are ignored.
		noteAgent.setListener(new UserNoteListener()
		{
			public void onUserNoteLoaded(int userNoteId, UserNote userNote)
			{
			}

			public void notesUpdated(long originalEndTime, boolean localUpdate)
			{
				onNotesUpdated();
			}

			public void onSearchResult(Object requester, List<UserNote> notes, UserNotesFilter filter)
			{
			}

			public void noteRemoved()
			{
				onNotesUpdated();
			}
		});
		marginingContext = MarginingContextProperty.getMarginingContext(cd);
		currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
		CoercedStrikeCalculator coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
		accountCalculator = new AccountCalculator(coercedStrikeCalculator, false);
	}

	/**
	 * Returns null both when the day was never loaded and when the day holds only other accounts'
	 * snapshots.
	 */
	protected Account getCachedAccount(int dayId)
	{
		if (accounts.containsKey(dayId)) {
			int accountId = CurrentAccountProperty.KEY.getAccountId(cd);
			for (Account account : accounts.get(dayId)) {
				if (account.getAccountId() == accountId) {
					return account;
				}
			}
		}
		return null;
	}

	/**
	 * Returns true only when a server request was sent. A cache hit fires the event synchronously
	 * and also returns false, as does a missing or virtual summary or an account id of -1, so
	 * false does not mean failure.
	 */
	public boolean requestHistoricAccount(int dayId)
	{
		Account account = getCachedAccount(dayId);
		if (account != null) {
			fireAccountEvent(account, dayId);
		} else {
			AccountSummary as = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
			if (as == null || as.isVirtual() || as.getAccountId() == -1) {
				return false;
			} else {
				// The day id must stay at index 1 of the params, because requestCompleted reads it
				// back from there.
				new Request(this, cd, AccountManagementDescriptor.GET_ACCOUNT_HISTORIC, new Object[] {as.getAccountVersion(), dayId}).setListener(this).send();
				return true;
			}
		}
		return false;
	}

	public void requestCompleted(Request request)
	{
		// A failure is reported to every agent, whatever day the request was for.
		if (request.checkError()) {
			log.error("Failed to load account historic from a server.", request.getError());
			fireLoadAccountHistoricFailed();
			return;
		}
		if (request.getMethod() == AccountManagementDescriptor.GET_ACCOUNT_HISTORIC) {
			Account account = (Account)request.getResult();
			Integer requestDayId = (Integer)request.getParams()[1];
			if (!accounts.containsKey(requestDayId)) {
				accounts.put(requestDayId, new HashSet<Account>());
			}
			accounts.get(requestDayId).add(account);

			// The snapshot is cached even if the user switched accounts while it was loading, but
			// it is dispatched only when it matches the current account. A later request for that
			// account and day is then served from the cache.
			if (account.getAccountId() == CurrentAccountProperty.KEY.getAccountId(cd)) {
				fireAccountEvent(account, requestDayId);
			}
		}
	}

	/**
	 * Uses the converter passed in, not the one obtained at construction, together with the shared
	 * margining context and a DISSECTION result.
	 */
	public void remargin(Account account, CurrencyConverter currencyConverter)
	{
		accountCalculator.remargin(currencyConverter, marginingContext, account, MarginingResultType.DISSECTION, true);
	}

	/**
	 * NG OMS accounts first need the NGOMS_FUTURES_STATEMENTS permission. Other accounts, and NG
	 * OMS accounts that pass that check, then depend only on FUTURES_CASH_BALANCE.
	 */
	public static boolean isFuturesCashDisplayed(@NotNull ContextDescriptor cd, @NotNull AccountKey accountKey) {
		if (accountKey.isNgOmsAccount() && !UserPassportProperty.isAllowed(cd, FeaturePermission.NGOMS_FUTURES_STATEMENTS)) {
			return false;
		}
		return UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.FUTURES_CASH_BALANCE);
	}

	protected void fireAccountEvent(Account account, int requestDayId)
	{
		for (AccountStatementAgent agent : agents) {
			agent.processAccountEvent(account, requestDayId);
		}
	}

	private void onNotesUpdated()
	{
		agents.forEach(AccountStatementAgent::onNotesUpdated);
	}

	private void fireLoadAccountHistoricFailed()
	{
		for (AccountStatementAgent agent : agents) {
			agent.failLoadAccountHistoric();
		}
	}
}
