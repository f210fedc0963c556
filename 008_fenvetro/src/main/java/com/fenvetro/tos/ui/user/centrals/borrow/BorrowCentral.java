/*
 * Merges every agent's borrow subscriptions into one margin-parameters ticker subscription and
 * turns incoming records into per-firm borrow lists. resubscribeNow takes the union of agent
 * subscriptions and passes it to the QD agent only when the union differs from the last set sent.
 * When ticker data arrives, a retrieval task is queued through Threads.invokeLater, and only the
 * most recently queued task reads the provider. Records with the 'B' prefix and a known firm
 * become BorrowInfo entries. Each firm's list is then replaced by applying a delta of its changes,
 * and every agent receives the full update map to filter.
 */
package com.fenvetro.tos.ui.user.centrals.borrow;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.borrow.BorrowInfo;
import com.fenvetro.tos.data.borrow.BorrowList;
import com.fenvetro.tos.data.borrow.BorrowListDelta;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.qdext.records.MarginParametersRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;
import com.fenvetro.tos.util.BorrowSubscription;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * <p>
 * BorrowCentral is a service central that maintains per Clearing Firm borrow list based on
 * a margin parameters ticker subscription.
 * <p>
 * Clients of this central use borrow subscription symbols and a {@link BorrowInfoListener}
 * since distinct borrow info corresponds to each particular Clearing Firm.
 */
public class BorrowCentral extends BaseCentral<BorrowAgent> implements TickerDataListener {

    @NonNls
    private static final Logging log = Logging.getLogging(BorrowCentral.class);

    public static final PropertyKey<BorrowCentral> KEY = new PropertyKey<>(BorrowCentral.class, false);

    /**
     * Firm used wherever an account, identity or firm is null.
     */
    static final ClearingFirm DEFAULT = ClearingFirm.TDA;

    private final QDCentralAgent qdAgent;

    private final Map<ClearingFirm, BorrowList> borrowsByClearing;

    /**
     * Current borrow subscription that is in sync with {@link #qdAgent} (but is not synced with {@link #agents}).
     */
    private Set<String> currentSubscription = Collections.emptySet();

    /**
     * Latest scheduled task to retrieve data; earlier tasks are skipped.
     */
    private Runnable lastDataRetriever;

    public BorrowCentral(ContextDescriptor cd) {
        super(cd, KEY);

        borrowsByClearing = new EnumMap<>(ClearingFirm.class);
        // Seeding every firm with BorrowList.EMPTY means a non-null firm always finds a list, both
        // in getBorrowInfo and when a delta is applied.
        for (ClearingFirm firm : ClearingFirm.VALUES) {
            borrowsByClearing.put(firm, BorrowList.EMPTY);
        }

        // The QD agent reports incoming ticker data back to this central through
        // tickerDataAvailable.
        qdAgent = new QDCentralAgent(cd);
        qdAgent.setTickerListener(this);
    }

    public BorrowInfo getBorrowInfo(ClearingFirm clearingFirm, String underlyingSymbol) {
        // clearingFirm must be non-null because a null key finds no list here; wrapDefault
        // supplies such a value.
        return borrowsByClearing.get(clearingFirm).getBorrow(underlyingSymbol);
    }

    /**
     * Wraps passed value into non-null (default if a given one is null) ClearingFirm.
     */
    public static ClearingFirm wrapDefault(ClearingFirm clearingFirm) {
        if (clearingFirm == null)
            return DEFAULT;
        return clearingFirm;
    }

    public static ClearingFirm wrapDefault(Account account) {
        if (account == null)
            return DEFAULT;
        return wrapDefault(account.getClearingFirm());
    }

    public static ClearingFirm wrapDefault(AccountIdentity identity) {
        if (identity == null)
            return DEFAULT;
        return wrapDefault(identity.getClearingFirm());
    }

    public static boolean isApplicable(Instrument instrument) {
        return instrument != null && instrument.getType().isEquity();
    }

    public static boolean isApplicable(String symbol) {
        // Rejects null, option, futures, futures-option and forex symbols. It also rejects symbols
        // with a nonzero exchange code and those for which isValidSymbol returns a non-null value.
        boolean notApplicable = symbol == null
            || SymbolUtil.isOptionSymbol(symbol)
            || SymbolUtil.isFuturesSymbol(symbol)
            || SymbolUtil.isFuturesOptionSymbol(symbol)
            || SymbolUtil.isForexSymbol(symbol)
            || SymbolUtil.getExchange(symbol) != 0
            || SymbolUtil.isValidSymbol(symbol) != null;
        return !notApplicable;
    }

    @Override
    protected void resubscribeNow() {
        Set<String> newSubscription = getNewSubscription();
        // Comparing the union with the last set sent keeps repeated resubscribes from resending an
        // identical subscription.
        if (!currentSubscription.equals(newSubscription)) {
            setQDSubscription(newSubscription);
        }
    }

    private Set<String> getNewSubscription() {
        Set<String> newSubscription = new HashSet<>();
        for (BorrowAgent agent : agents)
            newSubscription.addAll(agent.getSubscription());
        return newSubscription;
    }

    private void setQDSubscription(Set<String> subscription) {
        // Returns before recording the set, so currentSubscription only ever holds a set that was
        // actually passed to the QD agent.
        if (qdAgent == null)
            return;
        currentSubscription = subscription;
        qdAgent.setTickerSubscription(MarginParametersRecord.getInstance(), subscription);
    }

    @Override
    public void tickerDataAvailable(final DataProvider provider) {
        // Each call replaces lastDataRetriever, and a queued task whose identity no longer matches
        // does nothing. A burst of notifications therefore leads to one retrieval, run by the
        // latest task.
        Threads.invokeLater(lastDataRetriever = new Runnable() {

            @Override
            public void run() {
                if (this == lastDataRetriever)
                    retrieveDataNow(provider);
            }
        });
    }

    private void retrieveDataNow(DataProvider provider) {
        RecordVisitorImpl recordVisitor = new RecordVisitorImpl();
        RecordBuffer buffer = RecordBuffer.getInstance();
        // The buffer is filled, processed by the visitor and only then released, so every record
        // is read before release.
        provider.retrieveData(buffer);
        recordVisitor.process(buffer);
        buffer.release();

        Map<String, BorrowInfo> updated = recordVisitor.updated;
        if (updated.isEmpty())
            return;

        if (log.debugEnabled())
            log.debug("Borrow Configuration update received. Updated.size=" + updated.size());

        // Every firm gets a list up front. Keys in updated always decode to a firm because the
        // visitor drops symbols without one, so the lookup below always finds a list.
        Map<ClearingFirm, ArrayList<BorrowInfo>> changes = new EnumMap<>(ClearingFirm.class);
        for (ClearingFirm firm : ClearingFirm.VALUES) {
            changes.put(firm, new ArrayList<>());
        }
        for (Map.Entry<String, BorrowInfo> entry : updated.entrySet()) {
            changes.get(BorrowSubscription.getFirm(entry.getKey())).add(entry.getValue());
        }

        for (ClearingFirm firm : ClearingFirm.values()) {
            ArrayList<BorrowInfo> firmChanges = changes.get(firm);
            if (!firmChanges.isEmpty()) {
                BorrowListDelta delta = new BorrowListDelta(firm, firmChanges);
                // Only firms with changes get a new list; the others keep their current one.
                borrowsByClearing.put(firm, delta.apply(borrowsByClearing.get(firm)));
            }
        }

        // Agents receive the whole map keyed by encoded symbol and each filters it against its own
        // subscription.
        notifyAgents(updated);
    }

    private static class RecordVisitorImpl extends RecordVisitor {

        final Map<String, BorrowInfo> updated = new HashMap<>();

        @Override
        public void visitMarginParametersRecord(MarginParametersRecord rec, RecordCursor cur) {
            String symbol = cur.getDecodedSymbol();
            // only borrow subscription symbols are processed
            if (BorrowSubscription.getPrefix(symbol) != 'B')
                return;
            // Records with an unknown firm are dropped in the same way as those with a non-'B'
            // prefix.
            ClearingFirm firm = BorrowSubscription.getFirm(symbol);
            if (firm == null)
                return;

            Double borrowRate = rec.getBorrowRate(cur);
            // A NaN rate is stored as null, so consumers see a missing rate rather than NaN.
            if (Double.isNaN(borrowRate))
                borrowRate = null;
            BorrowInfo borrowInfo = new BorrowInfo(firm, BorrowSubscription.getSymbol(symbol),
                rec.getMaxBorrowAmount(cur), rec.getIsHtbIndicator(cur), borrowRate);
            // Keyed by the full encoded symbol, so a later record for the same symbol in one
            // buffer overwrites the earlier one.
            updated.put(symbol, borrowInfo);
        }
    }

    private void notifyAgents(Map<String, BorrowInfo> updated) {
        for (BorrowAgent agent : agents)
            agent.notifyListener(updated);
    }
}
