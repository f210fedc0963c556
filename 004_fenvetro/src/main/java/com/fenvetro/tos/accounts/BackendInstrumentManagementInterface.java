package com.fenvetro.tos.accounts;

import com.fenvetro.rbm.RBMParameters;
import com.fenvetro.rbm.RBMParametersDiff;
import com.fenvetro.tos.api.InstrumentNotFoundException;
import com.fenvetro.tos.api.InstrumentNotSupportedException;
import com.fenvetro.tos.api.InstrumentUpdateException;
import com.fenvetro.tos.api.PMRuleUpdateException;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentOverride;
import com.fenvetro.tos.data.ProductFilter;
import com.fenvetro.tos.data.ScheduleLookupResult;
import com.fenvetro.tos.data.forex.fxmap.ForexCurrencyMapEntity;
import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.data.fred.MutableFredCategory;
import com.fenvetro.tos.data.fundamentals.FundamentalsData;
import com.fenvetro.tos.data.instument.Instruments;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.data.risks.ExpectedPriceRanges;
import com.fenvetro.tos.enums.ForexInstrumentFields;
import com.fenvetro.tos.enums.InstrumentStatus;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.instruments.ipf.InstrumentImportResult;
import com.fenvetro.tos.util.InstrumentMapWithOrigSearch;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * InstrumentManagementService extends this interface and is annotated as an RMI service interface.
 * Most methods declare RemoteException for that, but some, such as the CUSIP/SSID/SUQS/SUS
 * getters, findOpenInstruments and the industry updates, do not.
 */
public interface BackendInstrumentManagementInterface {

    // == Single Instrument Interface ==

    Instrument getInstrument(int instrumentId) throws RemoteException;

    /**
     * Returns a non-null instrument; absence is reported through InstrumentNotFoundException, not
     * null.
     */
    @NotNull
    Instrument getInstrument(String symbol) throws RemoteException, InstrumentNotFoundException;

    /**
     * Contract is non-null; callers need no null check on the underlying.
     */
    @NotNull
    Instrument getUnderlyingInstrument(Instrument instrument) throws RemoteException;

    /**
     * Declares no RemoteException; only the not-found case is a checked failure. The same holds
     * for the three getters below.
     */
    Instrument getInstrumentByCusip(String cusip) throws InstrumentNotFoundException;

    Instrument getInstrumentBySsid(String ssid) throws InstrumentNotFoundException;

    Instrument getInstrumentBySuqs(String suqs) throws InstrumentNotFoundException;

    Instrument getInstrumentBySus(String sus) throws InstrumentNotFoundException;

    // == Collection of Instruments Interface ==

    @NotNull
    Instruments getInstrumentsPacked(Collection<String> symbols) throws RemoteException;

    /**
     * Deprecated twin of getInstrumentsPacked with the same argument; keep both consistent when
     * changing lookup behaviour.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    @NotNull
    Collection<Instrument> getInstruments(Collection<String> symbols) throws RemoteException;

    /**
     * Overload with a historic flag; the one-argument form takes no such flag.
     */
    @NotNull
    Instruments getInstrumentsPacked(Collection<String> symbols, boolean historic) throws RemoteException;

    @Deprecated
    @SuppressWarnings("deprecation")
    @NotNull
    Collection<Instrument> getInstruments(Collection<String> symbols, boolean historic) throws RemoteException;

    /**
     * Packed form of getInstrumentList; the deprecated list form below takes the same arguments.
     */
    @NotNull
    Instruments getInstrumentListPacked(String symbol, boolean findOtherExpirations) throws RemoteException,
        InstrumentNotFoundException;

    @Deprecated
    @SuppressWarnings("deprecation")
    @NotNull
    List<Instrument> getInstrumentList(String symbol, boolean findOtherExpirations) throws RemoteException,
        InstrumentNotFoundException;

    // == Batch cache management ==

    /**
     * Write cached active instruments records to all SyncCaches where changes were detected.
     * It is not necessary to call this method since cache is always synchronized with database automatically by timer.
     *
     * @throws java.rmi.RemoteException on any remote call exception
     */
    void loadCurrentInstrumentsToCache() throws RemoteException;

    /**
     * Counterpart of loadCurrentInstrumentsToCache for historic instruments.
     */
    void loadHistoricInstrumentsToCache() throws RemoteException;

    // == Collection(s) of Instruments Interface ==

    /**
     * Returns all traded <b>manually</b> loaded instruments<br/>
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    Instruments getTradedManualInstrumentsPacked() throws RemoteException;

    /**
     * Non-deprecated alternative to getTradedManualInstrumentsPacked above.
     */
    Collection<Instrument> getTradedManualInstruments() throws RemoteException;

    Map<String, String> getSymbols(InstrumentType type) throws RemoteException;

    /**
     * Same as getSymbols(InstrumentType) with an explicit filterValidSymbols flag.
     */
    Map<String, String> getSymbols(InstrumentType type, boolean filterValidSymbols) throws RemoteException;

    Set<String> getSymbolsForScanner(boolean filterValidSymbols) throws RemoteException;

    /**
     * Returns Map<ForexCurrencyMapEntity, Collection<String>> with fxMap symbols.
     */
    Map<ForexCurrencyMapEntity, Collection<String>> getFxMapSymbols() throws RemoteException;

    /**
     * Checks instrument in supplied instrument record.
     * <p>
     * Method throws exception if instrument is not permitted to change or invalid - wrong data format, mandatory
     * fields are not defined, etc.
     * These cases will produce {@link InstrumentNotSupportedException}, {@link InstrumentUpdateException}.
     *
     * @param instrument instrument to check
     * @return permitted instrument with valid fields.
     * @throws RemoteException on any remote call exception.
     */
    Instrument checkInstrument(Instrument instrument) throws RemoteException, InstrumentNotSupportedException,
        InstrumentUpdateException;

    /**
     * Checks instruments in supplied collection of instrument record.
     * <p>
     * Method throws exception if instrument is not permitted to change or invalid - wrong data format, mandatory
     * fields are not defined, etc.
     * These cases will produce exceptions as in {@link #checkInstrument(Instrument)}.
     * But there is difference - the operation requires <em>instrument.CHECKER</em>
     * privilege and it successes only if <b>all</b> instruments passed this stage.
     * If even one instrument fails check then the operation fails without attempting to update DB.
     *
     * @param instruments collection of instrument for verification
     *
     * @throws RemoteException on any remote call error
     */
    Instruments checkInstrumentsPacked(Collection<Instrument> instruments) throws RemoteException;

    /**
     * Send specified collection of instrument records to ng-oms module.
     *
     * @param instruments list for processing
     * @throws RemoteException in case of any error on any possible communication layers
     */
    void updateNgOmsProducts(Collection<Instrument> instruments) throws RemoteException;

    /**
     * Checks instruments in supplied collection of instrument record.
     * <p>
     * Method removes all instruments that are not permitted to change or invalid - wrong data format, mandatory
     * fields are not defined, etc.
     * These cases will produce exceptions as in {@link #checkInstrument(Instrument)}.
     *
     * @param instruments collection of instrument for verification
     * @return collection of permitted instrument with valid fields.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    Collection<Instrument> checkInstruments(Collection<Instrument> instruments) throws RemoteException;

    /**
     * Checks the instrument database for consistency and correctness and outputs log records for all atypical situations.
     */
    void checkDB() throws RemoteException;

    /**
     * lookupType takes the LOOKUP_* codes declared in InstrumentManagementService; those codes
     * skip 4.
     */
    Map<String, String> lookup(String symbolPart, int lookupType) throws RemoteException;

    /**
     * This method has a limitation on maximum number of lookup results - it depends on underlying RPC protocol.
     *
     * @param request {@link ProductFilter} with supply info
     * @return collection of instruments translated to products that match supplied filter
     * @throws RemoteException on any remote call or backend error
     *
     * @deprecated Use {@link #lookupProducts(ProductFilter)}.
     */
    @Deprecated
    Instruments lookupProductsPacked(ProductFilter request) throws RemoteException;

    /**
     * This method has a limitation on maximum number of lookup results - it depends on underlying RPC protocol.
     *
     * @param request {@link ProductFilter} with supply info
     * @return collection of instruments that match supplied filter
     * @throws RemoteException on any remote call or backend error
     */
    Collection<Instrument> lookupNgOmsProducts(ProductFilter request) throws RemoteException;

    /**
     * Instruments lookup search. Might return big collections.
     */
    Collection<Instrument> lookupProducts(ProductFilter request) throws RemoteException;

    /**
     * Method is called from information pane instruments lookup window. Has same effect as
     * {@link #lookup(String, int)} but could access database in two phases, i.e. only a part of database is locked.
     *
     * @param pattern lookup pattern string
     * @param lookupType type of lookup
     * @param maxPairCount maximum pair count in result
     * @return array of strings - result of lookup. Format is [symbol, description, symbol, description ...]
     * @throws RemoteException on any remote or backend error during method execution
     */
    String[] lookupLimited(String pattern, int lookupType, int maxPairCount) throws RemoteException;

    // == Option list management ==

    List<String> updateOptions(String root, Collection<Instrument> options,
        boolean allowedASPN) throws RemoteException, InstrumentNotFoundException, InstrumentUpdateException;

    /**
     * Unlike updateOptions, this does not declare InstrumentUpdateException; outcomes come back as
     * one InstrumentImportResult per import.
     */
    List<InstrumentImportResult> updateOptionsByRoot(String root, Collection<Instrument> options,
        boolean allowedASPN) throws RemoteException, InstrumentNotFoundException;

    int[] getExpirationDates() throws RemoteException;

    Collection<InstrumentOverride> getInstrumentOverrides(String identifier) throws RemoteException;

    void updateInstrumentOverrides(Collection<InstrumentOverride> overrides) throws RemoteException;

    /**
     * Retrieves all symbols marked as "optionable".
     * If symbol is marked "optionable", then it's options products are permitted to be traded on exchange.
     *
     * @return symbols of optionable instruments.
     */
    Collection<String> getOptionableSymbols() throws RemoteException;

    Map<String, String> getOptionsUnderlyings() throws RemoteException;

    // == Risk Based Margin internal management calls ==


    /**
     * Update RBMParameters
     */
    void updateRBMParameters(RBMParameters parameters) throws RemoteException, PMRuleUpdateException;

    /**
     * Adds the insertMissing flag to the single-argument update above.
     */
    void updateRBMParameters(RBMParameters parameters, boolean insertMissing) throws RemoteException, PMRuleUpdateException;

    /**
     * Diff-based variant; it declares the same PMRuleUpdateException as the full-parameter
     * updates.
     */
    void updateRBMParameters(RBMParametersDiff batch) throws RemoteException, PMRuleUpdateException;

    RBMParameters getRBMParameters() throws RemoteException;

    // == API for EOD process ==

    /**
     * Returns instrument set, that contains traded instruments.
     *
     * @throws java.rmi.RemoteException
     */
    Collection<Instrument> findTradedInstruments() throws RemoteException;

    /**
     * Declares no RemoteException, unlike findTradedInstruments above.
     */
    Collection<Instrument> findOpenInstruments();


    /**
     * Returns all open traded positions grouped by symbol
     */
    Map<String, Integer> getOpenPositionsCountBySymbol() throws RemoteException;

    /**
     * Sets one status for the given symbol; an unknown symbol raises InstrumentNotFoundException.
     */
    void updateInstrumentStatuses(String symbol, InstrumentStatus instrumentStatus)
        throws RemoteException, InstrumentNotFoundException;

    /**
     * Gets the map of symbols to industries.
     */
    Map<String, Integer> getSymbolIndustries() throws RemoteException;

    /**
     * keepCustomRefs is passed through unchanged; the by-product variant below takes the same
     * flag.
     */
    void updateScheduleForInstrumentsByUnderlying(Set<String> underlyings, int scheduleId, boolean keepCustomRefs)
        throws RemoteException;

    void updateScheduleForInstrumentsByProduct(Set<String> products, int scheduleId, boolean keepCustomRefs)
        throws RemoteException;

    /**
     * Updates schedule for a single instrument in instrument table
     *
     * @param instrumentId id of the Instrument.
     * @param scheduleId to be set for passed instrument.
     * @return true if at least one & in case of ID scheduled, these all records has been updated successfully,
     *     otherwise false
     */
    boolean updateScheduleForNgOmsInstrument(Long instrumentId, Long scheduleId) throws RemoteException;


    // == Instrument Schedule Associations ==


    Collection<ScheduleLookupResult> lookupUsedSchedulesByInstruments(Set<String> symbols, boolean underlying, boolean ignoreCase)
        throws RemoteException;

    /**
     * NgOms counterpart of lookupUsedSchedulesByInstruments with identical arguments.
     */
    Collection<ScheduleLookupResult> lookupNgOmsUsedSchedulesByInstruments(Set<String> symbols, boolean underlying, boolean ignoreCase)
        throws RemoteException;

    // == Cusip ==

    /**
     * Updates specified option call instruments CUSIP
     *
     * @param root instrument root.
     * @param options option call instruments CUSIP in map ((optKey, CUSIP)).
     */
    void updateOptionCusip(String root, Map<String, String> options) throws RemoteException;

    /**
     * Same signature and exceptions as getInstrument(String).
     */
    Instrument getInstrumentRecord(String symbol) throws RemoteException, InstrumentNotFoundException;

    /** @deprecated Use {@link #getInstrumentByCusip(String)} instead */
    @Deprecated
    Instrument getInstrumentRecordByCusip(String cusip) throws InstrumentNotFoundException;

    /*
        === futures spreads ===
     */
    /**
     * Inserts a set of spreads given as a map where key is main future symbol, and the value list is:
     * [0] - short term symbol
     * [1] - long term symbol
     * [2] - initial spread margin
     *
     * @param spreads list of spread qdsymbols with the base future specified for the list
     * @throws java.rmi.RemoteException
     */
    void insertFuturesSpreads(Map<String, List<String>> spreads) throws RemoteException;

    /*
        === REFERENCE SYMBOLS ===
     */

    /**
     * Updates reference symbol history for specified symbol
     *
     * @param symbol symbol for which history is updated
     * @param ref referenced symbol
     * @param time time from which new reference became current
     * @throws java.rmi.RemoteException
     */
    void updateRefSymbolRecord(String symbol, String ref, long time) throws RemoteException;

    /**
     * @param underlying underlying for which referenced symbols history should be returned
     * @param from begin time
     * @param to end time
     * @return reference history for specified period. If underlying history was not available at {@code from} time,
     *     returned history will start from some less time, so that the moment in time {@code from} could be referenced to
     *     some symbol.
     * @throws java.rmi.RemoteException
     */
    SortedMap<Long, String> getHistoryForSymbol(String underlying, long from, long to) throws RemoteException;

    /**
     * Deletes specified record from reference symbol history
     *
     * @param underlying underlying from which record should be deleted
     * @param time time from which record should be deleted from history
     * @throws java.rmi.RemoteException
     */
    void deleteRefSymbolRecord(String underlying, long time) throws RemoteException;

    /**
     * Declares no RemoteException and returns nothing, unlike the BySsid and ByCusip industry
     * updates.
     */
    void updateInstrumentsIndustries(Map<String, Integer> symbolToIndustryMap);

    /**
     * This method should be used with care. It might return huge collection, consuming a lot of server resources.
     *
     * @return List of ssids for instruments that are technical and do not trade.
     */
    Set<Integer> getNonTradingSsidsWithIndustry();

    /**
     * Get forex information by {@code fields}
     *
     * @param fields set of forex fields
     * @return The set of {@code Map}s, where each map element corresponds to ForexInstrumentField name
     */
    Set<Map<ForexInstrumentFields, String>> getForexInformation(Set<ForexInstrumentFields> fields)
        throws RemoteException;

    /*
        For syncing fundamentals data from master only.
     */
    void storeFundamentalsData(Collection<FundamentalsData> fundamentalsData) throws RemoteException;

    void storeSymbolFundamentalsData(Collection<FundamentalsData> fundamentalsData) throws RemoteException;

    /**
     * Overload that records changedBy; the forms without it take only the data.
     */
    void storeFundamentalsData(Collection<FundamentalsData> fundamentalsData, String changedBy) throws RemoteException;

    void storeSymbolFundamentalsData(Collection<FundamentalsData> fundamentalsData, String changedBy)
        throws RemoteException;

    /**
     * fields selects which fundamentals are returned for the symbol.
     */
    Collection<FundamentalsData> getFundamentalHistoricalData(String symbol, Collection<String> fields)
        throws RemoteException;

    /**
     * Takes symbols as a single String; the result is never null.
     */
    @NotNull
    Collection<FundamentalsData> getFundamentalCurrentInfo(String symbols) throws RemoteException;

    /**
     * Retrieves futures liquidation specifications map.
     *
     * @return map of futures liquidation specifications.
     */
    Map<String, Integer> getFuturesLiquidationMap() throws RemoteException;

    /**
     * Each instrument maps to its hold flag.
     */
    Map<Instrument, Boolean> getInstrumentListWithHoldFlag(String symbol) throws RemoteException,
        InstrumentNotFoundException;

    /**
     * Lookup by SSID; the SUQS, SUS and CUSIP variants below share this return type and
     * exceptions.
     */
    InstrumentMapWithOrigSearch getInstrumentListBySsid(String ssid) throws RemoteException, InstrumentNotFoundException;

    InstrumentMapWithOrigSearch getInstrumentListBySuqs(String suqs)
        throws RemoteException, InstrumentNotFoundException;

    InstrumentMapWithOrigSearch getInstrumentListBySus(String sus) throws RemoteException, InstrumentNotFoundException;

    InstrumentMapWithOrigSearch getInstrumentListByCusip(String cusip)
        throws RemoteException, InstrumentNotFoundException;

    /* ************************************ Fred ***************************************** */

    void storeFredCategories(Collection<MutableFredCategory> fredCategories) throws RemoteException;

    Set<MutableFredCategory> retrieveSubCategories(int categoryId) throws RemoteException;

    List<FredInstrument> retriveFredInstruments() throws RemoteException;

    /**
     * Takes no arguments; clears FRED categories without regard to any category id.
     */
    void clearFredCategories() throws RemoteException;

    /* ************************************ Expected Price Range ***************************************** */

    Collection<ExpectedPriceRange> findExpectedPriceRangesByInstrumentIds(Collection<Integer> instrumentIds)
        throws RemoteException;

    Collection<ExpectedPriceRange> findAllExpectedPriceRanges() throws RemoteException;

    /**
     * Retrieves firmwide expected price ranges and it's version.
     *
     * @return number instruments with their ranges at given moment of time.
     */
    ExpectedPriceRanges findAllExpectedPriceRangesWithVersion() throws RemoteException;

    /**
     * The result may be null; callers must handle it.
     */
    @Nullable
    ExpectedPriceRange findExpectedPriceRange(int instrumentId) throws RemoteException;

    /**
     * Update expected price range.
     *
     * @param expectedPriceRanges ranges for update.
     * @return updated ranges.
     * @throws RemoteException on a remote call exception.
     */
    Collection<ExpectedPriceRange> updateExpectedPriceRanges(Collection<ExpectedPriceRange> expectedPriceRanges)
        throws RemoteException;

    /**
     * Delete expected price ranges by instrument id.
     *
     * @param instrumentIds ids of instruments for deletion.
     * @throws RemoteException on a remote call exception.
     */
    void deleteExpectedPriceRanges(Collection<Integer> instrumentIds) throws RemoteException;

    /**
     * The List<Integer> returned here fits haltExpiredInstruments directly; the future-options
     * variant below returns the same type.
     */
    List<Integer> getExpiredFutures(Set<String> liveTradedProducts) throws RemoteException;

    List<Integer> getExpiredFutureOptions(Set<String> liveTradedProducts) throws RemoteException;

    /**
     * The Set<String> returned here fits postCacheEvent directly.
     */
    Set<String> haltExpiredInstruments(List<Integer> instrumentIds) throws RemoteException;

    void postCacheEvent(Set<String> expiredIds) throws RemoteException;

    /**
     * Cleans the symbols cache for one instrument type only.
     */
    void forceSymbolsCacheClean(InstrumentType instrumentType) throws RemoteException;

    /**
     * Declares no RemoteException; the result is never null.
     */
    @NotNull
    Collection<String> getAmSettledInstrumentRoots();

    /**
     * Do not use it for new functionality.
     *
     * @param ssidToIndustry A map from ssids to industries.
     * @return A map of ssids that were not imported, the key is an ssid the value is the imported industry.
     */
    Map<Integer, Integer> updateInstrumentsIndustriesBySsid(Map<Integer, Integer> ssidToIndustry);

    /**
     * Do not use it for new functionality.
     *
     * @return The set of symbols that correspond to provided ssids.
     */
    Set<String> getSymbols(List<Integer> ssid);

    // Migration stuff
    Map<Long, String> getNgOmsIdToSymbolMap(Collection<String> symbols) throws RemoteException;

    /**
     * Overload keyed by instrument ids instead of symbols; both return an id-to-symbol map.
     */
    Map<Long, String> getNgOmsIdToSymbolMap(Set<Long> instrumentIds) throws RemoteException;

    /**
     * Declares no RemoteException; the CUSIP-keyed counterpart of
     * updateInstrumentsIndustriesBySsid.
     */
    Map<String, Integer> updateInstrumentsIndustriesByCusip(Map<String, Integer> cusipToIndustry);

    Set<String> getSymbolsByCusip(List<String> cusip);

    /**
     * Declares no RemoteException; the result is keyed by String.
     */
    Map<String, String> getSsidsBySymbol(Collection<String> symbols);
}
