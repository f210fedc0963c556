/*
 * Provides account data from a VirtualTradingModel, registering itself as the model's listener.
 * Each accountUpdated call stores the account locally, republishes the summaries from the model,
 * resubscribes conversion rates, schedules a later resubscription, and fires a hard-reset change.
 * resubscribeNow builds instrument and full-quote subscriptions from the stored accounts and
 * refreshes the margin subscriptions. Summaries come from tradingModel.getAccounts(), while the
 * accounts map holds only accounts delivered through accountUpdated.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.accounts.AdjustDemoAccountInfo;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListAlwaysFireProperty;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListProperty;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualTradingListener;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualTradingModel;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountCentralHistoricalImpl extends AccountCentral implements VirtualTradingListener {

	private final VirtualTradingModel tradingModel;
	/**
	 * Keyed by account id and filled only by accountUpdated; getAccount and resubscribeNow read
	 * it.
	 */
	private final Map<Integer, Account> accounts = new HashMap<>();
	private final InstrumentAgent instrumentAgent;

	public AccountCentralHistoricalImpl(ContextDescriptor cd, VirtualTradingModel tradingModel) {
		super(cd);
		this.tradingModel = tradingModel;
		this.tradingModel.addListener(this);
		this.instrumentAgent = new InstrumentAgent(cd);
		// Summaries are published during construction, before any account update arrives.
		updateAccountSummaries();
	}

	@Override
	public void accountUpdated(Account account) {
		accounts.put(account.getAccountId(), account);
		updateAccountSummaries();
		// Conversion rates are resubscribed straight away here, and resubscribeNow resubscribes
		// them again.
		resubscribeConversionRates(accounts.values());
		resubscribeLater();
		// The affected symbols are the keys of the account's total positions.
		onAccountChange(true, account, account.getTotalPositions().keySet());
	}

	private void updateAccountSummaries() {
		List<Account> virtualAccounts = tradingModel.getAccounts();
		List<AccountSummary> virtualAccountSummaries = new ArrayList<>();
		LongMap<Account> accountMap = new LongHashMap<>();
		for (Account account : virtualAccounts){
			accountMap.put(account.getAccountId(), account);
			virtualAccountSummaries.add(account.getSummary());
		}
		VisibleAccountSummaryListProperty.KEY.setValue(cd, virtualAccountSummaries);
		VisibleAccountSummaryListAlwaysFireProperty.KEY.setValue(cd, virtualAccountSummaries);
		AccountSummaryMapProperty.KEY.setValue(cd, new AccountMap(accountMap, new LongHashMap<>()));

		// The current account is replaced by the first summary when no account is chosen (id 0) or
		// the chosen id is not in the model. For example, with current id 5 and model accounts 7
		// and 9, account 7 becomes current. An empty list leaves the current account unchanged.
		if (!virtualAccountSummaries.isEmpty()) {
			int accountId = CurrentAccountProperty.KEY.getAccountId(cd);
			if (accountId == 0 || accountMap.get(accountId) == null)
				CurrentAccountProperty.KEY.setAccountKey(cd, virtualAccountSummaries.get(0).getAccountKey());
		}
	}

	@Override
	protected void resubscribeNow() {
		// The full-quote subscription holds the Account objects themselves plus every valid
		// OrderData with at least one leg. The instrument subscription holds class symbols.
		Set<String> instrumentSubscription = new HashSet<>();
		Set<Object> fullQuoteSubscription = new HashSet<>();

		fullQuoteSubscription.addAll(accounts.values());
		for (Account account : accounts.values()) {
			for (Position position : account.getPositions().values()) {
				// Reads only the first balance of each position, so each position is expected to
				// have at least one balance.
				String symbol = position.getBalance(0).getInstrument().getSymbol();
				instrumentSubscription.add(InstrumentAgent.getClassSymbol(symbol));
			}
			for (OrderBookEntity obe : account.getOrderBook().getValidEntities()) {
				if (obe instanceof OrderData && ((OrderData) obe).getLegsCount() > 0)
					fullQuoteSubscription.add(obe);
			}
		}
		instrumentAgent.setSubscription(instrumentSubscription);
		fullQuoteAgent.setSubscription(fullQuoteSubscription);
		resubscribeConversionRates(accounts.values());
		resubscribeMarginOverridesAndRules(accounts.values());
		resubscribeMarginParameters(accounts.values());
	}

	@Override
	protected Account getAccount(int accountId) {
		return accounts.get(accountId);
	}

	@Override
	protected void adjustDemoAccount(AdjustDemoAccountInfo adjustDemoAccountInfo) {
	}

	@Override
	protected void makeTransfers(Collection<Transfer> transfers) {
		// Transfers are handed straight to the virtual trading model.
		tradingModel.makeTransfers(transfers);
	}

}
