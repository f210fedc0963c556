/*
 * An abstract central that owns the quote, conversion-rate, margin and financing agents for one
 * context and keeps their subscriptions in line with what the accounts hold or have on order.
 * Subclasses supply the accounts and call the resubscribe methods with the current account
 * collection. Each call builds fresh subscription sets and passes them to the agents through
 * setSubscription. Account changes arrive through onAccountChange and go to each registered
 * AbstractAccountAgent. accountsByConvRate records, for each conversion rate, which instruments of
 * which accounts needed it, and it is rebuilt on every resubscribeConversionRates call.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.accounts.AdjustDemoAccountInfo;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.CashBalance;
import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.data.forex.ForexCashBalance;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListAlwaysFireProperty;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListProperty;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.ConversionRateAgent;
import com.fenvetro.tos.ui.user.centrals.forex.financing.FinancingDataAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.FreeEtfSymbolsAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.FreeEtfSymbolsMarginableAgent;
import com.fenvetro.tos.ui.user.centrals.margin.FuturesMarginAgent;
import com.fenvetro.tos.ui.user.centrals.margin.MarginOverridesAgent;
import com.fenvetro.tos.ui.user.centrals.margin.MarginPMSpecialRulesAgent;
import com.fenvetro.tos.ui.user.centrals.margin.MarginParametersAgent;
import com.fenvetro.tos.ui.user.centrals.margin.MarginRegTSpecialRulesAgent;
import com.fenvetro.tos.ui.user.centrals.margin.MarginableSymbolsAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.util.IndexedSet;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public abstract class AccountCentral extends BaseCentral<AbstractAccountAgent> implements AccountChangeListener {
	/**
	 * Passed to the BaseCentral constructor, which registers this central under it in the context.
	 */
	public static final PropertyKey<AccountCentral> KEY = new PropertyKey<>(AccountCentral.class, false);
	@NonNls
	protected final Logging log = Logging.getLogging(getClass());

	protected final FullQuoteAgent fullQuoteAgent;
	protected final ConversionRateAgent convRateAgent;
	protected final MarginOverridesAgent marginOverridesAgent;
	protected final MarginableSymbolsAgent marginableSymbolsAgent;
	protected final FreeEtfSymbolsAgent freeEtfSymbolsAgent;
	protected final FreeEtfSymbolsMarginableAgent freeEtfSymbolsMarginableAgent;
	protected final MarginPMSpecialRulesAgent marginPMSpecialRulesAgent;
	protected final MarginRegTSpecialRulesAgent marginRegTSpecialRulesAgent;
	protected final MarginParametersAgent marginParametersAgent;
	protected final FuturesMarginAgent futuresMarginAgent;
	protected final FinancingDataAgent financingDataAgent;

	/**
	 * Maps a conversion rate to account ids, and each account id to the instruments that needed
	 * that rate. It is filled only by addConvRateToSubscription and emptied at the start of
	 * resubscribeConversionRates.
	 */
	protected final Map<ConversionRate, LongMap<Set<Instrument>>> accountsByConvRate = new HashMap<>();

	/**
	 * Written in resubscribeMarginOverridesAndRules with the clearing firm of the account being
	 * processed, and read only there.
	 */
	private ClearingFirm firm;

	protected AccountCentral(ContextDescriptor cd) {
		super(cd, KEY);
		// createFullQuoteAgent is overridable and runs inside this constructor, before any
		// subclass fields are assigned, so an override must not rely on those fields.
		fullQuoteAgent = createFullQuoteAgent();
		convRateAgent = new ConversionRateAgent(cd);
		marginOverridesAgent = new MarginOverridesAgent(cd);
		marginPMSpecialRulesAgent = new MarginPMSpecialRulesAgent(cd);
		marginRegTSpecialRulesAgent = new MarginRegTSpecialRulesAgent(cd);
		marginParametersAgent = new MarginParametersAgent(cd);
		marginableSymbolsAgent = new MarginableSymbolsAgent(cd);
		freeEtfSymbolsAgent = new FreeEtfSymbolsAgent(cd);
		freeEtfSymbolsMarginableAgent = new FreeEtfSymbolsMarginableAgent(cd);
		futuresMarginAgent = new FuturesMarginAgent(cd);
		financingDataAgent = new FinancingDataAgent(cd);
		// Binds the account properties to the context; subclasses later set them, as
		// AccountCentralHistoricalImpl.updateAccountSummaries does.
		cd.bind(CurrentAccountProperty.KEY);
		cd.bind(AccountSummaryMapProperty.KEY);
		cd.bind(VisibleAccountSummaryListProperty.KEY);
		cd.bind(VisibleAccountSummaryListAlwaysFireProperty.KEY);
	}

	/**
	 * Returns the account with this id as the subclass holds it; the historical implementation
	 * returns null for an id it has not stored.
	 */
	protected abstract Account getAccount(int accountId);

	protected abstract void adjustDemoAccount(AdjustDemoAccountInfo adjustDemoAccountInfo);

	protected abstract void makeTransfers(Collection<Transfer> transfers);

	/**
	 * Fires account changes to {@link AbstractAccountAgent}s
	 *
	 * @param hardReset     whether this change requires hard reset
	 * @param account       the account
	 * @param affectedSymbols a collection of affected symbols
	 */
	@Override
	public final void onAccountChange(boolean hardReset, Account account, Set<String> affectedSymbols) {
		// Every agent receives the same account and the same affectedSymbols set, in the order the
		// agents appear in the collection.
		for (AbstractAccountAgent agent : agents) {
			agent.processAccount(hardReset, account, affectedSymbols);
		}
	}

	/**
	 * Asks for two rates per instrument of each account: from the instrument's currency instrument
	 * to the account's currency for that instrument, and from the instrument itself to the display
	 * currency. So an account with three instruments contributes at most six rates before
	 * duplicates merge in the set.
	 */
	protected void resubscribeConversionRates(Collection<Account> accounts) {
		// The map is cleared first so that accounts or instruments absent from this call leave no
		// stale entries.
		accountsByConvRate.clear();
		Set<ConversionRate> newSub = new HashSet<>();

		Currency displayCurrency = DisplayCurrencyProperty.KEY.getValue(cd);
		for (Account account : accounts) {
			Set<Instrument> instruments = getAccountInstruments(account);
			for (Instrument inst : instruments) {
				addConvRateToSubscription(newSub, account, inst.getCurrencyInstrument(), account.getCurrencyFor(inst));
				addConvRateToSubscription(newSub, account, inst, displayCurrency);
			}
		}
		convRateAgent.setSubscription(newSub);
	}

	/**
	 * Builds one set of underlying symbols per clearing firm. Accounts rejected by
	 * canSubscribeToAccount and currency instruments are skipped. Every symbol goes into the
	 * overrides and RegT sets, and into the PM set only when the account uses portfolio margining.
	 */
	protected void resubscribeMarginOverridesAndRules(Collection<Account> accounts) {
		Map<ClearingFirm, Set<String>> overridesSubscription = new HashMap<>();
		Map<ClearingFirm, Set<String>> pmSpecialRulesSubscription = new HashMap<>();
		Map<ClearingFirm, Set<String>> regTSpecialRulesSubscription = new HashMap<>();
		// Empty sets are created for every ClearingFirm value, so get(firm) below never returns
		// null and firms with no accounts still receive an empty set.
		for (ClearingFirm firm : ClearingFirm.VALUES) {
			overridesSubscription.put(firm, new HashSet<>());
			pmSpecialRulesSubscription.put(firm, new HashSet<>());
			regTSpecialRulesSubscription.put(firm, new HashSet<>());
		}
		for (Account account : accounts) {
			AccountSummary summary = account.getSummary();
			if (!MarginOverridesAgent.canSubscribeToAccount(summary))
				continue;
			Set<Instrument> instruments = getAccountInstruments(account);
			for (Instrument instrument : instruments) {
				if (instrument.isCurrency())
					continue;
				firm = account.getClearingFirm();
				String underlyingSymbol = instrument.getUnderlyingSymbol();
				overridesSubscription.get(firm).add(underlyingSymbol);
				regTSpecialRulesSubscription.get(firm).add(underlyingSymbol);
				if (account.getSummary().isPortfolioMargining())
					pmSpecialRulesSubscription.get(firm).add(underlyingSymbol);
			}
		}

		// The same overrides map object is passed to four agents.
		marginableSymbolsAgent.setSubsription(overridesSubscription);
		freeEtfSymbolsAgent.setSubsription(overridesSubscription);
		freeEtfSymbolsMarginableAgent.setSubsription(overridesSubscription);
		marginOverridesAgent.setSubscription(overridesSubscription);
		marginPMSpecialRulesAgent.setSubscription(pmSpecialRulesSubscription);
		marginRegTSpecialRulesAgent.setSubscription(regTSpecialRulesSubscription);
	}

	/**
	 * Collects the distinct clearing firms of the accounts, so two accounts at one firm give a
	 * single entry.
	 */
	protected void resubscribeMarginParameters(Collection<Account> accounts) {
		Set<ClearingFirm> newSubscription = new HashSet<>();
		for (Account account : accounts)
			newSubscription.add(account.getClearingFirm());
		marginParametersAgent.setSubscription(newSubscription);
		futuresMarginAgent.setSubscription(newSubscription);
	}

	/**
	 * addInstrumentToSubscription adds the rate to sub and returns it, or returns null. On null
	 * nothing is recorded; otherwise the nested maps are created on first use and the instrument
	 * is filed under the account id.
	 */
	private void addConvRateToSubscription(Set<ConversionRate> sub, Account acc, Instrument inst, Currency target) {
		ConversionRate cr = convRateAgent.addInstrumentToSubscription(sub, inst, target);
		if (cr == null)
			return;
		LongMap<Set<Instrument>> accounts = accountsByConvRate.get(cr);
		if (accounts == null)
			accountsByConvRate.put(cr, accounts = new LongHashMap<>());
		Set<Instrument> instruments = accounts.get(acc.getAccountId());
		if (instruments == null)
			accounts.put(acc.getAccountId(), instruments = new HashSet<>());
		instruments.add(inst);
	}

	protected FullQuoteAgent createFullQuoteAgent() {
		return new FullQuoteAgent(cd);
	}

	/**
	 * Gathers instruments from position balances, the underlying instruments of orders (skipping
	 * null), cash balances and forex cash balances. It then adds each instrument's currency
	 * instrument, parent and grandparent, and finally drops entries whose id is 0. Both sets use
	 * Instrument.ID_INDEXER.
	 */
	protected static Set<Instrument> getAccountInstruments(Account account) {
		Set<Instrument> instruments = new IndexedSet<>(Instrument.ID_INDEXER);
		for (Position pos : account.getTotalAllPositions()) {
			for (Balance balance : pos.getAllBalances()) {
				instruments.add(balance.getInstrument());
			}
		}
		for (OrderData order : account.getOrderBook().getAllOrders()) {
			Instrument instrument = order.getUnderlyingInstrument();
			if (instrument != null) {
				instruments.add(instrument);
			}
		}
		for (CashBalance cb : account.getCashBalances()) {
			instruments.add(cb.getInstrument());
		}
		for (ForexCashBalance cb : account.getForexAccountData().getCashBalances()) {
			instruments.add(cb.getInstrument());
		}
		Set<Instrument> fullSet = new IndexedSet<>(Instrument.ID_INDEXER);
		for (Instrument instrument : instruments) {
			fullSet.add(instrument);
			fullSet.add(instrument.getCurrencyInstrument());
			// Calls through the parent to reach the grandparent, so this relies on
			// getParentInstrument returning non-null.
			fullSet.add(instrument.getParentInstrument());
			fullSet.add(instrument.getParentInstrument().getParentInstrument());
		}
		// The removal of id 0 runs after the expansion, so currency and parent instruments added
		// above are filtered too.
		for (Iterator<Instrument> iterator = fullSet.iterator(); iterator.hasNext(); ) {
			Instrument instrument = iterator.next();
			if (instrument.getInstrumentId() == 0)
				iterator.remove();
		}
		return fullSet;
	}

}
