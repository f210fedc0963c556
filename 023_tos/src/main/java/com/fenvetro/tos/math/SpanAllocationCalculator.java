package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginableInstrumentType;
import com.fenvetro.margining.kit.span.splitallocation.ICESpanSplitAllocationPosition;
import com.fenvetro.margining.kit.span.splitallocation.ICESpanSplitAllocationRecord;
import com.fenvetro.span.TOSSpanParameters;
import com.fenvetro.tos.chartdata.CallPut;
import com.fenvetro.tos.chartdata.OptionSymbol;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.CostCalcMethod;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.util.FuturesExpiration;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract calculator for ICE Europe-specific split allocations in SPAN margin calculations.
 * <p>
 * Entities whose underlying instrument is an ICE Europe instrument (and which are not skipped by
 * {@link #skipOriginal(Object)}) are replaced by their split allocations; all other entities are left unchanged.
 *
 * @param <T> type of managed entity.
 */
public abstract class SpanAllocationCalculator<T> {
    protected enum UpdateState { UPDATED, NOT_UPDATED, ERROR_ON_UPDATE }

    /// ---------------------------------------------------------------------------------------------------------------
    /// Static calculation methods.
    /// ---------------------------------------------------------------------------------------------------------------

    /**
     * Returns the symbol corresponding to the specified contract code and type
     * from the ICE Europe SPAN split allocation record.
     *
     * @param record        ICE Europe SPAN split allocation record.
     * @param spanParameters SPAN parameters.
     * @return resolved symbol.
     */
    public static String resolveSymbolForRecord(ICESpanSplitAllocationPosition record,
        TOSSpanParameters spanParameters)
    {
        // Only PUT and CALL contract types take the option branch; every other type is resolved as
        // a plain product or futures symbol.
        OptionType optionType = getOptionType(record.getContractType());
        String contractCode = record.getContractCode();
        int expirationDayId = record.getExpirationDayId();
        if (optionType != OptionType.UNDEFINED) {
            String underlyingSymbol = spanParameters.getProductByCombinedCommodityCode(contractCode);
            // With no product mapped to the contract code, the raw contract code itself is
            // returned as the symbol.
            if (underlyingSymbol == null)
                return contractCode;

            CallPut callPut = optionType.getCallPut();
            double strikePrice = record.getStrikePrice();
            // For an option on futures, the namespace is removed before the month and year code is
            // appended. It is then re-appended after the strike, so it ends the whole option
            // symbol.
            if (SymbolUtil.isFuturesSymbol(underlyingSymbol)) {
                String namespace = SymbolUtil.getNamespace(underlyingSymbol);
                underlyingSymbol = SymbolUtil.dropNamespace(underlyingSymbol, namespace);
                String futuresSymbol = composeFuturesSymbol(expirationDayId, underlyingSymbol);
                return "." + futuresSymbol + callPut.getCharCode() +
                    DoubleFormat.STRIKE.format(strikePrice) + namespace;
            }
            return new OptionSymbol(
                underlyingSymbol,
                expirationDayId,
                callPut,
                strikePrice
            ).getOptionSymbol();
        }

        // Non-option contracts get a month and year suffix only when the mapped product is a
        // futures symbol; other products are returned exactly as mapped.
        String symbol = spanParameters.getProductByCombinedCommodityCode(contractCode);
        if (SymbolUtil.isFuturesSymbol(symbol))
            return composeFuturesSymbol(expirationDayId, symbol);

        return symbol;
    }


    /// ---------------------------------------------------------------------------------------------------------------
    /// Protected abstract methods.
    /// ---------------------------------------------------------------------------------------------------------------

    /**
     * Factory method for creating of new split allocation entities in descendants.
     *
     * @param originalEntity  original entity
     * @param allocatedBalances  map of symbols to allocated quantities.
     * @param accountKey      account key.
     * @param instrumentSource instrument source.
     * @return new entities with split quantities.
     */
    protected abstract Collection<T> createAllocation(T originalEntity,
        Map<String, Double> allocatedBalances, AccountKey accountKey, InstrumentSource instrumentSource);

    /**
     * Returns allocated balances of the specified entity.
     *
     * @param spanParameters  SPAN parameters.
     * @param originalEntity  original entity.
     * @param clearingFirm    clearing firm.
     * @return map of symbols to allocated balances.
     */
    protected abstract Map<String, Double> getAllocatedBalances(TOSSpanParameters spanParameters,
        T originalEntity, ClearingFirm clearingFirm);

    /**
     * Returns underlying instrument for the specified entity.
     *
     * @param entity managed entity.
     * @return underlying instrument.
     */
    protected abstract Instrument getUnderlyingInstrument(T entity);

    /**
     * Returns true if the entity must not be processed in any case.
     *
     * @param accountingEntity entity to check.
     * @return {@code true} if this entity must be skipped.
     */
    protected abstract boolean skipOriginal(T accountingEntity);


    /// ---------------------------------------------------------------------------------------------------------------
    /// Public methods.
    /// ---------------------------------------------------------------------------------------------------------------

    /**
     * Processes entities according to ICE Europe split-allocation rules.
     *
     * <p> If the account or the context is invalid, every entity is returned unchanged.
     *
     * @param context       margining context.
     * @param   originalEntities managed entities.
     * @param account account.
     * @return map of underlying symbols to processed entities.
     */
    public Map<String, Collection<T>> calculate(TosMarginingContext context,
        Collection<T> originalEntities, Account account)
    {
        // An invalid account or context does not throw; every entity is passed through, keyed by
        // its underlying symbol.
        if (!isAccountValid(account))
            return mapByUnderlyingSymbol(originalEntities);

        if (!isContextValid(context))
            return mapByUnderlyingSymbol(originalEntities);

        AccountKey accountKey = account.getAccountKey();
        ClearingFirm clearingFirm = account.getClearingFirm();
        TOSSpanParameters spanParameters = context.getSpanParameters();
        InstrumentSource instrumentSource = context.getInstrumentSource();

        // For each ICE EUROPE underlying instrument, calculate allocated quantities for all the corresponding allocating instruments.
        Map<String, Map<String, Double>> allAllocatedBalances =
            getAllAllocatedBalances(spanParameters, originalEntities, clearingFirm);

        // Every original entity is visited here, including ones that produced no allocated
        // balances.
        return getAllAllocations(originalEntities, accountKey, instrumentSource, allAllocatedBalances);
    }


    /// ---------------------------------------------------------------------------------------------------------------
    /// Internal methods.
    /// ---------------------------------------------------------------------------------------------------------------

    /**
     * Calculates split allocation results for a set of accounting entities.
     *
     * @param spanParameters span parameters.
     * @param originalEntities entities to process.
     * @param clearingFirm clearing firm for which entities are processed.
     *
     * @return merged allocated balances for each underlying symbol.
     */
    private Map<String, Map<String, Double>> getAllAllocatedBalances(
        TOSSpanParameters spanParameters, Collection<T> originalEntities, ClearingFirm clearingFirm)
    {
        Map<String, Map<String, Double>> allAllocatedBalances = new HashMap<>();

        // First pass: calculate allocated balances for each accounting entity,
        // group allocated balances by underlying symbol.
        for (T originalEntity : originalEntities) {
            // Only entities with an ICE Europe underlying that are not skipped contribute
            // balances.
            if (!shouldProcessEntity(originalEntity))
                continue;

            String underlyingSymbol = getUnderlyingInstrument(originalEntity).getSymbol();
            Map<String, Double> allocatedBalances =
                getAllocatedBalances(spanParameters, originalEntity, clearingFirm);
            // When two processed entities share an underlying symbol, the later one's balances
            // replace the earlier one's.
            allAllocatedBalances.put(underlyingSymbol, allocatedBalances);
        }

        // Second pass: merge balances of the same allocated symbol.
        return mergeAllocatedBalances(allAllocatedBalances);
    }

    /**
     * Merges allocated balances of the same allocated symbol coming from different original underlying symbols.
     *
     * <p> The quantities of each allocated symbol are summed up. The sum is assigned to the underlying symbol
     * of the allocated symbol if that one is among the original underlying symbols with non-empty balances,
     * otherwise to the first (in sorted order) original underlying symbol in which the allocated symbol occurs.
     *
     * @param unmergedAllocatedBalances unmerged balances:
     *                                  key: underlying instrument symbol.
     *                                  value: allocated balances.
     * @return merged balances.
     */
    private static Map<String, Map<String, Double>> mergeAllocatedBalances(
        Map<String, Map<String, Double>> unmergedAllocatedBalances)
    {
        Map<String, AllocatedBalanceMergeInfo> mergeInfoBySymbol =
            collectMergeInfo(unmergedAllocatedBalances);

        return buildMergedAllocatedBalances(unmergedAllocatedBalances.keySet(), mergeInfoBySymbol);
    }

    private static Map<String, AllocatedBalanceMergeInfo> collectMergeInfo(
        Map<String, Map<String, Double>> unmergedAllocatedBalances)
    {
        Map<String, AllocatedBalanceMergeInfo> mergeInfoBySymbol = new HashMap<>();
        // Original symbols are sorted so that "first original symbol" in the merge rule is
        // deterministic rather than dependent on HashMap order.
        List<String> originalSymbols = new ArrayList<>(unmergedAllocatedBalances.keySet());
        Collections.sort(originalSymbols);
        for (String originalSymbol : originalSymbols) {
            Map<String, Double> unmergedSymbolWithBalances =
                unmergedAllocatedBalances.get(originalSymbol);
            for (Map.Entry<String, Double> unmergedBalance : unmergedSymbolWithBalances.entrySet()) {
                String unmergedSymbol = unmergedBalance.getKey();
                Double unmergedQuantity = unmergedBalance.getValue();
                AllocatedBalanceMergeInfo mergeInfo = mergeInfoBySymbol.get(unmergedSymbol);
                if (mergeInfo == null) {
                    // First occurrence of the symbol: choose the original symbol to assign it to
                    String underlyingSymbol = getUnderlyingSymbol(unmergedSymbol);
                    // The allocated symbol's own underlying wins when that underlying has
                    // non-empty balances of its own. For example, if an allocated option's root U
                    // is also an original symbol with balances, the sum goes to U; otherwise it
                    // goes to the first sorted original symbol containing the option.
                    boolean underlyingSymbolExists =
                        symbolExistsAmongOriginals(unmergedAllocatedBalances, underlyingSymbol);
                    String originalSymbolToUse = underlyingSymbolExists? underlyingSymbol : originalSymbol;
                    mergeInfo = new AllocatedBalanceMergeInfo(originalSymbolToUse);
                    mergeInfoBySymbol.put(unmergedSymbol, mergeInfo);
                }

                // Accumulate quantity
                mergeInfo.addQuantity(unmergedQuantity);
            }
        }
        return mergeInfoBySymbol;
    }

    private static boolean symbolExistsAmongOriginals(
        Map<String, Map<String, Double>> unmergedAllocatedBalances, String underlyingSymbol)
    {
        Map<String, Double> underlyingBalance = unmergedAllocatedBalances.get(underlyingSymbol);
        return underlyingBalance != null && !underlyingBalance.isEmpty();
    }

    private static Map<String, Map<String, Double>> buildMergedAllocatedBalances(
        Set<String> originalSymbols,
        Map<String, AllocatedBalanceMergeInfo> mergeInfoBySymbol)
    {
        Map<String, Map<String, Double>> mergedAllocatedBalances = new HashMap<>();

        // 1. Add original symbols
        for (String originalSymbol : originalSymbols) {
            // Every original symbol gets a map, empty if all its allocated symbols were assigned
            // elsewhere. Later lookups for a processed entity therefore find an empty map, not
            // null.
            mergedAllocatedBalances.put(originalSymbol, new HashMap<String, Double>());
        }

        // 2. Add merged balances to their original symbols
        for (Map.Entry<String, AllocatedBalanceMergeInfo> mergedBalance : mergeInfoBySymbol.entrySet()) {
            String mergedSymbol = mergedBalance.getKey();
            AllocatedBalanceMergeInfo mergeInfo = mergedBalance.getValue();
            String originalSymbol = mergeInfo.getOriginalSymbol();
            double mergedQuantity = mergeInfo.getQuantity();
            // This lookup cannot miss. The owner chosen in collectMergeInfo is always either the
            // current original symbol or an underlying symbol that exists among the originals.
            Map<String, Double> balances = mergedAllocatedBalances.get(originalSymbol);
            balances.put(mergedSymbol, mergedQuantity);
        }

        return mergedAllocatedBalances;
    }

    /**
     * Returns allocations for the given original entity.
     */
    private Collection<T> getAllocation(T entity, Map<String, Double> mappedQuantities,
        AccountKey accountKey, InstrumentSource instrumentSource)
    {
        // Entities that are not processed come back as a singleton of themselves. For them
        // mappedQuantities may be null, and it is never read.
        if (!shouldProcessEntity(entity))
            return Collections.singleton(entity);

        return createAllocation(entity, mappedQuantities, accountKey, instrumentSource);
    }

    /**
     * Returns allocations of all original entities mapped by their underlying symbols.
     */
    private Map<String, Collection<T>> getAllAllocations(Collection<T> originalEntities, AccountKey accountKey,
        InstrumentSource instrumentSource, Map<String, Map<String, Double>> allAllocatedBalances)
    {
        // A load factor of 1.0 with the entity count as capacity avoids rehashing while at most
        // one entry per entity is added.
        Map<String, Collection<T>> allocations = new HashMap<>(originalEntities.size(), 1.0f);
        for (T originalEntity : originalEntities) {
            String underlyingSymbol = getUnderlyingInstrument(originalEntity).getSymbol();
            Map<String, Double> allocatedBalances = allAllocatedBalances.get(underlyingSymbol);
            Collection<T> allocation = getAllocation(originalEntity, allocatedBalances, accountKey, instrumentSource);
            // Entities sharing an underlying symbol overwrite each other here, so only the last
            // one's allocation is kept for that symbol.
            allocations.put(underlyingSymbol, allocation);
        }
        return allocations;
    }

    /**
     * Checks entity validity.
     *
     * @param entity entity to check.
     *
     * @return {@code true} if entity should be processed.
     */
    private boolean shouldProcessEntity(T entity) {
        Instrument underlyingInstrument = getUnderlyingInstrument(entity);
        return underlyingInstrument.isIceEuro() && !skipOriginal(entity);
    }

    /**
     * Produces, per original symbol, the ratio of split quantity to original quantity for each
     * split symbol. For example, split 3.0 over original 6.0 gives 0.5. Original symbols left with
     * no ratios are omitted from the result.
     */
    private static Map<String, Map<String, Double>> getAllocationRatios(
        Map<String, Map<String, Double>> allAllocatedBalances,
        Map<String, Double> originalBalances)
    {
        Map<String, Map<String, Double>> balances = new HashMap<>();
        for (Map.Entry<String, Map<String, Double>> balanceMapEntry : allAllocatedBalances.entrySet()) {
            String originalSymbol = balanceMapEntry.getKey();
            Map<String, Double> splitBalanceMap = balanceMapEntry.getValue();

            Map<String, Double> resultMap = new HashMap<>();
            for (Map.Entry<String, Double> splitBalanceEntry : splitBalanceMap.entrySet()) {
                String splitSymbol = splitBalanceEntry.getKey();
                Double splitQuantity = splitBalanceEntry.getValue();
                Double originalQuantity = originalBalances.get(splitSymbol);

                boolean splitQuantityDefined = splitQuantity != null;
                // A missing or near-zero original quantity, as judged by TosMath.equals, is
                // skipped so that no division by zero occurs.
                boolean originalQuantityDefined = originalQuantity != null && !TosMath.equals(0.0, originalQuantity);
                if (splitQuantityDefined && originalQuantityDefined)
                    resultMap.put(splitSymbol, splitQuantity / originalQuantity);
            }

            if (!resultMap.isEmpty())
                balances.put(originalSymbol, resultMap);
        }
        return balances;
    }

    /**
     * Resolves underlying instrument by the instrument symbol using the given {@code instrumentSource}.
     * If such instrument cannot be resolved, returns {@code null}.
     *
     * @param instrumentSource instrument source.
     * @param instrumentSymbol instrument symbol for which instrument should be resolved.
     * @return underlying instrument or {@code null} if such instrument cannot be resolved.
     */
    protected static Instrument resolveUnderlyingInstrument(InstrumentSource instrumentSource,
        String instrumentSymbol)
    {
        // Option symbols are resolved through their root; other symbols are resolved as they are.
        String underlyingSymbol = getUnderlyingSymbol(instrumentSymbol);
        if (underlyingSymbol == null) {
            return null;
        }
        return resolveInstrument(instrumentSource, underlyingSymbol);
    }

    protected static Instrument resolveInstrument(InstrumentSource instrumentSource, String underlyingSymbol) {
        // Any exception from the instrument source is turned into a null result.
        try {
            return instrumentSource.getInstrument(underlyingSymbol);
        } catch (Exception e) {
            // instrument cannot be resolved
            return null;
        }
    }

    protected static String getUnderlyingSymbol(String instrumentSymbol) {
        if (SymbolUtil.isOptionSymbol(instrumentSymbol)) {
            return SymbolUtil.getOptionRoot(instrumentSymbol);
        } else {
            return instrumentSymbol;
        }
    }

    /**
     * Adjusts the quantity of the given symbol by the given balance according to the given allocation record.
     *
     * @param mappedQuantities   map of mapped quantities.
     * @param allocationRecord   split allocation record to be applied.
     * @param remainder          remainder of the balance to be allocated.
     * @param spanParameters     SPAN parameters.
     */
    protected void updateQuantityForSymbol(Map<String, Double> mappedQuantities,
        ICESpanSplitAllocationRecord allocationRecord, double remainder, TOSSpanParameters spanParameters)
    {
        ICESpanSplitAllocationPosition mappedRecord = allocationRecord.getMappedPosition();
        String mappedSymbol = resolveSymbolForRecord(mappedRecord, spanParameters);
        // The mapped quantity accumulates across records that map to the same symbol, starting
        // from 0.0 when absent. For example, existing 2.0, remainder 10.0 and delta 0.4 give 6.0.
        Double mappedQuantityWrapper = mappedQuantities.get(mappedSymbol);
        double mappedQuantity = mappedQuantityWrapper != null ? mappedQuantityWrapper : 0.0;
        double deltaMappedQuantity = remainder * allocationRecord.getDelta();
        mappedQuantities.put(mappedSymbol, mappedQuantity + deltaMappedQuantity);
    }

    /**
     * Records are grouped by a key built from their original position. Records whose original
     * positions share contract type, expiration month and strike land in one set.
     */
    protected Map<SpanAllocationKey, Set<ICESpanSplitAllocationRecord>> createKeysForSpanRecords(
        TOSSpanParameters spanParameters, Instrument origin, ClearingFirm clearingFirm)
    {
        Map<SpanAllocationKey, Set<ICESpanSplitAllocationRecord>> spanRecordsMap =
            new HashMap<>();
        List<ICESpanSplitAllocationRecord> allocationRecords =
            getAllocationRecordsForPosition(spanParameters, origin, clearingFirm);
        for (ICESpanSplitAllocationRecord allocationRecord : allocationRecords) {
            ICESpanSplitAllocationPosition originalPositionRecord =
                allocationRecord.getOriginalPosition();
            SpanAllocationKey key = new SpanAllocationKey(originalPositionRecord);
            Set<ICESpanSplitAllocationRecord> spanRecords = spanRecordsMap.get(key);
            if (spanRecords == null) {
                spanRecordsMap.put(key, spanRecords = new HashSet<>());
            }
            spanRecords.add(allocationRecord);
        }
        return spanRecordsMap;
    }

    private static List<ICESpanSplitAllocationRecord> getAllocationRecordsForPosition(
        TOSSpanParameters spanParameters, Instrument origin, ClearingFirm clearingFirm)
    {
        List<ICESpanSplitAllocationRecord> allocationRecords = null;
        String contractCode = origin.getProductSymbol();
        if (contractCode != null) {
            // The lookup key is the product symbol without a leading slash.
            if (contractCode.startsWith("/"))
                contractCode = contractCode.substring(1); // drop slash
            allocationRecords = (List) spanParameters.getOriginalParameters()
                .getSplitAllocationParameters()
                .getRecordsByOriginalContractCode()
                .get(contractCode);
        }
        // Never returns null: a null product symbol or a code with no records yields an empty
        // list.
        return allocationRecords == null ? Collections.<ICESpanSplitAllocationRecord>emptyList() : allocationRecords;
    }

    /**
     * Maps underlying symbols to the corresponding original entities, leaving the entities unchanged.
     *
     * @param originalEntities entities to map.
     *
     * @return mapped entities.
     */
    private Map<String, Collection<T>> mapByUnderlyingSymbol(Collection<T> originalEntities) {
        Map<String, Collection<T>> mappedEntities = new HashMap<>();
        for (T originalEntity : originalEntities) {
            String symbol = getUnderlyingInstrument(originalEntity).getSymbol();
            // Entities sharing an underlying symbol overwrite each other, so the last one is kept.
            mappedEntities.put(symbol, Collections.singleton(originalEntity));
        }
        return mappedEntities;
    }

    /**
     * Factory method for balance instances.
     */
    protected static Balance createBalance(Instrument instrument, double quantity,
        boolean hasWorkingOrders, CostCalcMethod costCalcMethod)
    {
        // A new balance carries no cost, version or yesterday balance; only the instrument,
        // quantity, working-orders flag and cost method are taken from the arguments.
        Balance balance = new Balance.Builder()
            .setInstrument(instrument)
            .setBalance(quantity)
            .setTodayCost(0d)
            .setVersion(0)
            .setYesterdayBalance(0.0)
            .setAdjustments(Collections.emptyList())
            .setHasWorkingOrders(hasWorkingOrders)
            .setCostCalcMethod(costCalcMethod)
            .build();
        return new Balance.Builder(balance).build();
    }


    /// ---------------------------------------------------------------------------------------------------------------
    /// Private static methods.
    /// ---------------------------------------------------------------------------------------------------------------

    private static OptionType getOptionType(MarginableInstrumentType contractType) {
        if (contractType == MarginableInstrumentType.PUT)
            return OptionType.PUT;
        if (contractType == MarginableInstrumentType.CALL)
            return OptionType.CALL;
        return OptionType.UNDEFINED;
    }

    private static boolean isAccountValid(Account account) {
        // A missing account key is treated like a missing account.
        return account != null && account.getAccountKey() != null;
    }

    private static boolean isContextValid(TosMarginingContext context) {
        // Both the SPAN parameters and the instrument source are required; calculate reads both
        // from the context.
        return context != null && context.getSpanParameters() != null && context.getInstrumentSource() != null;
    }

    private static String composeFuturesSymbol(int expirationDayId, String symbol) {
        String namespace = SymbolUtil.getNamespace(symbol);
        symbol = SymbolUtil.dropNamespace(symbol);
        // Expiration day IDs are interpreted in the Timing.CST calendar.
        Timing.Day expirationDay = Timing.CST.getById(expirationDayId);
        // monthNumber() is 1-based, so 1 is subtracted to get the zero-based index that
        // getMonthCode takes.
        char monthCode = FuturesExpiration.getMonthCode(expirationDay.monthNumber() - 1);
        String year = String.valueOf(expirationDay.yearNumber());
        // Only the last digit of the year is kept. For example, a year ending in 7 contributes
        // '7', so years a decade apart yield the same code.
        char yearLastDigit = year.charAt(year.length() - 1);
        return SymbolUtil.appendNamespace(symbol + monthCode + yearLastDigit, namespace);
    }


    /// ---------------------------------------------------------------------------------------------------------------
    /// Internal classes.
    /// ---------------------------------------------------------------------------------------------------------------

    /**
     * Data used to construct merged allocated balances: the original underlying symbol the merged
     * balance is assigned to and the accumulated quantity.
     */
    private static class AllocatedBalanceMergeInfo {

        private final String originalSymbol;

        private double quantity;

        public AllocatedBalanceMergeInfo(String originalSymbol) {
            this.originalSymbol = originalSymbol;
        }

        public void addQuantity(double quantity) {
            this.quantity += quantity;
        }

        public String getOriginalSymbol() {
            return originalSymbol;
        }

        public double getQuantity() {
            return quantity;
        }
    }
}
