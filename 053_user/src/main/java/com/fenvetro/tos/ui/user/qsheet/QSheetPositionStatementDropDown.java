/*
 * Drop-down that shows the position statement for one symbol in the current account. When the
 * account has no position for that symbol, it builds a simulated one. rebuild stores the symbol,
 * chooses the quote subscriptions and passes the position to the inherited setPosition. Quote and
 * account callbacks lead back into rebuild or recalculatePosition. The symbol field is the state
 * shared between those callbacks and is null until the first rebuild.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.math.InstrumentBuilder;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.pstate.PositionStatementDropDown;
import com.fenvetro.tos.ui.user.pstate.PositionStatementSizeModel;
import com.fenvetro.tos.ui.user.pstate.PositionStatementUtil;
import com.fenvetro.tos.ui.user.simeditor.pstate.SimulatedPosition;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QSheetPositionStatementDropDown extends PositionStatementDropDown implements AccountListener, FullQuoteListener {
    private final ContextDescriptor cd;
    private final InstrumentAgent instrumentAgent;
    private final FullQuoteAgent fullQuoteAgent;
    private final CoercedStrikeCalculator coercedStrikeCalculator;
    private String symbol;

    public QSheetPositionStatementDropDown(ContextDescriptor cd, PositionStatementSizeModel sizeModel) {
        super(cd, null, null, sizeModel);
        // Stored as given rather than copied, so disposeCD detaches the caller's descriptor from
        // its parent.
        this.cd = cd;
        coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
        instrumentAgent = new InstrumentAgent(cd);
        fullQuoteAgent = new FullQuoteAgent(cd);
        fullQuoteAgent.setListener(this);
        new AccountAgent(cd).setListener(this);
    }

    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Visual-only updates are ignored; instrument updates rebuild fully, and every other kind
        // only recalculates the current position.
        if (updateType.isVisual())
            return;
        if (updateType == FullQuoteUpdateType.INSTRUMENT)
            rebuild(symbol);
        else
            recalculatePosition(); // for data and market state updates
    }

    public String getSymbol() {
        return symbol;
    }

    void rebuild(String sym) {
        // The exchange is dropped before lookup, so positions are matched by the bare symbol.
        symbol = SymbolUtil.dropExchange(sym);
        Account account = AccountAgent.getCurrentAccount(cd);
        Collection<String> symbols = CompositeSymbolUtils.parseCompositeToSymbols(symbol);
        Position pos = account == null ? null : account.getTotalPositions().get(symbol);
        // The filter may turn the looked-up position into null, which then falls through to the
        // pseudo-position branch.
        pos = PositionStatementUtil.filterZeroedExpiredBalancesNgoms(pos);

        // A composite symbol subscribes to each of its legs and never gets a pseudo-position; a
        // held single symbol needs no subscription.
        if (InstrumentBuilder.isComposite(symbol))
            fullQuoteAgent.setSubscription(symbols);
        else if (pos == null && symbol != null) {
            // no position - build pseudo-position
            pos = buildPseudoPosition(account, symbol);
            fullQuoteAgent.setSubscription(Collections.singleton(symbol));
        } else
            fullQuoteAgent.setSubscription(Collections.<String> emptySet());
        // The account key and coerced-strike calculator are attached only when there is a position
        // and an account whose id is not 0.
        if (pos != null && account != null && account.getAccountId() != 0) {
            pos.setAccountKey(account.getAccountKey());
            pos.setCoercedStrikeCalculator(coercedStrikeCalculator);
        }
        setPosition(pos);
    }

    /**
     * Builds a simulated position for the symbol. When its underlying is a product, it collects
     * the balances of visible positions sharing that root instrument and remargins them together
     * as one collection.
     */
    private Position buildPseudoPosition(Account account, String symbol) {
        CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
        TosMarginingContext marginingContext = MarginingContextProperty.getMarginingContext(cd);

        SimulatedPosition result = new SimulatedPosition(currencyConverter, marginingContext, symbol,
                instrumentAgent.getInstrument(symbol));
        if (account != null) {
            Instrument root_instrument = result.getUnderlyingInstrument();
            if (root_instrument.isProduct()) {
                List<Position> positions = new ArrayList<Position>();
                for (Position position : account.getTotalPositions().values()) {
                    Balance balance = position.getUnderlying();
                    Instrument rootInstrument = balance.getInstrument().getRootInstrument();
                    // Hidden balances are left out of both the simulated balances and the
                    // remargined positions.
                    if (rootInstrument.equals(root_instrument) && !balance.isHidden()) {
                        result.putBalance(balance);
                        positions.add(position);
                    }
                }
                result.remarginAsCollection(currencyConverter, marginingContext, account, positions);
            }
        }

        return result;
    }

    public void disposeCD() {
        cd.detachFromParent();
    }

    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // A hard reset or a change to the current symbol rebuilds the position.
        if (hardReset || affectedSymbols.contains(symbol))
            rebuild(symbol);
    }
}
