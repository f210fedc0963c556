/*
 * Keeps Level II market maker books for the symbols its registered agents want, one FullQuote per
 * market maker and exchange. On resubscribe it resolves each agent's symbol to a reference symbol
 * via full quotes, expands composites into leaf symbols, subscribes those with the full quote
 * agent and as market maker history records, and trims stale books. Incoming history records are
 * turned into per-market-maker quotes by the inner visitor, and agents whose reference symbol
 * changed are pushed their book. Instrument updates from the full quote agent are copied into
 * existing entries and may trigger another resubscribe.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.records.DataRecordHelper;
import com.fenvetro.tos.qdext.records.MarketMakerRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.StreamStatistics;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.HistoryDataListener;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LevelIIQuoteCentral extends BaseCentral<LevelIIQuoteAgent>
        implements PropertyListener, HistoryDataListener, FullQuoteListener {

    public static final PropertyKey<LevelIIQuoteCentral> KEY = new PropertyKey<>(LevelIIQuoteCentral.class, false);

    public static LevelIIQuoteCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    /**
     * Books keyed by leaf symbol, then by market maker; trimmed to the active subscription on each
     * resubscribe.
     */
    private final Map<String, Map<MMKey, FullQuote>> symbol_to_level2 = new HashMap<>();
    /**
     * Requested symbol to the reference symbol of its full quote, recorded even when null; every
     * book lookup for an agent goes through this map.
     */
    private final Map<String, String> ref_symbols = new HashMap<>();
    private final RecordVisitorImpl record_visitor = new RecordVisitorImpl();
    private QDCentralAgent qd_agent;
    private FullQuoteAgent fq_agent;
    private StreamStatistics quote_received;

    /**
     * True until a subscription is first sent, so the very first resubscribe skips sending an
     * empty one; later empty sets are still sent.
     */
    private boolean fresh = true;

    public LevelIIQuoteCentral(ContextDescriptor cd) {
        super(cd, KEY);

        qd_agent = new QDCentralAgent(cd);
        qd_agent.setHistoryListener(this);

        this.fq_agent = new FullQuoteAgent(cd);
        cd.addAndFireListener(StreamStatistics.QUOTES_RECEIVED, this);
        fq_agent.setListener(this);
    }

    @Override
    protected void resubscribeNow() {
        ref_symbols.clear();
        Set<String> updates = new HashSet<>();
        Set<String> subscription = new HashSet<>();

        for (LevelIIQuoteAgent agent : agents) {

            String symbol = agent.getSymbol();
            // Option symbols and agents that are hidden or suspended (null symbol) are left out of
            // the subscription.
            if (SymbolUtil.isOptionSymbol(symbol) || symbol == null) {
                continue;
            }

            FullQuote full_quote = fq_agent.getFullQuote(symbol);
            ref_symbols.put(symbol, full_quote.getRefSymbol());
            if (full_quote.getRefSymbol() == null) {
                continue;
            }

            // When the reference symbol differs from the requested one, agents are pushed their
            // book at the end so they switch to the data under the reference symbol.
            if (!TosMath.equals(symbol, full_quote.getRefSymbol())) {
                updates.add(full_quote.getRefSymbol());
            }

            collectActiveSubscription(subscription, full_quote);
        }

        // Books for symbols no longer subscribed are discarded before the new subscription is
        // sent.
        symbol_to_level2.keySet().retainAll(subscription);
        fq_agent.setSubscription(subscription);
        if (subscription.isEmpty() && fresh)
            return;

        RecordBuffer buffer = RecordBuffer.getInstance(RecordMode.HISTORY_SUBSCRIPTION);
        for (String aSubscription : subscription) {
            // Market maker records are subscribed by symbol with the exchange part dropped.
            String symbol = SymbolUtil.dropExchange(aSubscription);
            MarketMakerRecord.getInstance().subscribe(buffer, symbol);
        }
        qd_agent.setHistorySubscription(buffer);
        buffer.release();

        fresh = false;
        if (!updates.isEmpty()) {
            notifyFullQuoteEntityAgents(updates);
        }
    }

    private void collectActiveSubscription(Set<String> subscription, FullQuote fullQuote) {
        if (subscription.contains(fullQuote.getSymbol())) {
            return;
        }
        // Composite quotes are expanded recursively into their leaves; a symbol already present
        // stops that branch.
        if (fullQuote.isComposite()) {
            for (FullQuote fq : fullQuote.getFullQuotes()) {
                collectActiveSubscription(subscription, fq);
            }
        } else {
            subscription.add(fullQuote.getSymbol());
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == StreamStatistics.QUOTES_RECEIVED) {
            quote_received = StreamStatistics.QUOTES_RECEIVED.getValue(cd);
        }
    }

    @Override
    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Only instrument updates are handled; other update types leave the books unchanged.
        if (updateType == FullQuoteUpdateType.INSTRUMENT) {
            for (Map.Entry<String, Map<MMKey, FullQuote>> entry : symbol_to_level2.entrySet()) {
                String symbol = entry.getKey();
                FullQuote fq = updates.get(symbol);
                if (fq != null) {
                    for (FullQuote o : entry.getValue().values()) {
                        o.updateInstrument(fq.getInstrument());
                    }
                }
            }

            notifyFullQuoteEntityAgents(new HashSet<>(updates.keySet()));

            boolean resubscribe = false;
            for (FullQuote fq : updates.values()) {
                String symbol = fq.getSymbol();
                // A tracked symbol whose reference symbol changed schedules a resubscribe rather
                // than resubscribing immediately.
                if (ref_symbols.containsKey(symbol) && !TosMath.equals(fq.getRefSymbol(), ref_symbols.get(symbol))) {
                    resubscribe = true;
                    ref_symbols.put(symbol, symbol);
                }
            }

            if (resubscribe) {
                resubscribeLater();
            }
        }
    }

    Map<MMKey, FullQuote> getLevelIIQuotes(String symbol) {
        // An unknown symbol or a missing book gives an empty map rather than null.
        return symbol_to_level2.getOrDefault(ref_symbols.get(symbol), Collections.emptyMap());
    }

    private void notifyFullQuoteEntityAgents(Set<String> updates) {
        for (LevelIIQuoteAgent agent : agents) {
            // An agent is pushed its book only when its reference symbol is among the updated
            // symbols.
            if (updates.contains(ref_symbols.get(agent.getSymbol()))) {
                agent.processLevelIIQuotes(getLevelIIQuotes(agent.getSymbol()));
            }
        }
    }

    @Override
    public void historyDataAvailable(RecordProvider provider) {
        // The visitor's counter and update set are reset for each batch before the buffer is
        // processed.
        record_visitor.quotes_count = 0;
        record_visitor.updates = new HashSet<>();
        RecordBuffer buf = RecordBuffer.getInstance();
        provider.retrieveData(buf);
        record_visitor.process(buf);
        buf.release();
        if (quote_received != null) {
            // The count covers every market maker record, including those dropped for an unknown
            // exchange.
            quote_received.addValue(record_visitor.quotes_count);
        }
        notifyFullQuoteEntityAgents(record_visitor.updates);
    }

    //-------------------------- inner classes ----------------------------------
    public static class MMKey {
        private final String mmid;
        private final char exchange;

        MMKey(String mmid, char exchange) {
            this.mmid = mmid;
            this.exchange = exchange;
        }

        String getMMID() {
            return mmid;
        }

        char getExchange() {
            return exchange;
        }

        @Override
        public int hashCode() {
            return mmid.hashCode() ^ exchange;
        }

        @Override
        public boolean equals(Object obj) {
            return mmid.equals(((MMKey)obj).mmid) && exchange == ((MMKey)obj).exchange;
        }
    }

    private class RecordVisitorImpl extends RecordVisitor {
        int quotes_count;
        Set<String> updates;

        @Override
        public void visitMarketMakerRecord(MarketMakerRecord rec, RecordCursor cur) {
            String symbol = DataRecordHelper.getRegionalSymbol(rec, cur);
            char exchange = rec.getMMExchange(cur);

            quotes_count++;
            // Records with an unknown exchange are counted but do not create or change any book
            // entry.
            if (!Exchange.contains(exchange)) {
                return;
            }

            Map<MMKey, FullQuote> level2Entities= symbol_to_level2.computeIfAbsent(symbol, k -> new HashMap<>());
            MMKey key = new MMKey(rec.getMMID(cur), exchange);
            FullQuote fq = level2Entities.get(key);
            // On a market maker's first record a quote is created with the exchange set on the
            // symbol and the instrument taken from the base symbol's full quote, or null if there
            // is none.
            if (fq == null) {
                FullQuote fqForInstrument = fq_agent.getFullQuote(symbol);
                fq = new FullQuote(SymbolUtil.setExchange(symbol, exchange),
                        GlobalTimingConfigurationProperty.getTimingContext(cd),
                        CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd));
                fq.updateInstrument(fqForInstrument == null ? null : fqForInstrument.getInstrument());
                level2Entities.put(key, fq);
            }
            // The record's fields are applied and the quote recomputed, then the symbol is marked
            // so its agents get notified.
            fq_agent.updateMarketMaker(fq, rec, cur);
            fq.update();
            updates.add(symbol);
        }
    }
}
