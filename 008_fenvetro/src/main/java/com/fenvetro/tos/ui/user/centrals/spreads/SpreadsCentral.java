/*
 * Coordinates spreads for one context. It binds itself under KEY, keeps one peer per registered
 * SpreadsAgent, and fills each node peers report with prices and calculated values before the
 * agent's listener sees it. Its own FullQuoteAgent feeds the FQAgentQuotesProvider used by the
 * SpreadAdjectivesCalculator and fillNodeQuotes. Peers call back through notifySpreadsChanged and
 * notifySpreadsQuotesUpdated.
 */
package com.fenvetro.tos.ui.user.centrals.spreads;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.math.spreads.SpreadAdjectivesCalculator;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.Central;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SpreadsCentral implements Central<SpreadsAgent> {

    private static final Logging log = Logging.getLogging(SpreadsCentral.class);

    {
        log.configureDebugEnabled(false);
    }

    public static final PropertyKey<SpreadsCentral> KEY = new PropertyKey<SpreadsCentral>(SpreadsCentral.class, false);

    private final ContextDescriptor cd;
    private final FullQuoteAgent fullQuoteAgent;
    private final FQAgentQuotesProvider quotesProvider;
    private final SpreadAdjectivesCalculator calculator;

    /**
     * Keys are the agents themselves, so each agent has at most one peer at a time.
     */
    private final Map<SpreadsAgent, SpreadsAgentPeer> peersByAgentsMap =
            new HashMap<SpreadsAgent, SpreadsAgentPeer>();

    public SpreadsCentral(ContextDescriptor _cd) {
        // Rejects a null context before binding KEY.
        if (_cd == null)
            throw new NullPointerException("cd");
        cd = _cd;
        cd.bind(KEY);
        KEY.setValue(cd, this);
        fullQuoteAgent = new FullQuoteAgent(cd);
        quotesProvider = new FQAgentQuotesProvider(cd, fullQuoteAgent);
        calculator = new SpreadAdjectivesCalculator(quotesProvider, CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(_cd), false);
    }

    public void registerAgent(SpreadsAgent spreadsAgent) {
        if (spreadsAgent == null)
            throw new NullPointerException("spreadsAgent");
        // A repeat registration reuses the peer and only reactivates it with the agent's current
        // formula.
        SpreadsAgentPeer peer = peersByAgentsMap.get(spreadsAgent);
        if (peer == null)
            peersByAgentsMap.put(spreadsAgent, peer = new SpreadsAgentPeer(cd, this, spreadsAgent));
        peer.activate(spreadsAgent.getWatchListFormula());
    }

    public void unregisterAgent(SpreadsAgent spreadsAgent) {
        if (spreadsAgent == null)
            throw new NullPointerException("spreadsAgent");
        // Removing first means a later registration builds a fresh peer.
        SpreadsAgentPeer peer = peersByAgentsMap.remove(spreadsAgent);
        if (peer != null)
            peer.die();
    }

    /**
     * Recalculates every node in place before notifying the agent, so listeners read updated
     * values.
     */
    void notifySpreadsQuotesUpdated(SpreadsAgent agent, Collection<OrderDataNode> nodes) {
        for (OrderDataNode node : nodes) {
            fillNodeQuotes(node);
        }
        agent.fireSpreadsQuotesUpdated();
    }

    void notifySpreadsChanged(SpreadsAgent agent, Collection<OrderDataNode> nodes) {
        for (OrderDataNode node : nodes) {
            fillNodeQuotes(node);
        }
        agent.fireSpreadsChanged(nodes);
    }

    /**
     * Sets the mark as the price only when it is a number, but always caches the mark, NaN
     * included.
     */
    private void fillNodeQuotes(OrderDataNode node) {
        FullQuote underlyingQuote = fullQuoteAgent.getFullQuote(node.getUnderlyingSymbol());
        FullQuote symbolQuote = fullQuoteAgent.getFullQuote(FullQuoteAgent.getSymbolForItem(cd, node));

        OrderManagementSystem oms = Utils.getOms(cd);
        if (!Double.isNaN(symbolQuote.getMark(oms)))
            node.setPrice(symbolQuote.getMark(oms));

        node.setCachedMarkPrice(symbolQuote.getMark(oms));

        // return if underlying volatility data is missing, because all calculations are useless
        if (underlyingQuote.getVolatilityContainer() == null)
            return;

        // The front leg is the earliest-expiring one and the back leg the latest. Legs with no
        // instrument or a non-positive expiration are skipped. For legs expiring at 100 and 200,
        // front is 100, back is 200 and expiration is 100. If no leg qualifies, expiration stays
        // Long.MAX_VALUE and both vols become 999.
        Instrument front_expiration = null, back_expiration = null;
        long expiration = Long.MAX_VALUE;
        for (int j = 0; j < node.getLegsCount(); j++) {
            FullQuote leg = fullQuoteAgent.getFullQuote(node.getLeg(j).getInstrument().getSymbol());
            if (leg.getInstrument() != null) {

                // Replaces the leg's instrument with the full quote's instrument before the
                // calculator reads it.
                node.getLeg(j).setInstrument(leg.getInstrument());
                if (leg.getInstrument().getExpiration() > 0) {
                    expiration = Math.min(expiration, leg.getInstrument().getExpiration());
                    if (front_expiration == null || front_expiration.getExpiration() > leg.getInstrument().getExpiration())
                        front_expiration = leg.getInstrument();
                    if (back_expiration == null || back_expiration.getExpiration() < leg.getInstrument().getExpiration())
                        back_expiration = leg.getInstrument();
                }
            }
        }

        node.setProbabilityOfProfit(calculator.calculateProbabilityOfProfit(node, expiration));
        node.setProfitPercentage(calculator.calculateMaxProfitPercentage(node));
        node.setPLMargin(calculator.calculatePLMargin(node));

        node.setFrontImplVol(quotesProvider.getOptionSeriesVolatility(front_expiration));
        node.setBackImplVol(quotesProvider.getOptionSeriesVolatility(back_expiration));

        // Greeks are computed last, after the leg instruments have been refreshed.
        node.setGreeks(calculator.calculateGreeks(node));
    }

}
