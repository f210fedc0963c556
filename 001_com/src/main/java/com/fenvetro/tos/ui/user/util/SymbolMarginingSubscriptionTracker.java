/*
 * Keeps six margin-related agents subscribed to the context's current symbol under the current
 * account's clearing firm. The tracker listens on the context for symbol and account changes. It
 * caches the symbol, the firm and the portfolio-margining flag, and when one of them differs it
 * pushes a single shared subscription map to the agents. The portfolio-margining rules agent is
 * only updated while the account uses portfolio margining.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.borrow.BorrowCentral;
import com.fenvetro.tos.ui.user.centrals.instruments.FreeEtfSymbolsAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.FreeEtfSymbolsMarginableAgent;
import com.fenvetro.tos.ui.user.centrals.margin.MarginOverridesAgent;
import com.fenvetro.tos.ui.user.centrals.margin.MarginPMSpecialRulesAgent;
import com.fenvetro.tos.ui.user.centrals.margin.MarginRegTSpecialRulesAgent;
import com.fenvetro.tos.ui.user.centrals.margin.MarginableSymbolsAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Component that automatically subscribes to margining information for
 * a symbol specified in {@link SymbolProperty#KEY} property of a specified {@link ContextDescriptor}.
 */
public class SymbolMarginingSubscriptionTracker implements PropertyListener {
	/**
	 * These cached values are compared on each event so that agents are only resubscribed when
	 * something actually changed.
	 */
	private String symbol;
	private ClearingFirm firm;
	private boolean isPortfolioMargining;
	private final MarginableSymbolsAgent marginableAgent;
	private final MarginOverridesAgent overrideAgent;
	private final MarginRegTSpecialRulesAgent regTspecialRulesAgent;
	private final MarginPMSpecialRulesAgent pmSpecialRulesAgent;
	private final FreeEtfSymbolsAgent freeEtfAgent;
	private final FreeEtfSymbolsMarginableAgent freeEtfSymbolsMarginableAgent;
	private final ContextDescriptor cd;

	public SymbolMarginingSubscriptionTracker(ContextDescriptor cd) {
		this.cd = cd;
		marginableAgent = new MarginableSymbolsAgent(cd);
		overrideAgent = new MarginOverridesAgent(cd);
		regTspecialRulesAgent = new MarginRegTSpecialRulesAgent(cd);
		pmSpecialRulesAgent = new MarginPMSpecialRulesAgent(cd);
		freeEtfAgent = new FreeEtfSymbolsAgent(cd);
		freeEtfSymbolsMarginableAgent = new FreeEtfSymbolsMarginableAgent(cd);
		// Listener registration comes last because firing calls resubscribe, which needs every
		// agent field already assigned.
		cd.addAndFireListener(SymbolProperty.KEY, this);
		cd.addAndFireListener(CurrentAccountProperty.KEY, this);
	}

	public static void install(ContextDescriptor cd) {
		// The instance is not kept here; it is reachable only through the listeners it registered
		// on cd.
		new SymbolMarginingSubscriptionTracker(cd);
	}

	@Override
	public void propertyFired(PropertyKey<?> key) {
		if (key == CurrentAccountProperty.KEY) {
			Account account = AccountAgent.getCurrentAccount(cd);
			ClearingFirm newFirm = BorrowCentral.wrapDefault(account);
			// No account counts as not portfolio margining.
			boolean isPortfolioMargining = account != null && account.getSummary().isPortfolioMargining();
			// For example, if the firm stays the same but the flag flips from false to true, the
			// agents resubscribe, and this time the portfolio-margining agent is included.
			if (firm != newFirm || (isPortfolioMargining != this.isPortfolioMargining)) {
				firm = newFirm;
				this.isPortfolioMargining = isPortfolioMargining;
				resubscribe();
			}
		}
		if (key == SymbolProperty.KEY) {
			String newSymbol = SymbolProperty.KEY.getValue(cd);
			// A null new symbol always resubscribes, even when the old one was null. Equal
			// non-null symbols are skipped.
			if (newSymbol == null || symbol == null || !newSymbol.equals(symbol)) {
				symbol = newSymbol;
				resubscribe();
			}
		}
	}

	private void resubscribe() {
		Map<ClearingFirm, Set<String>> subscription;
		// A missing symbol or firm yields an empty map, which is pushed to the agents in place of
		// any earlier subscription.
		if (symbol == null || firm == null)
			subscription = Collections.emptyMap();
		else
			subscription = Collections.singletonMap(firm, Collections.singleton(symbol));
		marginableAgent.setSubsription(subscription);
		overrideAgent.setSubscription(subscription);
		freeEtfAgent.setSubsription(subscription);
		freeEtfSymbolsMarginableAgent.setSubsription(subscription);
		regTspecialRulesAgent.setSubscription(subscription);
		// Outside portfolio margining this agent is not touched, so it keeps the last map it was
		// given.
		if (isPortfolioMargining)
			pmSpecialRulesAgent.setSubscription(subscription);
	}
}
