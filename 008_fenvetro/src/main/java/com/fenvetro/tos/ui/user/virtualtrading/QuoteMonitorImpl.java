/*
 * Watches market data for the orders it is given. When a quote or trade arrives for a symbol on
 * one of an order's legs, it hands that order to an OrderProcessor. addOrder and removeOrder
 * change the watched set and rebuild both the ticker subscription and the symbol-to-orders index;
 * tickerDataAvailable then uses that index to find the orders to process. setOrderProcessor must
 * be called before ticker data arrives, because orderProcessor is used without a null check. The
 * collections have no locking, and every method that touches them first calls
 * Utils.checkEventDispatchThread.
 */
package com.fenvetro.tos.ui.user.virtualtrading;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataVisitor;
import com.fenvetro.qd.SymbolCodec;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.orders.autoexecutor.events.quotes.QuoteMonitor;
import com.fenvetro.tos.orders.autoexecutor.processing.OrderProcessor;
import com.fenvetro.tos.orders.autoexecutor.processing.QuoteData;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.QuoteRecord;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.util.QDUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

class QuoteMonitorImpl implements QuoteMonitor, TickerDataListener {
    @NonNls
    private static final Logging log = Logging.getLogging(QuoteMonitorImpl.class);

    private final QDCentralAgent qdAgent;
    private final FullQuoteAgent fullQuoteAgent;
    /**
     * A scratch set for one tickerDataAvailable call. Because it is a set, an order with several
     * updated leg symbols is processed only once per batch.
     */
    private final Set<OrderData> ordersWithUpdatedQuotes = new HashSet<>();
    private final Set<OrderData> orders = new HashSet<>();
    /**
     * Maps each symbol to the orders with a leg on it, and is rebuilt from scratch by resubscribe.
     */
    private final Map<String, Set<OrderData>> ordersBySymbol = new HashMap<>();

    private OrderProcessor orderProcessor;

    private static final SymbolCodec CODEC;
    private static final DataRecordImpl QUOTE_RECORD;
    private static final DataRecordImpl TRADE_RECORD;

    static {
        log.configureDebugEnabled(false);
        CODEC = ThinkorswimDataScheme.getInstance().getCodec();
        QUOTE_RECORD = QuoteRecord.getInstance();
        TRADE_RECORD = TradeRecord.getInstance();
    }

    QuoteMonitorImpl(ContextDescriptor cd) {
        this.qdAgent = new QDCentralAgent(cd);
        // Registers this object so the agent's ticker updates reach tickerDataAvailable.
        qdAgent.setTickerListener(this);
        this.fullQuoteAgent = new FullQuoteAgent(cd);
    }

    public void setOrderProcessor(OrderProcessor orderProcessor) {
        this.orderProcessor = orderProcessor;
    }

    @Override
    public void addOrder(OrderData order) {
        Utils.checkEventDispatchThread();
        orders.add(order);
        resubscribe();
    }

    @Override
    public void removeOrder(OrderData order) {
        Utils.checkEventDispatchThread();
        orders.remove(order);
        resubscribe();
    }

    @Override
    public void initQuoteData(String symbol, int leg, QuoteData quoteData) {
        Utils.checkEventDispatchThread();
        FullQuote fq = fullQuoteAgent.getFullQuote(symbol);
        quoteData.setBidPrice(fq.getBid(), leg);
        quoteData.setBidSize(fq.getBidSize(), leg);
        quoteData.setAskPrice(fq.getAsk(), leg);
        quoteData.setAskSize(fq.getAskSize(), leg);
        quoteData.setLastPrice(fq.getLast(), leg);
    }

    private void resubscribe() {
        Utils.checkEventDispatchThread();
        // Rebuilds the index and the subscription from every watched order, so each add or remove
        // hands the agent a complete new subscription. For example, orders A and B that each have
        // a leg on the same symbol map that symbol to {A, B}, and its quote and trade records are
        // added once per leg.
        ordersBySymbol.clear();
        RecordBuffer sb = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
        for (OrderData order : orders) {
            for (int i = 0; i < order.getLegsCount(); i++) {
                subscribeSymbol(order.getLeg(i).getInstrument().getSymbol(), order, sb);
            }
        }
        qdAgent.setTickerSubscription(sb);
        // The buffer is rewound so the debug dump reads it from the start after the agent has been
        // given it, and it is released afterwards.
        sb.rewind();
        if (log.debugEnabled()) {
            log.debug("Subscription: " + QDUtil.toString(sb));
        }
        sb.release();
    }

    private void subscribeSymbol(String symbol, OrderData order, RecordBuffer sb) {
        Utils.checkEventDispatchThread();
        QUOTE_RECORD.subscribe(sb, symbol);
        TRADE_RECORD.subscribe(sb, symbol);
        Set<OrderData> orderSet = ordersBySymbol.computeIfAbsent(symbol, k -> new HashSet<>());
        orderSet.add(order);
    }

    @Override
    public void tickerDataAvailable(DataProvider provider) {
        Utils.checkEventDispatchThread();
        try {
            provider.retrieveData(new DataVisitor() {
                @Override
                public boolean hasCapacity() {
                    return true;
                }

                @Override
                public void visitRecord(DataRecord record, int cipher, String symbol) {
                    // Symbols arrive encoded with a cipher and are decoded before the lookup;
                    // symbols with no watched order are skipped.
                    symbol = CODEC.decode(cipher, symbol);
                    Set<OrderData> orderSet = ordersBySymbol.get(symbol);
                    if (orderSet != null) {
                        ordersWithUpdatedQuotes.addAll(orderSet);
                    }
                }

                // Field values are ignored, because only the set of changed symbols is collected
                // here.
                @Override
                public void visitIntField(DataIntField field, int value) {
                    // no-op
                }

                @Override
                public void visitObjField(DataObjField field, Object value) {
                    // no-op
                }
            });
            // process orders...
            for (OrderData order : ordersWithUpdatedQuotes) {
                orderProcessor.updateQuotesAndProcessOrder(order);
            }
        } finally {
            // Cleared in the finally block so a failing processor call cannot leave orders behind
            // for the next batch.
            ordersWithUpdatedQuotes.clear();
        }
    }
}
