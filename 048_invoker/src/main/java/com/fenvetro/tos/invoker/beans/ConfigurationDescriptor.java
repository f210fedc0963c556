/*
 * Builds one shared descriptor for ConfigurationManagementService and records on it the method
 * name and parameter classes of each operation, with one public constant per operation. All of
 * this runs during class initialization. INSTANCE is created first, then each BeanMethod field
 * calls INSTANCE.addMethod in textual order, so the registration order follows the declaration
 * order. The constants are public static final, so other code can name an operation through them
 * instead of repeating its string. The operations form groups such as global parameters, fees,
 * quarantine rules, margin profiles, schedules, borrow and ETF lists, financing profiles and NgOms
 * settings, and many come as plain and NgOms pairs.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.access.ConfigurationManagementService;
import com.fenvetro.tos.data.FeeData;
import com.fenvetro.tos.data.FuturesFeeDataRequest;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.NgOmsMarkAndVolatilityParameters;
import com.fenvetro.tos.data.borrow.BorrowListDelta;
import com.fenvetro.tos.data.cfg.ConfigurationVersion;
import com.fenvetro.tos.data.cfg.TimingConfiguration;
import com.fenvetro.tos.data.cfg.TimingConfigurationCategory;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfileFilter;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfileFilter;
import com.fenvetro.tos.data.mrp.MarginableSymbolsDelta;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.data.schedule.ScheduleFilter;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.monitoring.PingStatistics;
import com.fenvetro.tos.quarantine.QuarantineRuleVariablesDiff;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Declares no instance fields of its own; everything it sets up goes through the inherited
 * addMethod.
 */
public class ConfigurationDescriptor extends BeanDescriptor {

    /**
     * Private, so INSTANCE is the only object of this class. The base class gets a numeric
     * argument, the interface's fully qualified name as a string, and its Class object. The string
     * repeats the class name, so moving or renaming the interface means changing both to keep them
     * matching.
     */
    private ConfigurationDescriptor() {
        super(5, "com.fenvetro.tos.access.ConfigurationManagementService", ConfigurationManagementService.class);
    }

    /**
     * Must stay above the BeanMethod fields, because static fields initialize in textual order and
     * each of those fields calls addMethod on this object.
     */
    public static final ConfigurationDescriptor INSTANCE = new ConfigurationDescriptor();

    /**
     * An operation without arguments is registered with just its name and no parameter classes.
     */
    public static final BeanMethod GET_GLOBAL_PARAMETERS = INSTANCE.addMethod("getGlobalParameters");

    public static final BeanMethod GET_CLIENT_INITIAL_PARAMETERS = INSTANCE.addMethod("getClientInitialParameters");

    /**
     * The argument types follow the name, one class per argument, in order.
     */
    public static final BeanMethod UPDATE_GLOBAL_PARAMETERS = INSTANCE.addMethod(
        "updateGlobalParameters",
        GlobalParameters.class);

    public static final BeanMethod GET_FEE_SCHEDULE = INSTANCE.addMethod("getFeeSchedule");

    public static final BeanMethod UPDATE = INSTANCE.addMethod(
        "update",
        FeeData.class);

    /**
     * Five arguments: two String, two primitive double and an Instrument. double.class is the
     * class of the primitive type and is distinct from Double.class, so the choice between
     * primitive and wrapper is part of what is recorded.
     */
    public static final BeanMethod ADD_FEE = INSTANCE.addMethod(
        "addFee",
        String.class,
        String.class,
        double.class,
        double.class,
        Instrument.class);

    public static final BeanMethod GET_INSTRUMENT_PARAMS_MAP = INSTANCE.addMethod("getInstrumentParametersMap");

    /**
     * The constant's name and the registered string differ here. The string updateParameters is
     * what gets recorded, so search for that string, not the constant, when tracing this
     * operation.
     */
    public static final BeanMethod UPDATE_INSTRUMENT_PARAMS = INSTANCE.addMethod(
        "updateParameters",
        Collection.class);

    public static final BeanMethod DELETE_INSTRUMENT_PARAMS = INSTANCE.addMethod(
        "deleteInstrumentParameters",
        Collection.class);

    /**
     * List.class, like Collection.class and Set.class elsewhere, carries no element type, because
     * class literals are raw; no element type is recorded here.
     */
    public static final BeanMethod SAVE_QUARANTINE_RULES = INSTANCE.addMethod(
        "saveQuarantineRules",
        List.class);

    /**
     * Both quarantine load operations take a primitive boolean, unlike the Boolean wrapper used by
     * the stock-loan and client-mux setters further down.
     */
    public static final BeanMethod LOAD_QUARANTINE_RULES = INSTANCE.addMethod(
        "loadQuarantineRules",
        boolean.class);

    public static final BeanMethod SAVE_QUARANTINE_RULE_VARIABLES = INSTANCE.addMethod(
        "saveQuarantineRuleVariables",
        QuarantineRuleVariablesDiff.class);

    public static final BeanMethod LOAD_QUARANTINE_RULE_VARIABLES = INSTANCE.addMethod(
        "loadQuarantineRuleVariables",
        boolean.class);

    public static final BeanMethod GET_SERVER_INFO = INSTANCE.addMethod("getServerInfo");

    public static final BeanMethod GET_SERVER_TIME = INSTANCE.addMethod(
        "getServerTime",
        PingStatistics.class);

    /**
     * Two primitive long arguments; only their types and order are recorded, not their names.
     */
    public static final BeanMethod REPORT_CONNECTION_STATISTICS = INSTANCE.addMethod(
        "reportConnectionStatistics",
        long.class,
        long.class
    );

    public static final BeanMethod FIND_MARGIN_PROFILES = INSTANCE.addMethod(
        "findMarginProfiles",
        MarginProfileFilter.class);

    /**
     * Margin-profile searches come in plain, NgOms and NgOms futures forms. Each takes a
     * MarginProfileFilter as its only argument, but each registers as a separate operation.
     */
    public static final BeanMethod FIND_NGOMS_MARGIN_PROFILES = INSTANCE.addMethod(
            "findNgOmsMarginProfiles",
            MarginProfileFilter.class);

    public static final BeanMethod FIND_NGOMS_FUTURES_MARGIN_PROFILES = INSTANCE.addMethod(
            "findNgOmsFuturesMarginProfiles",
            MarginProfileFilter.class);

    public static final BeanMethod GET_MARGIN_PROFILE_CONFIGURATION = INSTANCE.addMethod(
            "getMarginProfileConfiguration"
    );

    public static final BeanMethod CREATE_OR_UPDATE_MARGIN_PROFILE = INSTANCE.addMethod(
        "createOrUpdateMarginProfile",
        MarginProfile.class);

    /**
     * The registered string spells Ngoms with a lower-case o, while most other entries use NgOms.
     * Method names are case-sensitive, so the string must be kept exactly as written.
     */
    public static final BeanMethod CREATE_OR_UPDATE_NGOMS_MARGIN_PROFILE = INSTANCE.addMethod(
            "createOrUpdateNgomsMarginProfile",
            MarginProfile.class);

    public static final BeanMethod DELETE_MARGIN_PROFILE = INSTANCE.addMethod(
            "deleteMarginProfile",
            MarginProfile.class);

    public static final BeanMethod DELETE_NGOMS_MARGIN_PROFILE = INSTANCE.addMethod(
        "deleteNgomsMarginProfile",
        MarginProfile.class);

    /**
     * Schedule lookup and deletion take a primitive int, create-or-update takes a whole Schedule,
     * and search takes a ScheduleFilter.
     */
    public static final BeanMethod GET_SCHEDULE = INSTANCE.addMethod("getSchedule",
        int.class);

    public static final BeanMethod CREATE_OR_UPDATE_SCHEDULE = INSTANCE.addMethod("createOrUpdateSchedule",
        Schedule.class);

    public static final BeanMethod DELETE_SCHEDULE = INSTANCE.addMethod("deleteSchedule",
        int.class);

    public static final BeanMethod FIND_SCHEDULES = INSTANCE.addMethod("findSchedules",
            ScheduleFilter.class);

    /**
     * Timing configuration is read per TimingConfigurationCategory and written back as a
     * TimingConfiguration.
     */
    public static final BeanMethod GET_TIMING_CONFIGURATION = INSTANCE.addMethod("getTimingConfiguration",
        TimingConfigurationCategory.class);

    public static final BeanMethod UPDATE_TIMING_CONFIGURATION = INSTANCE.addMethod("updateTimingConfiguration",
        TimingConfiguration.class);

    public static final BeanMethod GET_DEFAULT_MARGIN_PROFILE_PARAMETERS = INSTANCE.addMethod("getDefaultMarginProfileParameters",
            ClearingFirm.class);

    public static final BeanMethod GET_FUTURES_FEES = INSTANCE.addMethod("getFuturesFees");

    public static final BeanMethod CHANGE_FUTURES_FEES = INSTANCE.addMethod("changeFuturesFees",
            FuturesFeeDataRequest.class);

    /**
     * The NgOms fee pair mirrors GET_FUTURES_FEES and CHANGE_FUTURES_FEES, and its change call
     * takes the same FuturesFeeDataRequest.
     */
    public static final BeanMethod NGOMS_GET_FUTURES_FEES = INSTANCE.addMethod("getNgOmsFuturesFees");

    public static final BeanMethod NGOMS_CHANGE_FUTURES_FEES = INSTANCE.addMethod("changeNgOmsFuturesFees",
            FuturesFeeDataRequest.class);

    public static final BeanMethod GET_BORROW_CONFIGURATION = INSTANCE.addMethod("getBorrowConfiguration");

    /**
     * Borrow configuration can also be requested for a given ConfigurationVersion. Updates arrive
     * as a BorrowListDelta, and marginable-symbol updates arrive likewise as a
     * MarginableSymbolsDelta.
     */
    public static final BeanMethod GET_BORROW_CONFIGURATION_BY_VERSION = INSTANCE.addMethod("getBorrowConfigurationByVersion",
            ConfigurationVersion.class);

    public static final BeanMethod UPDATE_BORROW_CONFIGURATION = INSTANCE.addMethod("updateBorrowConfiguration",
            BorrowListDelta.class);

    public static final BeanMethod GET_MARGINABLE_SYMBOLS_CONFIGURATION = INSTANCE.addMethod("getMarginableSymbolsConfiguration");

    public static final BeanMethod UPDATE_MARGINABLE_SYMBOLS_FOR_FIRM = INSTANCE.addMethod("updateMarginableSymbolsForFirm",
            MarginableSymbolsDelta.class);


    /**
     * Registered as findFuturesMarginProfilesForAdmin, a longer name than the constant carries.
     */
    public static final BeanMethod FIND_FUTURES_MARGIN_PROFILES =  INSTANCE.addMethod("findFuturesMarginProfilesForAdmin",
            MarginProfileFilter.class);

    /**
     * Futures profile changes take a FuturesMarginProfile rather than a MarginProfile.
     */
    public static final BeanMethod CREATE_OR_UPDATE_FUTURES_MARGIN_PROFILE =  INSTANCE.addMethod("createOrUpdateFuturesMarginProfile",
        FuturesMarginProfile.class);
    public static final BeanMethod CREATE_OR_UPDATE_NGOMS_FUTURES_MARGIN_PROFILE =  INSTANCE.addMethod("createOrUpdateNgOmsFuturesMarginProfile",
        FuturesMarginProfile.class);

    public static final BeanMethod DELETE_FUTURES_MARGIN_PROFILE =  INSTANCE.addMethod("deleteFuturesMarginProfile",
        FuturesMarginProfile.class);
    public static final BeanMethod DELETE_NGOMS_FUTURES_MARGIN_PROFILE =  INSTANCE.addMethod("deleteNgOmsFuturesMarginProfile",
        FuturesMarginProfile.class);

    public static final BeanMethod GET_DEFAULT_FUTURES_MARGIN_PROFILE =  INSTANCE.addMethod("getDefaultFuturesMarginProfile",
        ClearingFirm.class);

    public static final BeanMethod GET_GLOBAL_FUTURES_MARGIN_PROFILE =  INSTANCE.addMethod("getGlobalFuturesMarginProfile");

    public static final BeanMethod GET_DEFAULT_FOREX_MARGIN_PROFILE =  INSTANCE.addMethod("getDefaultForexMarginProfile");

    public static final BeanMethod GET_FREE_ETF_SYMBOLS_CONFIGURATION = INSTANCE.addMethod("getFreeEtfSymbolsConfiguration");

    /**
     * Registers getNgOmsFreeEtfSymbols, without the Configuration suffix that the constant
     * carries.
     */
    public static final BeanMethod GET_NGOMS_FREE_ETF_SYMBOLS_CONFIGURATION = INSTANCE.addMethod("getNgOmsFreeEtfSymbols");

    /**
     * Each of the four ETF operations takes a ClearingFirm followed by a raw Collection. The
     * registered names say delete or upsert and end in ForFirm, while the constants say DELETE or
     * UPDATE.
     */
    public static final BeanMethod DELETE_ETF = INSTANCE.addMethod("deleteEtfForFirm",
            ClearingFirm.class, Collection.class);

    public static final BeanMethod DELETE_NGOMS_ETF = INSTANCE.addMethod("deleteNgOmsEtfForFirm",
            ClearingFirm.class, Collection.class);

    public static final BeanMethod UPDATE_ETF = INSTANCE.addMethod("upsertEtfForFirm",
            ClearingFirm.class, Collection.class);

    public static final BeanMethod UPDATE_NGOMS_ETF = INSTANCE.addMethod("upsertNgOmsEtfForFirm",
            ClearingFirm.class, Collection.class);

    public static final BeanMethod IS_STOCK_LOAN_MESSAGES_ON = INSTANCE.addMethod("isStockLoanMessagesOn",
            ClearingFirm.class);

    /**
     * Boolean.class is the wrapper class, so the boxed type is what gets recorded for this
     * argument; the same holds for SET_CLIENTMUX_ON.
     */
    public static final BeanMethod SET_STOCK_LOAN_MESSAGES_ON = INSTANCE.addMethod("setStockLoanMessagesOn",
        ClearingFirm.class, Boolean.class);

    public static final BeanMethod IS_CLIENTMUX_ON = INSTANCE.addMethod("isClientMuxOn");

    public static final BeanMethod SET_CLIENTMUX_ON = INSTANCE.addMethod("setClientMuxOn",
        Boolean.class, String.class);

    /**
     * Create and update take a FinancingProfile and lookup takes a FinancingProfileFilter. A
     * single profile is fetched by primitive int, several by a raw Set, and deletion takes a raw
     * Collection.
     */
    public static final BeanMethod CREATE_FINANCING_PROFILE = INSTANCE.addMethod("createFinancingProfile",
            FinancingProfile.class);

    public static final BeanMethod GET_ALL_FINANCING_PROFILES = INSTANCE.addMethod("getAllFinancingProfiles");

    public static final BeanMethod GET_FINANCING_PROFILES = INSTANCE.addMethod("getFinancingProfiles",
            Set.class);

    public static final BeanMethod GET_FINANCING_PROFILE = INSTANCE.addMethod("getFinancingProfile",
            int.class);

    public static final BeanMethod LOOKUP_FINANCING_PROFILES = INSTANCE.addMethod("lookupFinancingProfiles",
            FinancingProfileFilter.class);

    public static final BeanMethod UPDATE_FINANCING_PROFILE = INSTANCE.addMethod("updateFinancingProfile",
            FinancingProfile.class);

    public static final BeanMethod DELETE_FINANCING_PROFILES = INSTANCE.addMethod("deleteFinancingProfiles",
            Collection.class);

    /**
     * The NgOms financing entries mirror create, lookup, update and delete, but this descriptor
     * has no NgOms get-all or get-by-id entry.
     */
    public static final BeanMethod CREATE_NGOMS_FINANCING_PROFILE = INSTANCE.addMethod("createNgOmsFinancingProfile",
            FinancingProfile.class);

    public static final BeanMethod LOOKUP_NGOMS_FINANCING_PROFILES = INSTANCE.addMethod("lookupNgOmsFinancingProfiles",
            FinancingProfileFilter.class);

    public static final BeanMethod UPDATE_NGOMS_FINANCING_PROFILE = INSTANCE.addMethod("updateNgOmsFinancingProfile",
            FinancingProfile.class);

    public static final BeanMethod DELETE_NGOMS_FINANCING_PROFILES = INSTANCE.addMethod("deleteNgOmsFinancingProfiles",
            Collection.class);

    public static final BeanMethod APPROVE_FINANCING_RATE = INSTANCE.addMethod("approveFinancingRate");

    public static final BeanMethod GET_FINANCING_CUTOFF_TIME = INSTANCE.addMethod("getFinancingCutOffTime");

    public static final BeanMethod GET_FINANCING_SNAPSHOT_TIMEPATTERN = INSTANCE.addMethod("getFinancingSnapshotTimePattern");

    /**
     * Like the default margin profile parameters and the default futures margin profile, the
     * default financing profile is requested per ClearingFirm.
     */
    public static final BeanMethod GET_DEFAULT_FINANCING_PROFILE = INSTANCE.addMethod("getDefaultFinancingProfile",
        ClearingFirm.class);

    public static final BeanMethod GET_NGOMS_ROUTING_GROUPS =  INSTANCE.addMethod("getNgOmsRoutingGroups");

    public static final BeanMethod GET_NGOMS_DESTINATIONS =  INSTANCE.addMethod("getNgOmsDestinations");

    public static final BeanMethod GET_NGOMS_EXECUTION_BROKERS =  INSTANCE.addMethod("getNgOmsExecutionBrokers");

    public static final BeanMethod GET_NGOMS_VOLATILITY_PARAMETERS = INSTANCE.addMethod(
            "getNgOmsVolatilityParameters");
    public static final BeanMethod UPDATE_NGOMS_VOLATILITY_PARAMETERS = INSTANCE.addMethod(
            "updateNgOmsVolatilityParameters", NgOmsMarkAndVolatilityParameters.class);

    /**
     * Registered as getClientCacheCoordinate; the constant drops the word Client.
     */
    public static final BeanMethod GET_CACHE_COORDINATE = INSTANCE.addMethod(
            "getClientCacheCoordinate");

    /**
     * NgOms run tasks are created, started and fetched, each through a single String argument.
     */
    public static final BeanMethod CREATE_NGOMS_RUN_TASK = INSTANCE.addMethod(
            "createNgOmsRunTask", String.class
    );

    public static final BeanMethod START_NGOMS_RUN_TASK = INSTANCE.addMethod(
            "startNgOmsRunTask", String.class
    );

    public static final BeanMethod GET_NGOMS_RUN_TASK = INSTANCE.addMethod(
            "getNgOmsRunTask", String.class
    );

    public static final BeanMethod GET_ENABLED_GRID_FEATURES = INSTANCE.addMethod("getEnabledGridFeatures");

    /**
     * Forex margin profiles are searched with a MarginProfileFilter. They are updated through two
     * separate entries, Tosml and Tdaml, each of which takes a MarginProfile.
     */
    public static final BeanMethod GET_FOREX_MARGIN_PROFILES = INSTANCE.addMethod("getForexMarginProfiles", MarginProfileFilter.class);

    public static final BeanMethod GET_NGOMS_FOREX_MARGIN_PROFILES = INSTANCE.addMethod("getNgOmsForexMarginProfiles", MarginProfileFilter.class);

    public static final BeanMethod UPDATE_FOREX_MARGIN_PROFILE_TOSML = INSTANCE.addMethod("updateForexMarginProfileTosml", MarginProfile.class);

    public static final BeanMethod UPDATE_FOREX_MARGIN_PROFILE_TDAML = INSTANCE.addMethod("updateForexMarginProfileTdaml", MarginProfile.class);

    public static final BeanMethod GET_NGOMS_EXCHANGES = INSTANCE.addMethod("getNgOmsExchanges");
}
