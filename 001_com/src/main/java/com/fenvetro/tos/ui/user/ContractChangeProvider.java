/*
 * Supplies contract-change events for futures symbols to chart subscribers, backed by an
 * instrument agent bound to the given context. A subscription first uses data the base provider
 * already holds. Otherwise it fetches from the agent and publishes the result. Later
 * contract-update events from the agent trigger a new fetch and republish for the root symbol.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.facade.ContractChangeEvent;
import com.fenvetro.toschart.facade.integration.pubsub.SimpleDataProvider;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionListener;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ContractChangeProvider extends SimpleDataProvider<ValueType, String, List<ContractChangeEvent>> implements InstrumentListener {
    private final InstrumentAgent instrumentAgent;

    public ContractChangeProvider(ContextDescriptor cd) {
        super(ValueType.CONTRACT_CHANGES);
        // The provider registers itself as the agent's listener, so instrument events can arrive
        // as soon as construction finishes.
        instrumentAgent = new InstrumentAgent(cd);
        instrumentAgent.setListener(this);
    }

    @Override
    public List<ContractChangeEvent> getAndSubscribe(String symbol, SubscriptionListener<ValueType, String, List<ContractChangeEvent>> subscriptionListener) {
        // Any symbol that SymbolUtil does not treat as futures gets null here, before the
        // subscribe call, so no subscription is made for it.
        if (!SymbolUtil.isFuturesSymbol(symbol))
            return null;
        // A null result is taken to mean nothing is stored yet. The fetched list is then published
        // through dataAvailable and also returned to this caller.
        List<ContractChangeEvent> storedData = super.getAndSubscribe(symbol, subscriptionListener);
        if (storedData == null) {
            List<ContractChangeEvent> requestedData = requestContractChangeEvents(symbol);
            dataAvailable(symbol, requestedData);
            return requestedData;
        } else {
            return storedData;
        }
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        // Only contract-update events are handled; every other instrument event type is ignored.
        if (!e.getType().equals(InstrumentEventType.INSTRUMENT_CONTRACT_UPDATE))
            return;
        Collection<String> symbols = e.getSymbols();
        if (symbols.isEmpty())
            return;
        // Only the first symbol in the event is used as the root symbol.
        String rootSymbol = symbols.iterator().next();
        List<ContractChangeEvent> events = requestContractChangeEvents(rootSymbol);
        // On this path a null fetch becomes an empty list, so subscribers get an empty update. The
        // subscribe path above passes a null fetch through unchanged.
        if (events == null) {
            events = Collections.emptyList();
        }
        dataAvailable(rootSymbol, events);
    }

    private List<ContractChangeEvent> requestContractChangeEvents(String symbol) {
        return instrumentAgent.getContractChangeEvents(symbol);
    }
}
