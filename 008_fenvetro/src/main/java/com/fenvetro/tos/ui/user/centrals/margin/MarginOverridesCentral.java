/*
 * Supplies per-instrument margin overrides by clearing firm and underlying symbol, combining
 * firm-level overrides received as MarginParametersRecord data with the override found in an
 * account's margin profile. Subscriptions use symbols built with the prefix 'O', and incoming
 * records with any other prefix are ignored. cascadeData seeds a builder with the firm override
 * and copies account values over it.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.mrp.MarginProfileOverride;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.qdext.records.MarginParametersRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.util.BorrowSubscription;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * This central provides margin overrides for specified accounts.
 */
public class MarginOverridesCentral extends CascadingMarginDataCentral<MarginOverridesAgent, MarginProfileOverride> {

    public static final PropertyKey<MarginOverridesCentral> KEY =
        new PropertyKey<>(MarginOverridesCentral.class, false);

    /**
     * Static reference to the most recently constructed central; null until one is built.
     */
    private static MarginOverridesCentral singleton;

    public MarginOverridesCentral(ContextDescriptor cd) {
        super(cd, KEY);
        singleton = this;
    }

    public static MarginOverridesCentral getSingleton() {
        return singleton;
    }

    @Override
    protected MarginProfileOverride getAccountDataInternal(AccountSummary account, String underlyingSymbol) {
        // A null account, or an account without a margin profile, yields null rather than an empty
        // override.
        if (account == null) {
            return null;
        }
        if (account.getMarginProfile() == null) {
            return null;
        }
        // Whether the underlying is a forex symbol selects which of the account's margin profiles
        // is searched for the instrument override.
        return account.getMarginProfile(SymbolUtil.isForexSymbol(underlyingSymbol))
                      .getInstrumentOverride(underlyingSymbol);
    }

    @Override
    protected MarginProfileOverride cascadeData(
        MarginProfileOverride firmData, MarginProfileOverride accountData)
    {
        // Firm values seed the builder and account values are copied on top, so the account side
        // takes precedence for whatever copyValuesFrom transfers.
        return new MarginProfileOverride.Builder(firmData).copyValuesFrom(accountData).build();
    }

    @Override
    protected Map<ClearingFirm, Map<String, MarginProfileOverride>> retrieveDataInternal(
        RecordBuffer buffer)
    {
        // A fresh visitor per buffer, so the returned maps hold only what this buffer contained.
        RecordVisitorImpl recordVisitor = new RecordVisitorImpl();
        recordVisitor.process(buffer);
        return recordVisitor.updated;
    }

    @Override
    protected void doSubscribe(RecordBuffer buffer, ClearingFirm firm, String symbol) {
        // The 'O' prefix here matches the prefix check in the visitor, which is how override
        // records are told apart from other margin parameter records.
        MarginParametersRecord.getInstance()
            .subscribe(buffer, BorrowSubscription.createSymbol('O', firm, symbol));
    }

    private static class RecordVisitorImpl extends RecordVisitor {
        final Map<ClearingFirm, Map<String, MarginProfileOverride>> updated = new HashMap<>();

        private RecordVisitorImpl() {
            // Every firm gets an empty map up front, so the lookup by firm below finds a map for
            // each firm in VALUES, and the result has an entry per firm even when no record
            // arrived for it.
            for (ClearingFirm firm : ClearingFirm.VALUES)
                updated.put(firm, new HashMap<String, MarginProfileOverride>());
        }

        @Override
        public void visitMarginParametersRecord(MarginParametersRecord rec, RecordCursor cur) {
            String symbol = cur.getDecodedSymbol();
            if (BorrowSubscription.getPrefix(symbol) != 'O') {
                return;
            }
            String underlying = BorrowSubscription.getSymbol(symbol);
            ClearingFirm firm = BorrowSubscription.getFirm(symbol);

            MarginProfileOverride override = new MarginProfileOverride.Builder()
                .setInitialRate(rec.getInitialRate(cur))
                .setNormalMaintenanceRate(rec.getNormalMaintenanceRate(cur))
                .setUpperMaintenanceRate(rec.getUpperMaintenanceRate(cur))
                .setMiddleMaintenanceRate(rec.getMiddleMaintenanceRate(cur))
                .setLowerMaintenanceRate(rec.getLowerMaintenanceRate(cur))
                .setMaxLongLoan(rec.getMaxLongLoan(cur))
                .setMaxShortLoan(rec.getMaxShortLoan(cur))
                .setOptionsRateA(rec.getOptionsRateA(cur))
                .setOptionsRateB(rec.getOptionsRateB(cur))
                .setSymbol(underlying)
                .setDTBPMultiplier(rec.getDTBPMultiplier(cur))
                .setETFMultiplier(rec.getETFMultiplier(cur))
                .build();
            // A later record for the same firm and underlying in one buffer replaces the earlier
            // one.
            updated.get(firm).put(underlying, override);
        }
    }
}
