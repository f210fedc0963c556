/*
 * Supplies per-symbol special margin rules by combining firm-wide rules, received as records, with
 * rules from an account's margin profile. Subscriptions use 'R'-prefixed symbols built from the
 * firm and the underlying. A fresh visitor per buffer turns matching records into a firm ->
 * underlying -> rules map. cascadeData merges the firm and account lists into one rule per group
 * key, and subclasses choose the key, the builder and the record type.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.data.mrp.TOSSpecialRule;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.qdext.records.DataRecordHelper;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.Central;
import com.fenvetro.tos.util.BorrowSubscription;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class MarginSpecialRulesCentral<T extends TOSSpecialRule>
        extends CascadingMarginDataCentral<MarginSpecialRulesAgent<T>, List<T>>
{
    protected MarginSpecialRulesCentral(ContextDescriptor cd, PropertyKey<? extends Central<MarginSpecialRulesAgent<T>>> key) {
        super(cd, key);
    }

    @Override
    protected List<T> getAccountDataInternal(AccountSummary account, String underlyingSymbol) {
        // Null is returned for a missing account and for a profile that is null or the
        // EMPTY_PROFILE placeholder. Otherwise the subclass looks up the symbol's rules in the
        // profile.
        if (account == null) {
            return null;
        } else if (account.getMarginProfile() == null ||
                   account.getMarginProfile() == MarginProfile.EMPTY_PROFILE) {
            return null;
        } else {
            return getRulesFromProfileBySymbol(account.getMarginProfile(), underlyingSymbol);
        }
    }

    protected abstract List<T> getRulesFromProfileBySymbol(MarginProfile marginProfile,
                                                           String underlyingSymbol);

    @Override
    protected List<T> cascadeData(List<T> firmData, List<T> accountData) {
        if (firmData.isEmpty() && accountData.isEmpty()) {
            return Collections.emptyList();
        }
        // Firm rules go in first, so each group's builder starts from the firm rule and account
        // rules then apply their valid values onto it. Example: a firm rule with key K plus an
        // account rule with key K yields one built rule, while an account-only key yields its own
        // rule. Output order follows HashMap iteration, not input order.
        Map<Object, TOSSpecialRule.AbstractBuilder<T>> builders = new HashMap<>();
        addRulesToBuilders(firmData, builders);
        addRulesToBuilders(accountData, builders);
        return builders.values().stream()
                .map(TOSSpecialRule.AbstractBuilder::build)
                .collect(Collectors.toList());
    }

    private void addRulesToBuilders(List<T> rules, Map<Object, TOSSpecialRule.AbstractBuilder<T>> builders) {
        for (T rule: rules) {
            Object key = getBuilderGroupKey(rule);
            TOSSpecialRule.AbstractBuilder<T> builder = builders.get(key);
            // The first rule for a key creates the builder. Later rules with the same key, even
            // within one list, are applied onto it.
            if (builder == null) {
                builders.put(key, createBuilderFromRule(rule));
            } else {
                builder.applyValidValuesFrom(rule);
            }
        }
    }

    protected abstract Object getBuilderGroupKey(T rule);

    protected abstract TOSSpecialRule.AbstractBuilder<T> createBuilderFromRule(T rule);

    @Override
    protected Map<ClearingFirm, Map<String, List<T>>> retrieveDataInternal(RecordBuffer buffer) {
        // A new visitor per call keeps results from earlier buffers out of the returned map.
        AbstractRecordVisitorImpl<T> recordVisitor = getRecordVisitor();
        recordVisitor.process(buffer);
        return recordVisitor.updated;
    }

    protected abstract AbstractRecordVisitorImpl<T> getRecordVisitor();

    @Override
    protected void doSubscribe(RecordBuffer buffer, ClearingFirm firm, String symbol) {
        DataRecordImpl record = getRecordInstance();
        // The 'R' prefix here must match the check in visitSpecialRulesRecord, or incoming records
        // would be dropped.
        String subscription = BorrowSubscription.createSymbol('R', firm, symbol);
        record.subscribe(buffer, subscription);
    }

    protected abstract DataRecordImpl getRecordInstance();

    protected abstract static class AbstractRecordVisitorImpl<T extends TOSSpecialRule>
            extends RecordVisitor
    {
        /**
         * Prefilled per firm so that visitSpecialRulesRecord can put into updated.get(firm)
         * without creating the inner map. The result therefore has an entry, possibly empty, for
         * each firm in ClearingFirm.VALUES.
         */
        final Map<ClearingFirm, Map<String, List<T>>> updated = new HashMap<>();

        protected AbstractRecordVisitorImpl() {
            for(ClearingFirm firm : ClearingFirm.VALUES) {
                updated.put(firm, new HashMap<>());
            }
        }

        public void visitSpecialRulesRecord(DataRecordImpl rec, RecordCursor cur,
                                            List<T> rules) {
            String symbol = DataRecordHelper.getRegionalSymbol(rec, cur);
            if (BorrowSubscription.getPrefix(symbol) != 'R') {
                return;
            }

            //Underlying symbol from subscription symbol
            String underlying = BorrowSubscription.getSymbol(symbol);
            ClearingFirm firm = BorrowSubscription.getFirm(symbol);
            // A later record for the same firm and underlying replaces the earlier rule list.
            updated.get(firm).put(underlying, rules);
        }
    }

}
