/*
 * Serves one SpreadsAgent by chaining two agents it owns. The watch list agent yields composite
 * spread symbols. The full quote agent is first subscribed to those symbols, and then to their leg
 * and underlying symbols once every leg's instrument is known. Only after that step does it create
 * OrderDataNodes and report them to the SpreadsCentral. Until then each quote update retries the
 * build, and afterwards each update is forwarded as a quote refresh. activate and die clear the
 * current symbols, which removes every node and notifies the owner.
 */
package com.fenvetro.tos.ui.user.centrals.spreads;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListListener;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * Helper class used to bind SpreadsCentral and it's agents.
 * It listens the agent of watch lists and FullQuote agent.
 */
class SpreadsAgentPeer implements FullQuoteListener, WatchListListener {

    @NonNls
    private static final Logging log = Logging.getLogging(SpreadsAgentPeer.class);

    {
        log.configureDebugEnabled(false);
    }

    private final ContextDescriptor cd;
    private final SpreadsCentral owner;
    private final SpreadsAgent agent;

    private final WatchListAgent watchListAgent;
    private final FullQuoteAgent fullQuoteAgent;

    /**
     * Composite spread symbols from the latest watch list result. The list is empty before a
     * result arrives and after die.
     */
    private List<String> spreadSymbols = Collections.emptyList();
    /**
     * False while leg instruments are still unresolved. It is set by fullQuotesUpdated on a
     * successful build and reset by every setSpreadSymbols call.
     */
    private boolean quotesSubscriptionBuilt = false;

    /**
     * Insertion order keeps nodes in the order their spread symbols first produced nodes.
     */
    private final Map<String, OrderDataNode> nodesBySpreadSymbolMap = new LinkedHashMap<String, OrderDataNode>();

    SpreadsAgentPeer(ContextDescriptor _cd, SpreadsCentral _owner, SpreadsAgent _agent) {
        cd = _cd;
        owner = _owner;
        agent = _agent;

        // Each peer owns its own agents and registers itself as their listener.
        watchListAgent = new WatchListAgent(cd);
        watchListAgent.setListener(this);

        fullQuoteAgent = new FullQuoteAgent(cd);
        fullQuoteAgent.setListener(this);
    }

    public void activate(String watchListFormula) {
        if (log.debugEnabled())
            log.debug("spreads-agent peer activated: " + watchListFormula);
        // Clearing first drops the nodes of the previous formula before the new watch list is
        // subscribed.
        setSpreadSymbols(Collections.<String>emptyList());
        watchListAgent.setSubscription(getWatchListId(watchListFormula));
    }

    public void die() {
        if (log.debugEnabled())
            log.debug("spreads-agent peer is dying");
        setSpreadSymbols(Collections.<String>emptyList());
        // Subscription 0 is the same id that getWatchListId gives for a null formula.
        watchListAgent.setSubscription(0);
    }

    public void watchListResultUpdated(boolean createdWatchListIdIsUpdated) {
        if (log.debugEnabled())
            log.debug("watchListResultUpdated()");

        // Once the quote subscription is built, watch list updates are ignored until activate or
        // die resets the flag.
        if (quotesSubscriptionBuilt || !watchListAgent.isResultReceived())
            return;

        WatchListResult watchListResult = watchListAgent.getResult(false);
        if (watchListResult == null)
            return;

        // Non-composite symbols are only logged and stay in the list.
        for (String s : watchListResult.getSymbols()) {
            CompositeSymbol compositeSymbol = CompositeSymbol.parseSymbol(s);
            if (compositeSymbol != null && !compositeSymbol.isTrueComposite())
                log.warn("Not a composite symbol in " + watchListResult);
        }
        setSpreadSymbols(watchListResult.getSymbols());
    }

    public void fullQuotesUpdated(FullQuoteUpdateType update_type, Map<String, FullQuote> updates) {
        if (log.debugEnabled())
            log.debug("fullQuotesUpdated()");

        // After the build, an update only refreshes quote values on existing nodes.
        if (quotesSubscriptionBuilt) {
            fireSpreadsQuotesUpdated();
            return;
        }

        // A null result means some leg instrument is still unknown, and the next quote update
        // retries the build.
        Set<String> subscription = buildSubscription();
        if (subscription != null) {
            quotesSubscriptionBuilt = true;
            fullQuoteAgent.setSubscription(subscription);
            // Adds nodes for all spread symbols and removes none.
            fireSpreadsChanged(spreadSymbols, Collections.<String>emptyList());
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
// Internal methods
//////////////////////////////////////////////////////////////////////////////////////////////////

    private int getWatchListId(String watchListFormula) {
        // Creates a new watch list for each non-null formula passed to activate.
        if (watchListFormula == null)
            return 0;
        return WatchListAgent.createWatchList(cd, "", watchListFormula);
    }

    private Set<String> buildSubscription() {
        // For example, two legs on one underlying add both leg symbols and the underlying once,
        // because the set drops the duplicate.
        Set<String> subscription = new HashSet<String>(spreadSymbols.size());
        for (String symbol : spreadSymbols) {
            List<String> plainSymbols = CompositeSymbolUtils.parseCompositeToSymbols(symbol);
            subscription.addAll(plainSymbols);
            for (String plainSymbol : plainSymbols) {
                // The whole build is abandoned at the first leg whose instrument is not yet known.
                Instrument symbolInstrument = fullQuoteAgent.getFullQuote(plainSymbol).getInstrument();
                if (symbolInstrument == null) {
                    if (log.debugEnabled())
                        log.debug("empty instrument for symbol: " + plainSymbol);
                    return null;
                }
                subscription.add(symbolInstrument.getUnderlyingSymbol());
            }
        }
        return subscription;
    }

    private void setSpreadSymbols(List<String> _spreadSymbols) {
        List<String> oldSpreadSymbols = spreadSymbols;
        spreadSymbols = _spreadSymbols;
        // Forces the next quote update to rebuild the leg subscription.
        quotesSubscriptionBuilt = false;
        fullQuoteAgent.setSubscription(spreadSymbols);
        // Passes no actual symbols, so this only removes old nodes. New nodes are created after
        // the subscription is built.
        fireSpreadsChanged(Collections.<String>emptyList(), oldSpreadSymbols);
    }

    private void fireSpreadsQuotesUpdated() {
        owner.notifySpreadsQuotesUpdated(agent, nodesBySpreadSymbolMap.values());
    }

    private void fireSpreadsChanged(List<String> actualSymbols, List<String> removedSymbols) {
        // Removing through the key set view also removes the map entries.
        nodesBySpreadSymbolMap.keySet().removeAll(removedSymbols);

        for (String spreadSymbol : actualSymbols) {
            // Existing nodes are kept rather than recreated.
            if (nodesBySpreadSymbolMap.containsKey(spreadSymbol))
                continue;
            OrderDataNode node = createNode(spreadSymbol);
            // A symbol that fails to convert gets no node and is retried on a later call.
            if (node != null) {
                nodesBySpreadSymbolMap.put(spreadSymbol, node);
                // A STOCK spread is logged but still kept as a node.
                if (node.getSpread() == Spread.STOCK)
                    log.warn(String.format("Invalid spread added '%s' on subscription '%s'",
                        node.toVerboseLogString(), actualSymbols));
            }
        }

        owner.notifySpreadsChanged(agent, nodesBySpreadSymbolMap.values());
    }

    private OrderDataNode createNode(String symbol) {
        // Each leg symbol's instrument is resolved through the peer's full quote agent.
        OrderData order = CompositeSymbolUtils.toOrderData(symbol,
            s -> fullQuoteAgent.getFullQuote(s).getInstrument());
        return order != null ? new OrderDataNode(order) : null;
    }
}
