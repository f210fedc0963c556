/*
 * Holds a fixed list of SPAN overrides plus the account lists they refer to, and answers margin
 * lookups by combining firm-wide (global) and account-specific (individual) override values with
 * base values. The constructor and readResolve both call initStorages, which sorts every
 * non-ignored override into one of two storages, keyed by clearing firm or by account code. These
 * storages are transient, so they must be rebuilt after deserialization. Range lookups narrow the
 * incoming ranges by the global override and then by the individual one, while ratio lookups
 * prefer the individual value over the global one.
 */
package com.fenvetro.span;

import com.fenvetro.margining.kit.span.SpanRanges;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountList;
import com.fenvetro.tos.data.AccountListEntry;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.util.IntHashMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes span overrides.
 */
public class SpanOverrides implements Serializable {
    private static final long serialVersionUID = -6513206972646889850L;

    private final List<SpanOverride> overrides;
    private final SpanAccountLists spanAccountLists;

    /**
     * Built from overrides in initStorages and left out of the serialized form, so every lookup
     * depends on initStorages having run.
     */
    private transient SpanOverrideStorage<ClearingFirm> globalOverrideStorage;
    private transient SpanOverrideStorage<String> individualOverrideStorage;

    public SpanOverrides(List<SpanOverride> overrides) {
        this(overrides, SpanAccountLists.EMPTY);
    }

    public SpanOverrides(List<SpanOverride> overrides, SpanAccountLists spanAccountLists) {
        // The read-only wrapper is a view of the caller's list, so later changes made by the
        // caller would show through here but not in the already built storages.
        this.overrides = Collections.unmodifiableList(overrides);
        this.spanAccountLists = spanAccountLists;
        initStorages();
    }

    /**
     * Puts each override into the map under its id; if an id appears more than once, the last one
     * wins, and entries for other ids are left in place.
     */
    public static void mapById(Collection<SpanOverride> modifiedOverrides, Map<Integer, SpanOverride> updatedOverrides) {
        for (SpanOverride override : modifiedOverrides) {
            updatedOverrides.put(override.getId(), override);
        }
    }

    public List<SpanOverride> getOverridesList() {
        return overrides;
    }

    public SpanAccountLists getAccountLists() {
        return spanAccountLists;
    }

    private void initStorages() {
        // Indexes account lists by id so that each individual override can reach the account codes
        // of its list.
        IntHashMap<AccountList> indexedAccountLists = new IntHashMap<>();
        for (AccountList spanAccountList : spanAccountLists.getLists()) {
            indexedAccountLists.put(spanAccountList.getId(), spanAccountList);
        }

        Map<SpanOverride, List<ClearingFirm>> globalOverrides = new HashMap<>();
        Map<SpanOverride, List<String>> individualOverrides = new HashMap<>();

        for (SpanOverride override : overrides) {
            // Ignored overrides go into neither storage, so they affect no lookup.
            if (override.isIgnored())
                continue;
            // A global override applies to exactly one clearing firm; any other kind is treated as
            // individual and needs an account list id that is present in spanAccountLists.
            if (override.getKind() == SpanOverride.OverrideKind.GLOBAL)
                globalOverrides.put(override, Collections.singletonList(override.getClearingFirm()));
            else {
                List<String> accountCodes = new ArrayList<>();
                for (AccountListEntry accountEntry : indexedAccountLists.get(override.getAccountListId()).getAccountEntries()) {
                    accountCodes.add(accountEntry.getAccountCode());
                }
                individualOverrides.put(override, accountCodes);
            }
        }
        globalOverrideStorage = new SpanOverrideStorage<>(globalOverrides);
        individualOverrideStorage = new SpanOverrideStorage<>(individualOverrides);
    }

    public static SpanRanges decodeSpanScanRanges(String s) {
        return SpanRanges.valueOf(s, false);
    }

    /**
     * Looks up the global override by the account's clearing firm and the individual override by
     * its account code, then narrows initial with both; a null from either storage is skipped.
     */
    public SpanRanges getProductPriceRange(SpanRanges initial, AccountIdentity accountIdentity, String symbol) {
        SpanRanges global = globalOverrideStorage.getProductPriceRange(accountIdentity.getClearingFirm(), symbol);
        SpanRanges individual = individualOverrideStorage.getProductPriceRange(accountIdentity.getAccountCode(), symbol);
        return getResultingSpanRanges(initial, global, individual);
    }

    public SpanRanges getProductVolatilityRange(SpanRanges initial, AccountIdentity accountIdentity, String symbol) {
        SpanRanges global = globalOverrideStorage.getProductVolatilityRange(accountIdentity.getClearingFirm(), symbol);
        SpanRanges individual =  individualOverrideStorage.getProductVolatilityRange(accountIdentity.getAccountCode(), symbol);
        return getResultingSpanRanges(initial, global, individual);
    }

    public SpanRanges getCommodityPriceRange(SpanRanges initial, AccountIdentity accountIdentity, String commodityCode) {
        SpanRanges global = globalOverrideStorage.getCommodityPriceRange(accountIdentity.getClearingFirm(), commodityCode);
        SpanRanges individual = individualOverrideStorage.getCommodityPriceRange(accountIdentity.getAccountCode(), commodityCode);
        return getResultingSpanRanges(initial, global, individual);
    }

    public SpanRanges getCommodityVolatilityRange(SpanRanges initial, AccountIdentity accountIdentity, String commodityCode) {
        SpanRanges global = globalOverrideStorage.getCommodityVolatilityRange(accountIdentity.getClearingFirm(), commodityCode);
        SpanRanges individual =  individualOverrideStorage.getCommodityVolatilityRange(accountIdentity.getAccountCode(), commodityCode);
        return getResultingSpanRanges(initial, global, individual);
    }

    public Double getCommodityInitialMaintenanceRatio(AccountIdentity accountIdentity, String commodityCode) {
        Double global = globalOverrideStorage.getCommodityInitialMaintenanceRatio(accountIdentity.getClearingFirm(), commodityCode);
        Double individual = individualOverrideStorage.getCommodityInitialMaintenanceRatio(accountIdentity.getAccountCode(), commodityCode);
        // An individual value takes precedence; the global value is used only when there is no
        // individual one, and null is returned when neither exists.
        return individual != null ? individual : global;
    }

    public Double getCommodityShortOptionMinimum(AccountIdentity accountIdentity, String commodityCode) {
        Double global = globalOverrideStorage.getCommodityShortOptionMinimum(accountIdentity.getClearingFirm(), commodityCode);
        Double individual = individualOverrideStorage.getCommodityShortOptionMinimum(accountIdentity.getAccountCode(), commodityCode);
        return individual != null ? individual : global;
    }

    /**
     * Attaches to each override the account list with its id among spanOverrides' lists; an id
     * with no matching list sets null.
     */
    public static void resolveLinks(Collection<SpanOverride> overrides, SpanOverrides spanOverrides) {
        Map<Integer, AccountList> indexedLists = spanOverrides.getAccountLists().getIndexedLists();
        for (SpanOverride override : overrides) {
            override.setAccountList(indexedLists.get(override.getAccountListId()));
        }
    }

    /**
     * With both overrides null, initial is returned unchanged; with only global set, initial is
     * overlapped with global; with both set, initial is overlapped with global and that result
     * with individual, so the individual override is applied last.
     */
    private static SpanRanges getResultingSpanRanges(SpanRanges initial, SpanRanges global, SpanRanges individual) {
        if (individual != null)
            return global != null ? initial.overlapSpanRanges(global).overlapSpanRanges(individual) : initial.overlapSpanRanges(individual);
        return global != null ? initial.overlapSpanRanges(global) : initial;
    }

    /**
     * Deserialization leaves the transient storages null, so they are rebuilt here before this
     * instance is returned.
     */
    private Object readResolve() throws ObjectStreamException {
        initStorages();
        return this;
    }
}
