/*
 * Declares the main remote configuration contract and extends ServerInfoService. It covers
 * financing profiles, global and instrument parameters, fees, margin profiles, schedules, timing,
 * quarantine rules, borrow lists, marginable and free-ETF symbols, futures fees, and NgOms lookups
 * and run tasks. Many operations have a plain and an NgOms variant, each declaring its own checked
 * exceptions. Updates to borrow, marginable-symbol and free-ETF data are separate from the publish
 * calls for that data. Every method declares java.rmi.RemoteException except
 * getNgOmsFreeEtfSymbols.
 */
package com.fenvetro.tos.access;

import com.fenvetro.margining.MarginingParameters;
import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.ApplicationException;
import com.fenvetro.tos.api.FinancingProfileException;
import com.fenvetro.tos.api.FuturesFeeUniquenessException;
import com.fenvetro.tos.api.InstrumentUpdateException;
import com.fenvetro.tos.api.MarginProfileNotFoundException;
import com.fenvetro.tos.api.MarginProfileRemoveException;
import com.fenvetro.tos.api.MarginProfileUniquenessException;
import com.fenvetro.tos.api.NgOmsMarginProfileException;
import com.fenvetro.tos.api.ProductNotFoundException;
import com.fenvetro.tos.api.ScheduleNotFoundException;
import com.fenvetro.tos.api.ScheduleRemoveException;
import com.fenvetro.tos.api.ScheduleUniquenessException;
import com.fenvetro.tos.api.SpecialRuleUniquenessException;
import com.fenvetro.tos.api.TimingConfigurationUpdateException;
import com.fenvetro.tos.api.VolatilityConfigException;
import com.fenvetro.tos.data.FeeData;
import com.fenvetro.tos.data.FuturesFeeData;
import com.fenvetro.tos.data.FuturesFeeDataRequest;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentParameters;
import com.fenvetro.tos.data.InterestParameters;
import com.fenvetro.tos.data.NgOmsExchangeData;
import com.fenvetro.tos.data.NgOmsMarkAndVolatilityParameters;
import com.fenvetro.tos.data.RunTaskEntity;
import com.fenvetro.tos.data.borrow.BorrowInfoDiff;
import com.fenvetro.tos.data.borrow.BorrowListDelta;
import com.fenvetro.tos.data.cfg.BorrowConfiguration;
import com.fenvetro.tos.data.cfg.ConfigurationVersion;
import com.fenvetro.tos.data.cfg.FreeEtfSymbolsConfiguration;
import com.fenvetro.tos.data.cfg.MarginProfileConfiguration;
import com.fenvetro.tos.data.cfg.MarginableSymbolsConfiguration;
import com.fenvetro.tos.data.cfg.TimingConfiguration;
import com.fenvetro.tos.data.cfg.TimingConfigurationCategory;
import com.fenvetro.tos.data.etf.FreeEtfCusip;
import com.fenvetro.tos.data.etf.FreeEtfSymbol;
import com.fenvetro.tos.data.etf.FreeEtfSymbolsList;
import com.fenvetro.tos.data.features.GridFeatures;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfileFilter;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfileFilter;
import com.fenvetro.tos.data.mrp.MarginProfileParameters;
import com.fenvetro.tos.data.mrp.MarginableSymbolsDelta;
import com.fenvetro.tos.data.params.ClientInitialParameters;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.data.schedule.ScheduleFilter;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.monitoring.PingStatistics;
import com.fenvetro.tos.quarantine.QuarantineRule;
import com.fenvetro.tos.quarantine.QuarantineRuleVariablesDiff;
import com.fenvetro.tos.serverinfo.ServerInfoService;
import com.fenvetro.util.IntHashMap;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

@RMIServiceInterface
public interface ConfigurationManagementService extends ServerInfoService {

    /**
     * Declares java.text.ParseException as well as RemoteException, so callers must catch or pass
     * on both.
     */
    long getFinancingCutOffTime() throws ParseException, RemoteException;

    String getFinancingSnapshotTimePattern() throws RemoteException;

    String getMarketQuotesSnapshotTimePattern() throws RemoteException;

    String getAccountSnapshotTimePattern() throws RemoteException;

    /**
     * When called through RMI, arguments and results are copied by serialization, so the caller's
     * profile is not changed in place; use the returned profile instead.
     */
    FinancingProfile createFinancingProfile(FinancingProfile profile) throws RemoteException;

    IntHashMap<FinancingProfile> getAllFinancingProfiles() throws RemoteException;

    /**
     * Takes a Set of ids, so duplicates collapse before the call; deleteFinancingProfiles takes a
     * Collection instead.
     */
    Collection<FinancingProfile> getFinancingProfiles(Set<Integer> ids) throws RemoteException;

    Collection<FinancingProfile> lookupFinancingProfiles(FinancingProfileFilter filter) throws RemoteException;

    FinancingProfile getDefaultFinancingProfile(ClearingFirm clearingFirm) throws RemoteException;

    FinancingProfile getFinancingProfile(int id) throws RemoteException;

    /**
     * Update and delete declare the checked FinancingProfileException, which callers handle apart
     * from transport errors.
     */
    FinancingProfile updateFinancingProfile(FinancingProfile profile)
        throws FinancingProfileException, RemoteException;

    void deleteFinancingProfiles(Collection<Integer> ids)
        throws FinancingProfileException, RemoteException;

    /**
     * Of the NgOms financing calls, all but the lookup declare FinancingProfileException. There is
     * no NgOms counterpart for get-all, get-by-id or the default profile.
     */
    FinancingProfile createNgOmsFinancingProfile(FinancingProfile profile)
        throws FinancingProfileException, RemoteException;

    Collection<FinancingProfile> lookupNgOmsFinancingProfiles(FinancingProfileFilter filter)
        throws RemoteException;

    FinancingProfile updateNgOmsFinancingProfile(FinancingProfile profile)
        throws FinancingProfileException, RemoteException;

    void deleteNgOmsFinancingProfiles(Collection<Integer> ids)
        throws FinancingProfileException, RemoteException;

    GlobalParameters getGlobalParameters() throws RemoteException;

    ClientInitialParameters getClientInitialParameters() throws RemoteException;

    NgOmsMarkAndVolatilityParameters getNgOmsVolatilityParameters() throws RemoteException;

    void updateGlobalParameters(GlobalParameters parameters) throws RemoteException;

    /**
     * Declares VolatilityConfigException as a separate checked failure alongside RemoteException.
     */
    void updateNgOmsVolatilityParameters(NgOmsMarkAndVolatilityParameters parameters)
        throws RemoteException, VolatilityConfigException;

    List<FeeData> getFeeSchedule() throws RemoteException;

    void update(FeeData feeData) throws RemoteException;

    /**
     * The two addFee overloads differ only in the trailing Instrument, and both return a FeeData.
     */
    FeeData addFee(String subAcctId, String feeId, double rebate, double markup)
        throws RemoteException;

    FeeData addFee(String subAcctId, String feeId, double rebate, double markup,
        Instrument instrument) throws RemoteException;

    Map<String, InstrumentParameters> getInstrumentParametersMap()
            throws RemoteException;

    void updateParameters(Collection<InstrumentParameters> parameters)
            throws RemoteException;

    void deleteInstrumentParameters(Collection<InstrumentParameters> instrumentParameters)
            throws RemoteException;

    void checkDB() throws RemoteException;

    long getServerTime(@Nullable PingStatistics pingStatistics) throws RemoteException;

    String getClientCacheCoordinate() throws RemoteException;

    void reportConnectionStatistics(long bytesIn, long bytesOut) throws RemoteException;

    /**
     * Declares MarginProfileNotFoundException, so a failed lookup can come back as a checked
     * exception rather than as a null result.
     */
    MarginProfile getMarginProfile(int id) throws MarginProfileNotFoundException, RemoteException;

    FuturesMarginProfile getFuturesMarginProfile(int id) throws MarginProfileNotFoundException, RemoteException;

    /**
     * The declared uniqueness exceptions let a clash in the profile or its special rules reach the
     * caller as a typed checked error.
     */
    MarginProfile createOrUpdateMarginProfile(MarginProfile profile)
        throws RemoteException, MarginProfileUniquenessException, SpecialRuleUniquenessException;

    MarginProfile createOrUpdateNgomsMarginProfile(MarginProfile profile)
        throws RemoteException, MarginProfileUniquenessException, SpecialRuleUniquenessException,
            NgOmsMarginProfileException;

    /**
     * Declares the broad ApplicationException instead of the specific uniqueness exceptions its
     * siblings list, so callers handle it generically.
     */
    FuturesMarginProfile createOrUpdateFuturesMarginProfile(FuturesMarginProfile profile)
        throws RemoteException, ApplicationException;

    FuturesMarginProfile createOrUpdateNgOmsFuturesMarginProfile(FuturesMarginProfile profile)
        throws RemoteException, MarginProfileUniquenessException, NgOmsMarginProfileException;

    /**
     * Margin profile deletes take the whole profile, not an id; only
     * deleteNgOmsFuturesMarginProfile returns a value, a boolean.
     */
    void deleteMarginProfile(MarginProfile profile)
        throws RemoteException, MarginProfileRemoveException;

    void deleteNgomsMarginProfile(MarginProfile profile)
        throws RemoteException, NgOmsMarginProfileException;

    void deleteFuturesMarginProfile(FuturesMarginProfile profile)
        throws RemoteException, MarginProfileRemoveException;

    boolean deleteNgOmsFuturesMarginProfile(FuturesMarginProfile profile)
        throws RemoteException, MarginProfileRemoveException, NgOmsMarginProfileException;

    List<MarginProfile> findMarginProfiles(MarginProfileFilter filter) throws RemoteException;

    List<MarginProfile> findNgOmsMarginProfiles(MarginProfileFilter filter)
        throws RemoteException, NgOmsMarginProfileException;

    List<FuturesMarginProfile> findNgOmsFuturesMarginProfiles(MarginProfileFilter filter)
        throws RemoteException, NgOmsMarginProfileException;

    /**
     * findFuturesMarginProfiles and its admin variant declare NgOmsMarginProfileException although
     * their names lack NgOms, so callers must handle it.
     */
    List<FuturesMarginProfile> findFuturesMarginProfiles(MarginProfileFilter filter)
        throws RemoteException, NgOmsMarginProfileException;

    List<FuturesMarginProfile> findFuturesMarginProfilesForAdmin(MarginProfileFilter filter)
        throws RemoteException, NgOmsMarginProfileException;

    MarginProfileConfiguration getMarginProfileConfiguration() throws RemoteException;

    MarginProfileParameters getDefaultMarginProfileParameters(ClearingFirm clearingFirm) throws RemoteException;

    FuturesMarginProfile getDefaultFuturesMarginProfile(ClearingFirm clearingFirm) throws RemoteException;

    FuturesMarginProfile getGlobalFuturesMarginProfile() throws RemoteException;

    MarginProfile getDefaultForexMarginProfile() throws RemoteException;

    /**
     * Schedules follow the margin profile pattern of get by id, createOrUpdate, delete and find by
     * filter. Here createOrUpdate declares not-found as well as uniqueness.
     */
    Schedule getSchedule(int id) throws ScheduleNotFoundException, RemoteException;

    Schedule createOrUpdateSchedule(Schedule schedule)
        throws ScheduleUniquenessException, ScheduleNotFoundException, RemoteException;

    /**
     * Unlike the profile deletes, this takes an int id and declares both not-found and remove
     * exceptions.
     */
    void deleteSchedule(int id) throws RemoteException, ScheduleNotFoundException, ScheduleRemoveException;

    List<Schedule> findSchedules(ScheduleFilter filter) throws RemoteException;

    /**
     * Timing is fetched per category. updateGlobalTimingConfiguration takes no argument and
     * returns a TimingConfiguration, as updateMarginProfileConfiguration does for margin profiles.
     */
    TimingConfiguration getTimingConfiguration(TimingConfigurationCategory timingCategory) throws RemoteException;

    TimingConfiguration updateTimingConfiguration(TimingConfiguration timing)
        throws RemoteException, TimingConfigurationUpdateException;

    TimingConfiguration updateGlobalTimingConfiguration() throws RemoteException;

    MarginProfileConfiguration updateMarginProfileConfiguration() throws RemoteException;

    /**
     * Rules are saved as a whole list, while variables are saved as a diff, so the two quarantine
     * stores take different update shapes; both loaders take the persistentOnly flag.
     */
    void saveQuarantineRules(List<QuarantineRule> rules) throws RemoteException;

    List<QuarantineRule> loadQuarantineRules(boolean persistentOnly) throws RemoteException;

    void saveQuarantineRuleVariables(QuarantineRuleVariablesDiff diff) throws RemoteException;

    Map<String, String> loadQuarantineRuleVariables(boolean persistentOnly) throws RemoteException;

    /**
     * These loaders take an account id, not the profile id that getMarginProfile takes, and share
     * its not-found exception.
     */
    MarginProfile loadMarginProfile(int accountId) throws RemoteException, MarginProfileNotFoundException;

    FuturesMarginProfile loadFuturesMarginProfile(int accountId) throws RemoteException, MarginProfileNotFoundException;

    /**
     * Matches the borrow signatures of BorrowConfigurationManagementService, so one class can
     * implement both. Here publishNgOmsBorrowConfiguration also declares RemoteException, and
     * there is no getNgOmsBorrowConfiguration.
     */
    BorrowConfiguration getBorrowConfiguration() throws RemoteException;

    BorrowConfiguration getBorrowConfigurationByVersion(ConfigurationVersion version) throws RemoteException;

    void updateBorrowConfiguration(ClearingFirm cf, Collection<BorrowInfoDiff> borrowInfoDiffs) throws RemoteException;

    void updateBorrowConfiguration(BorrowListDelta borrowInfoDiffs) throws RemoteException;

    void publishBorrowConfiguration() throws RemoteException;

    void publishNgOmsBorrowConfiguration() throws RemoteException;

    /**
     * Returns a boxed Boolean, while isStockLoanReviewServiceOn returns a primitive, so only this
     * getter can hand null to the caller.
     */
    Boolean isStockLoanMessagesOn(ClearingFirm clearingFirm) throws RemoteException;

    boolean isStockLoanReviewServiceOn(ClearingFirm clearingFirm) throws RemoteException;

    void setStockLoanMessagesOn(ClearingFirm clearingFirm, Boolean disable) throws RemoteException;

    Boolean isClientMuxOn() throws RemoteException;

    void approveFinancingRate() throws RemoteException;

    void setClientMuxOn(Boolean disable, String reason) throws RemoteException;

    MarginableSymbolsConfiguration getMarginableSymbolsConfiguration() throws RemoteException;

    /**
     * Marginable symbols change by delta and are published by the separate call below.
     */
    void updateMarginableSymbolsForFirm(MarginableSymbolsDelta marginableSymbols) throws RemoteException;

    void publishMarginableSymbolsConfiguration() throws RemoteException;

    FreeEtfSymbolsConfiguration getFreeEtfSymbolsConfiguration() throws RemoteException;

    /**
     * The only method here without a declared RemoteException; the RuntimeException it lists is
     * unchecked, so callers get no compile-time prompt to handle failures.
     */
    FreeEtfSymbolsList getNgOmsFreeEtfSymbols() throws RuntimeException;

    /**
     * ETF removals take symbol strings, while upserts take FreeEtfSymbol objects; the NgOms
     * variants add InstrumentUpdateException.
     */
    void deleteEtfForFirm(ClearingFirm clearingFirm, Collection<String> etfSymbols) throws RemoteException;

    void deleteNgOmsEtfForFirm(ClearingFirm clearingFirm, Collection<String> etfSymbols)
        throws RemoteException, InstrumentUpdateException;

    void upsertEtfForFirm(ClearingFirm clearingFirm, Collection<FreeEtfSymbol> freeEtfSymbols)
        throws RemoteException;

    void upsertNgOmsEtfForFirm(ClearingFirm clearingFirm, Collection<FreeEtfSymbol> freeEtfSymbols)
        throws RemoteException, InstrumentUpdateException;

    /**
     * Besides per-symbol upsert and delete, a firm's symbols can be updated from a
     * FreeEtfSymbolsList or from a Set of FreeEtfCusip values.
     */
    void updateFreeEtfSymbolsForFirm(ClearingFirm clearingFirm, FreeEtfSymbolsList freeEtfSymbols)
        throws RemoteException;

    void updateFreeEtfSymbolsFromCusipForFirm(ClearingFirm clearingFirm, Set<FreeEtfCusip> etfCusips)
        throws RemoteException;

    void publishFreeEtfSymbolsConfiguration() throws RemoteException;

    List<FuturesFeeData> getFuturesFees() throws RemoteException;

    /**
     * Only the plain futures fee change declares FuturesFeeUniquenessException; the NgOms change
     * declares just ProductNotFoundException.
     */
    void changeFuturesFees(FuturesFeeDataRequest futuresFeesRequest)
        throws RemoteException, ProductNotFoundException, FuturesFeeUniquenessException;

    List<FuturesFeeData> getNgOmsFuturesFees() throws RemoteException;

    void changeNgOmsFuturesFees(FuturesFeeDataRequest futuresFeesRequest)
        throws RemoteException, ProductNotFoundException;

    List<String> getNgOmsRoutingGroups() throws RemoteException;

    List<String> getNgOmsDestinations() throws RemoteException;

    List<String> getNgOmsExecutionBrokers() throws RemoteException;

    List<NgOmsExchangeData> getNgOmsExchanges() throws RemoteException;

    /**
     * Run tasks are addressed by name. Create and start return a boxed Long, which can be null,
     * and getNgOmsRunTask returns the entity.
     */
    Long createNgOmsRunTask(String runTaskName) throws RemoteException;

    Long startNgOmsRunTask(String runTaskName) throws RemoteException;

    RunTaskEntity getNgOmsRunTask(String runTaskName) throws RemoteException;

    /**
     * Overload resolution picks by argument type, so passing an InterestParameters or a
     * MarginingParameters reaches one of these deprecated overloads, not the
     * Collection<InstrumentParameters> one.
     */
    @Deprecated
    void updateParameters(InterestParameters parameters) throws RemoteException;

    @Deprecated
    void updateParameters(MarginingParameters parameters) throws RemoteException;

    GridFeatures getEnabledGridFeatures() throws RemoteException;

    List<MarginProfile> getForexMarginProfiles(MarginProfileFilter filter) throws RemoteException;

    List<MarginProfile> getNgOmsForexMarginProfiles(MarginProfileFilter filter)
        throws RemoteException, NgOmsMarginProfileException;

    /**
     * The two forex updates declare different checked exceptions: the first declares special-rule
     * and NgOms failures, the second margin profile uniqueness.
     */
    MarginProfile updateForexMarginProfileTdaml(MarginProfile profile)
        throws SpecialRuleUniquenessException, NgOmsMarginProfileException, RemoteException;

    MarginProfile updateForexMarginProfileTosml(MarginProfile profile)
        throws MarginProfileUniquenessException, RemoteException;

    void updatePlatformDc(PlatformDcType newDc) throws RemoteException;
}
