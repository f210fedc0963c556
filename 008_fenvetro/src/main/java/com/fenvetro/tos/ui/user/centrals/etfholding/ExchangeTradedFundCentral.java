package com.fenvetro.tos.ui.user.centrals.etfholding;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.data.etfholding.ExchangeTradedFund;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.StateStreetDescriptor;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.qdext.records.ExchangeTradedFundRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.net.RequestWithRandDelay;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Central operating with the {@link ExchangeTradedFund} data from {@link com.fenvetro.tos.invoker.beans.StateStreetDescriptor} backend.
 *
 * The central requests the available State Street ETF symbols and subscribes to the ETF data of the symbols
 * selected by its agents via {@link ExchangeTradedFundAgent#setSubscription(String)}.
 * Symbols and data events are fanned out to all the agents, each agent subscribes to a single symbol at a time.
 */
@NonNls
public class ExchangeTradedFundCentral extends BaseCentral<ExchangeTradedFundAgent> implements RequestListener<Request> {
    private static final Logging log = Logging.getLogging(ExchangeTradedFundCentral.class);
    /**
     * One shared central per context, which agents look up through this key.
     */
    public static final PropertyKey<ExchangeTradedFundCentral> KEY = new PropertyKey<>(ExchangeTradedFundCentral.class, false);
    private static final ExchangeTradedFundRecord RECORD = ExchangeTradedFundRecord.getInstance();

    /**
     * Symbols sent in the last subscription. Each one was non-null, chosen by some agent, and in
     * availableSymbols at that time.
     */
    private final Set<String> subscriptions = new HashSet<>();
    /**
     * Last fund received per symbol. It is trimmed to subscriptions on each resubscribe that
     * changes the set.
     */
    private final Map<String, ExchangeTradedFund> data = new HashMap<>();
    protected final List<String> availableSymbols = new ArrayList<>();

    private final QDCentralAgent qdAgent;

    /**
     * Starts as INSTANT and becomes DELAYED after the first request is sent.
     */
    @NotNull
    private RequestFactory factory = RequestFactory.INSTANT;

    public ExchangeTradedFundCentral(@NotNull ContextDescriptor cd) {
        this(cd, new QDCentralAgent(cd), new MessageAgent(cd));
    }

    ExchangeTradedFundCentral(@NotNull ContextDescriptor cd,
                              @NotNull QDCentralAgent qdAgent,
                              @NotNull MessageAgent messageAgent) {
        super(cd, KEY);

        this.qdAgent = qdAgent;
        qdAgent.setTickerListener(this::tickerDataAvailable);

        // re-requests the symbols when their cache is updated
        messageAgent.setCacheSubscription(
                "StateStreetSymbolsClientCache",
                message -> requestStateStreetSymbols());

        // requests the symbols once connected and permitted, then stops listening
        cd.addAndFireListener(UserPassportProperty.KEY, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> ignore) {
                // The listener stays registered until a request is actually sent, so each passport
                // change retries while disconnected or not permitted.
                if (SystemContext.ROOT.isConnected(cd) && requestStateStreetSymbols())
                    cd.removeListener(UserPassportProperty.KEY, this);
            }
        });
    }

    /**
     * Handles the result of the State Street symbols request.
     */
    @Override
    public void requestCompleted(Request request) {
        // On error, availableSymbols and subscriptions stay as they were.
        if (request.checkError())
            log.error("Error requesting State Street ETF symbols", request.getError());
        else {
            // The result is expected to be a list of symbol strings.
            processAvailableSymbols((List<String>) request.getResult());
            // The available set may have changed, and that changes which agent symbols qualify for
            // subscription.
            resubscribeNow();
        }
    }

    @Override
    protected void resubscribeNow() {
        // Agents sharing a symbol collapse into one subscription. Symbols outside availableSymbols
        // are never subscribed.
        Set<String> newSubscriptions = agents.stream()
                .map(ExchangeTradedFundAgent::getSymbol)
                .filter(Objects::nonNull)
                .filter(availableSymbols::contains)
                .collect(Collectors.toSet());
        // An unchanged set sends no new subscription and keeps the cached data.
        if (newSubscriptions.equals(subscriptions)) return;
        RecordBuffer recordBuffer = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
        subscriptions.clear();
        newSubscriptions.stream()
                .peek(subscriptions::add)
                .forEach(symbol -> RECORD.subscribe(recordBuffer, symbol));
        // Drops funds of unsubscribed symbols, so fireEtfEvent cannot hand out stale data for
        // them.
        data.keySet().retainAll(subscriptions);
        qdAgent.setTickerSubscription(recordBuffer);
        // Released after qdAgent has taken the subscription, so the buffer must not be touched
        // after this line.
        recordBuffer.release();
        log.info(String.format("Subscribed to %s", subscriptions));
    }

    /**
     * Initializes {@link #availableSymbols} ensuring UI updates are triggered when the data are not exactly the same
     * previous ones.
     *
     * @param newSymbols just returned symbols.
     */
    protected void processAvailableSymbols(List<String> newSymbols) {
        // List equality is order-sensitive, so the same symbols in a new order still fire SYMBOLS.
        if (!availableSymbols.equals(newSymbols)) {
            this.availableSymbols.clear();
            this.availableSymbols.addAll(newSymbols);
            fireEvent(ExchangeTradedFundEvent.Type.SYMBOLS);
        }
    }

    /**
     * creates a Request with the current factory
     */
    @NotNull
    protected Request createRequest() {
        return factory.create(this, cd);
    }

    /**
     * processes inbound quotations and fires events via Agents to notify the UI
     */
    private void tickerDataAvailable(DataProvider provider) {
        RecordDataVisitor visitor = new RecordDataVisitor();
        visitor.processData(provider);
        // Merges this batch into data. Symbols not in the batch keep their previous fund.
        visitor.getData().forEach(data::put);
        // Every agent gets an ETF event for its own symbol, with a null fund when none is cached.
        fireEvent(ExchangeTradedFundEvent.Type.ETF);
        log.info("Data available");
    }

    /**
     * Gives one agent the full current state, symbols first and then its fund.
     */
    void processAddedAgent(ExchangeTradedFundAgent agent) {
        fireSymbolsEvent(agent);
        fireEtfEvent(agent);
    }

    private void fireEvent(ExchangeTradedFundEvent.Type type) {
        for (ExchangeTradedFundAgent agent : agents)
            switch (type) {
                case SYMBOLS: fireSymbolsEvent(agent); break;
                case ETF: fireEtfEvent(agent); break;
            }
    }

    private void fireSymbolsEvent(ExchangeTradedFundAgent agent) {
        // The event wraps the live list in a read-only view, so receivers see later changes to
        // availableSymbols.
        agent.onEvent(new ExchangeTradedFundEvent(ExchangeTradedFundEvent.Type.SYMBOLS,
                availableSymbols, null));
    }

    private void fireEtfEvent(ExchangeTradedFundAgent agent) {
        // An agent with a null symbol gets a null fund, because HashMap allows a null key lookup.
        agent.onEvent(
                new ExchangeTradedFundEvent(
                        ExchangeTradedFundEvent.Type.ETF,
                        null, data.get(agent.getSymbol())));
    }

    private enum RequestFactory {
        INSTANT {
            @NotNull
            @Override
            public Request create(@NotNull Object source, @NotNull ContextDescriptor cd) {
                return new Request(source, cd, METHOD);
            }
        },
        DELAYED {
            @NotNull
            @Override
            public Request create(@NotNull Object source, @NotNull ContextDescriptor cd) {
                // Later requests wait a random delay bounded by 600 * 1000 = 600000.
                return new RequestWithRandDelay(source, cd, METHOD).setMaxDelay(600 * 1000);
            }
        };

        private static final BeanMethod METHOD = StateStreetDescriptor.GET_STATE_STREET_ETF_SYMBOLS;

        /**
         * creates a Request for the State Street symbols
         */
        @NotNull
        abstract public Request create(@NotNull Object source, @NotNull ContextDescriptor cd);
    }

    /**
     * requests State Street symbols when access is available
     * <ol>
     *     <li>Initial request is done with {@code RequestFactory.INSTANT}</li>
     *     <li>Every later request is done with {@code RequestFactory.DELAYED}, i.e. with a random delay</li>
     * </ol>
     *
     * @return whether the data are requested.
     */
    private boolean requestStateStreetSymbols() {
        // Without the permission, nothing is sent and the factory is left unchanged.
        if (UserPassportProperty.isAllowed(cd, FeaturePermission.FUNDAMENTALS_TAB)) {
            log.info("Requesting State Street symbols with factory " + factory);
            createRequest().setListener(this).send();
            // Switched after the first send, so every later request, including cache-driven ones,
            // is delayed.
            factory = RequestFactory.DELAYED;
            return true;
        }
        return false;
    }
}
