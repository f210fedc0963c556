/*
 * Caches the next split, conference call, dividend and earnings entry for the symbols its agents
 * show in one context. resubscribeNow subscribes the ticker to the union of the showing agents'
 * symbols on the next-corp-actions record. tickerDataAvailable deserializes each record's four raw
 * fields and keeps only actions whose time is at or before a horizon taken from the
 * MARK_CORP_ACTIONS user property. It then passes the set of changed symbols to every agent. A
 * change of that property clears all four maps, drops the ticker subscription and schedules a
 * resubscribe, so the cache is rebuilt under the new horizon.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.io.Marshalled;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.qdext.records.NextCorpActionsRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;
import com.fenvetro.tos.ui.user.pcontext.SyncUserProperties;
import com.fenvetro.tos.util.ExpirationCalculator;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * Keeps dividends and splits for viewed symbols in the current context.
 */
public class CorpActionsCentral extends BaseCentral<CorpActionsAgent> implements TickerDataListener {
    @NonNls
    private static final Logging log = Logging.getLogging(CorpActionsCentral.class);

    // ==================== static ====================

    public static final PropertyKey<CorpActionsCentral> KEY = new PropertyKey<CorpActionsCentral>(CorpActionsCentral.class, false);

    /**
     * One shared record instance, used both for subscribing and for visiting data.
     */
    private static final NextCorpActionsRecord NEXT_CORP_ACTIONS_RECORD = NextCorpActionsRecord.getInstance();

    // ==================== instance ====================

    private final QDCentralAgent qdAgent;
    /**
     * Each of the four maps is keyed by symbol and holds an entry only while that action falls
     * within the current horizon.
     */
    private final Map<String, DividendData> dividends = new HashMap<String, DividendData>();
    private final Map<String, ConferenceCallData> confCalls = new HashMap<String, ConferenceCallData>();
    private final Map<String, EarningsData> earnings = new HashMap<String, EarningsData>();
    private final Map<String, SplitData> splits = new HashMap<String, SplitData>();

    /**
     * Starts at -1 so that the first property callback normally sees a different value and sets up
     * the cache.
     */
    private int markCorpActionsPreference = -1;

    public CorpActionsCentral(final ContextDescriptor cd) {
        super(cd, KEY);

        qdAgent = new QDCentralAgent(cd);
        qdAgent.setTickerListener(this);

        // addAndFireListener also runs the handler at once, so the preference is read during
        // construction.
        cd.addAndFireListener(SyncUserProperties.KEY, key -> {
            int value = SyncUserProperties.get(cd, TradingUserProperty.MARK_CORP_ACTIONS);

            // An unchanged preference keeps the cache and avoids resubscribing.
            if (value == markCorpActionsPreference)
                return;

            markCorpActionsPreference = value;

            dividends.clear();
            confCalls.clear();
            earnings.clear();
            splits.clear();

            // The current ticker subscription is dropped before a new one is scheduled, so the
            // cleared maps are refilled only through the new subscription.
            qdAgent.setTickerSubscription(RecordSource.VOID);
            resubscribeLater();
        });
    }

    @Override
    protected void resubscribeNow() {
        Collection<String> subscription = new HashSet<String>();
        // A HashSet union subscribes a symbol once even when several agents show it.
        for (CorpActionsAgent agent : agents)
            subscription.addAll(agent.getSubscriptionIfShowing());
        qdAgent.setTickerSubscription(NEXT_CORP_ACTIONS_RECORD, subscription);
    }

    @Override
    public void tickerDataAvailable(DataProvider provider) {
        final Set<String> updated = new HashSet<String>();
        // The horizon is computed once per batch and shared by every record in it.
        final long filterTime = getFilterTime(markCorpActionsPreference);
        RecordVisitor visitor = new RecordVisitor() {
            public void visitNextCorpActionsRecord(NextCorpActionsRecord rec, RecordCursor cur) {
                String symbol = cur.getDecodedSymbol();

                // A null raw field deserializes to null, which filterAndPut treats as removing any
                // cached entry for that type.
                SplitData splitData = (SplitData) deserializeBytes(rec.getRawSplit(cur));
                ConferenceCallData confCallData = (ConferenceCallData) deserializeBytes(rec.getRawConferenceCall(cur));
                DividendData dividendData = (DividendData) deserializeBytes(rec.getRawDividend(cur));
                EarningsData earningsData = (EarningsData) deserializeBytes(rec.getRawEarning(cur));

                filterAndPut(updated, filterTime, splits, symbol, splitData);
                filterAndPut(updated, filterTime, confCalls, symbol, confCallData);
                filterAndPut(updated, filterTime, dividends, symbol, dividendData);
                filterAndPut(updated, filterTime, earnings, symbol, earningsData);
            }
        };
        visitor.processData(provider);

        // Agents are notified once, after the whole batch has been applied.
        for (CorpActionsAgent agent : agents) {
            agent.processChanges(updated);
        }
    }

    /**
     * Null stays null. If unwrap throws, the failure is logged and the input bytes are returned
     * unchanged. The inner catch returns null only if the logging itself throws.
     */
    private static Object deserializeBytes(Object bytes) {
        if(bytes == null)
            return null;
        try {
            return Marshalled.unwrap(bytes);
        } catch (Throwable e) {
            try {
                log.warn("Failed to deserialize bytes.", e);
                return bytes;
            } catch (Throwable e1) {
                log.warn("Failed to deserialize bytes.", e1);
                return null;
            }
        }
    }

    /**
     * Turns the preference into an upper time bound in epoch milliseconds. 0 gives 0, so only
     * actions with time at or below 0 pass. 1 gives the next expiration from now. 29 gives the
     * next expiration after the point one day past the next expiration. Any other value n means n
     * days ahead; for example, 7 gives now + 604,800,000 ms.
     */
    private static long getFilterTime(int currentFilter) {
        if (currentFilter == 0) {
            return 0;
        } else if (currentFilter == 1) {
            return ExpirationCalculator.nextExpiration(System.currentTimeMillis());
        } else if (currentFilter == 29) {
            return ExpirationCalculator.nextExpiration(86400000L + ExpirationCalculator.nextExpiration(System.currentTimeMillis()));
        } else {
            return System.currentTimeMillis() + 86400000L * currentFilter;
        }
    }

    /**
     * Any old entry is removed first, and the symbol is reported if one existed. The new value is
     * stored and reported only within the horizon, so a new value beyond the horizon still reports
     * the removal. The value is stored under its own getSymbol(), not under the cursor symbol.
     */
    private static <T extends CorporateAction> void filterAndPut(Set<String> updated, long filterTime, Map<String, T> map, String symbol, T value) {
        if (map.remove(symbol) != null)
            updated.add(symbol);

        if (value != null) {
            if (value.getTime() <= filterTime) {
                updated.add(value.getSymbol());
                map.put(value.getSymbol(), value);
            }
        }
    }

    /**
     * Returns last dividends for particular symbol or null if no data available
     *
     * @param symbol particular symbol
     * @return last dividends for particular symbol or null
     */
    public DividendData getDividends(String symbol) {
        // Reads only the cache and never triggers a fetch.
        return this.dividends.get(symbol);
    }

    /**
     * Returns last conference call for particular symbol or null if no data available
     *
     * @param symbol particular symbol
     * @return last conference call for particular symbol or null
     */
    public ConferenceCallData getConfCalls(String symbol) {
        return this.confCalls.get(symbol);
    }

    /**
     * Returns last earnings for particular symbol or null if no data available
     *
     * @param symbol particular symbol
     * @return last earnings for particular symbol or null
     */
    public EarningsData getEarnings(String symbol) {
        return this.earnings.get(symbol);
    }

    /**
     * Returns last split for particular symbol or null if no data available
     *
     * @param symbol particular symbol
     * @return last split for particular symbol or null
     */
    public SplitData getSplits(String symbol) {
        return this.splits.get(symbol);
    }
}
