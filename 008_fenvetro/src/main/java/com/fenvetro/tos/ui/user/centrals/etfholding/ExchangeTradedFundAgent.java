package com.fenvetro.tos.ui.user.centrals.etfholding;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;

/**
 * Exchange Traded Fund user agent to view the ETF symbols available to be requested and process the ETF responses.
 */
public class ExchangeTradedFundAgent extends BaseAgent<ExchangeTradedFundCentral> {
    /**
     * Event types this agent forwards to its listener. If no types are passed, the listener never
     * receives anything.
     */
    private final EnumSet<ExchangeTradedFundEvent.Type> types = EnumSet.noneOf(ExchangeTradedFundEvent.Type.class);

    private String symbol;
    private Listener listener;

    public ExchangeTradedFundAgent(ContextDescriptor cd, ExchangeTradedFundEvent.Type... types) {
        super(cd, ExchangeTradedFundCentral.KEY);
        Collections.addAll(this.types, types);
    }

    /**
     * Sets the Listener for central events and immediately delivers the current symbols and ETF data to it.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        // Without a central, the listener is only stored and nothing is delivered yet.
        if (central == null)
            return;
        central.processAddedAgent(this);
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Subscribes to the given ETF symbol to receive its data to the Listener.
     * Only symbols from the available State Street symbols are actually subscribed.
     *
     * @param symbol ETF symbol to request data.
     */
    public void setSubscription(String symbol) {
        // Without a central, the symbol is only stored; attaching resubscribes with it.
        if (central == null) {
            this.symbol = symbol;
            return;
        }
        // Repeating the same symbol, including null twice, sends no events and triggers no
        // resubscribe.
        if (Objects.equals(this.symbol, symbol))
            return;
        this.symbol = symbol;
        // Delivers the cached fund for the new symbol right away, which may be null, before the
        // deferred resubscribe.
        central.processAddedAgent(this);
        central.resubscribeLater();
    }

    void onEvent(ExchangeTradedFundEvent event) {
        // Drops events of types this agent did not request, and all events while no listener is
        // set.
        if (listener != null && types.contains(event.getType()))
            listener.onEvent(event);
    }

    public interface Listener {
        /**
         * Consumes {@link ExchangeTradedFundEvent} of the types requested by this agent.
         */
        void onEvent(ExchangeTradedFundEvent event);
    }
}
