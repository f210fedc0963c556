/*
 * Shows a fixed set of symbols as snapshot quotes that change only when prices are requested. The
 * constructor builds one FullQuoteEntity per symbol and keeps them in a symbol-keyed map. It wraps
 * the same entities in the table model and sends the first price request. Each request runs
 * through serverCallsInvoker, and its reply reaches requestCompleted, which passes the
 * symbol-to-snapshot map to updateQuotes. updateQuotes writes prices into the shared FullQuote
 * objects in place, stamps updateQuotesTime and fires a table change, so the table and
 * getLastRequestQuotesTime move together.
 */
package com.fenvetro.tos.ui.user.oeditor.snapquote;

import com.fenvetro.logging.Logging;
import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.data.InstrumentPricesSnapshot;
import com.fenvetro.tos.invoker.beans.TradingDescriptor;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.ImmediateAndDelayedInvoker;

import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PollingSnapQuotePanelModel implements SnapQuotePanelModel {

    private static final Logging log = Logging.getLogging(PollingSnapQuotePanelModel.class);
    private static final int INVOKER_DELAY = 500;

    private final ContextDescriptor cd;
    private final Set<String> snapQuoteSymbols;
    /**
     * The values are the same objects as the table rows, so updateQuotes changes rows by mutating
     * their FullQuote rather than by replacing entities.
     */
    private final Map<String, FullQuoteEntity> fullQuoteEntityMap;
    private final TosNodeTableModel<FullQuoteEntity> tableModel;
    private final ImmediateAndDelayedInvoker serverCallsInvoker;
    /**
     * Null until the first reply is applied; it is set from the client clock at that moment, not
     * taken from the server.
     */
    private ZonedDateTime updateQuotesTime;
    private boolean naValuesRetried;

    public PollingSnapQuotePanelModel(ContextDescriptor cd, Set<String> snapQuoteSymbols) {
        this.cd = cd;
        // A read-only view over the caller's set that is the argument of every price request,
        // while the entity map below is built from the set only once.
        this.snapQuoteSymbols = Collections.unmodifiableSet(snapQuoteSymbols);
        fullQuoteEntityMap = createFullQuoteEntitiesMap(cd, snapQuoteSymbols);
        // Rows follow HashMap iteration order, not the order of the given set.
        EntityList<FullQuoteEntity> entityList = new ArrayEntityList<>(fullQuoteEntityMap.values());
        tableModel = new TosNodeTableModel<>(cd, entityList,
                TosColumnListFactory.createColumnList(FullQuoteColumn.getColumns(), SNAP_QUOTE_COLUMNS));
        serverCallsInvoker = new ImmediateAndDelayedInvoker(INVOKER_DELAY);
        // Sent from the constructor so the table fills without the user pressing update.
        requestQuotes();
    }

    /**
     * The panel header is initialized based on the result of this method,
     * so the method is fine to call from the constructor.
     */
    @Override
    public boolean isRequestQuotesAvailable() {
        return true;
    }

    @Override
    public void requestQuotes() {
        serverCallsInvoker.invoke(() -> {
            // Checked when the invoker runs the task, not when requestQuotes is called; without a
            // connection the request is dropped with a warning and is not retried.
            if (Connection.lookup(cd) == null) {
                log.warn("Connection is closed");
                return;
            }

            Request request = new Request(this, cd, TradingDescriptor.RETRIEVE_PRICES_FOR_SYMBOLS,
                    new Object[] {snapQuoteSymbols})
                    .setListener(this::requestCompleted);

            request.send();
        });
    }

    @Override
    public ZonedDateTime getLastRequestQuotesTime() {
        return updateQuotesTime;
    }

    @Override
    public NodeTableModel<FullQuoteEntity> getTableModel() {
        return tableModel;
    }

    /**
     * Each symbol gets a new FullQuote that takes only the instrument from the agent's quote for
     * that symbol; in this class its prices are then written only by updateQuotes.
     */
    private static Map<String, FullQuoteEntity> createFullQuoteEntitiesMap(ContextDescriptor cd,
            Collection<String> snapQuoteSymbols) {
        FullQuoteAgent fullQuoteAgent = new FullQuoteAgent(cd);
        TimingContext timingContext = GlobalTimingConfigurationProperty.getTimingContext(cd);
        Map<String, FullQuoteEntity> map = new HashMap<>();
        snapQuoteSymbols.forEach(symbol -> {
            FullQuote agentFullQuote = fullQuoteAgent.getFullQuote(symbol);
            FullQuote snapQuote = new FullQuote(symbol, timingContext,
                    CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd));
            snapQuote.updateInstrument(agentFullQuote.getInstrument());
            snapQuote.update();
            FullQuoteEntity fullQuoteEntity = new FullQuoteEntity(snapQuote);
            map.put(symbol, fullQuoteEntity);
        });
        return map;
    }

    protected void updateQuotes(Map<String, InstrumentPricesSnapshot> pricesSnapshotMap) {
        // When the server returns NaN bid and ask prices, repeat the request once; if the repeated
        // reply still has them, it is applied as is.
        boolean serverReturnsNaValues = pricesSnapshotMap.values().stream()
                .anyMatch(snapshot -> Double.isNaN(snapshot.getBidPrice()) && Double.isNaN(snapshot.getAskPrice()));
        // Example: a first reply in which one symbol has both bid and ask NaN sets the flag, sends
        // a second request and returns without touching any quote; if the second reply has such a
        // symbol again, the flag is already true, so it is cleared and the reply is written. A
        // symbol whose bid alone is NaN does not count.
        if (serverReturnsNaValues && !naValuesRetried) {
            naValuesRetried = true;
            requestQuotes();
            return;
        }
        // Cleared on every applied reply, so the next request, such as one from the update button,
        // gets its own single retry.
        naValuesRetried = false;

        for (Map.Entry<String, InstrumentPricesSnapshot> entry : pricesSnapshotMap.entrySet()) {
            String symbol = entry.getKey();
            InstrumentPricesSnapshot snapshot = entry.getValue();

            FullQuoteEntity fqe = fullQuoteEntityMap.get(symbol);
            FullQuote fq = fqe.getFullQuote();
            fq.setBid(snapshot.getBidPrice());
            fq.setBidSize(snapshot.getBidSize());
            fq.setBidExchange(snapshot.getBidExchange());

            fq.setAsk(snapshot.getAskPrice());
            fq.setAskSize(snapshot.getAskSize());
            fq.setAskExchange(snapshot.getAskExchange());

            fq.setLast(snapshot.getLastPrice());
            fq.setLastSize(snapshot.getLastSize());
            fq.setLastExchange(snapshot.getLastExchange());

            fq.setVolume(snapshot.getVolume());
        }
        // Stamped after all values are written and before the table event, so listeners that read
        // the time see this reply's time.
        updateQuotesTime = ZonedDateTime.now();
        // Marks every row as changed; SnapQuotePanel listens for this event to refresh its "as of"
        // label.
        tableModel.fireTableDataChanged();
    }

    /**
     * Errors are only logged, leaving the quotes and updateQuotesTime unchanged; the result is
     * cast only when the request was the price retrieval.
     */
    private void requestCompleted(Request request) {
        if (request.checkError()) {
            log.error(request.getError().getMessage());
        } else if (request.getMethod() == TradingDescriptor.RETRIEVE_PRICES_FOR_SYMBOLS) {
            @SuppressWarnings("unchecked")
            Map<String, InstrumentPricesSnapshot> pricesSnapshotMap =
                    (Map<String, InstrumentPricesSnapshot>)request.getResult();
            updateQuotes(pricesSnapshotMap);
        }
    }

}
