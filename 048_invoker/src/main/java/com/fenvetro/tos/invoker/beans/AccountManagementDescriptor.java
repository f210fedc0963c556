/*
 * Builds the catalogue of AccountManagementService methods that callers can name: when the class
 * initializes, INSTANCE is created first and then each BeanMethod field, in declaration order,
 * calls add with a method name and parameter classes, which adds that method to INSTANCE and keeps
 * the returned BeanMethod as a constant. Overloads share a name and differ only in their parameter
 * list, as with the two assignPermission entries. Collection, Map, List and Set parameters are
 * recorded as raw classes, so element types are not part of any signature.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.accounts.AccountManagementService;
import com.fenvetro.tos.accounts.AdjustDemoAccountInfo;
import com.fenvetro.tos.allocation.OrderAllocationGroup;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountNote;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.BillingFilter;
import com.fenvetro.tos.data.EquitiesBilling;
import com.fenvetro.tos.data.FuturesBilling;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.TransferFilter;
import com.fenvetro.tos.data.UpdateAccountRequest;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.filters.AccountNoteFilter;
import com.fenvetro.tos.data.filters.GroupFilter;
import com.fenvetro.tos.data.forex.billing.ForexBilling;
import com.fenvetro.tos.data.forex.billing.NgOmsForexBilling;
import com.fenvetro.tos.data.forex.reports.ForexAccountExtractFilter;
import com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand;
import com.fenvetro.tos.data.forex.synchronization.AccountSyncData;
import com.fenvetro.tos.data.restriction.TradeRestrictionsChanges;
import com.fenvetro.tos.enums.AccountPermission;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupsDiff;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountManagementDescriptor extends BeanDescriptor {

    /**
     * The only instance, created through the private constructor; it is declared before every
     * constant because each add call dereferences it, and a constant placed above it would see
     * null and abort class initialization.
     */
    public static final AccountManagementDescriptor INSTANCE = new AccountManagementDescriptor();

    // Widget Account Panel
    public static final BeanMethod GET_ACCOUNT_PACKED = add("getAccountPacked", AccountVersion.class);
    /**
     * The int.class here is the primitive, a different Class object from Integer.class, so the
     * second parameter is recorded as primitive int.
     */
    public static final BeanMethod GET_ACCOUNT_HISTORIC = add("getAccountHistoric", AccountVersion.class, int.class);
    /**
     * Same parameter list as findAccountSummariesByUserSimple further down; only the method name
     * separates the two entries.
     */
    public static final BeanMethod FIND_ACCOUNT_SUMMARIES_BY_USER = add("findAccountSummariesByUser", UserKey.class, AccountPermission.class);
    public static final BeanMethod UPDATE_ACCOUNT = add("updateAccount", UpdateAccountRequest.class);
    /**
     * Extends the updateAccount signature above with a trailing AccountIdentity, under its own
     * method name rather than as an overload.
     */
    public static final BeanMethod UPDATE_ACCOUNT_WITH_IDENTITY = add("updateAccountWithIdentity", UpdateAccountRequest.class, AccountIdentity.class);

    // Account updates
    public static final BeanMethod UPDATE_AUTO_POSITION_EFFECT = add("updateAutoPositionEffect", Map.class);
    /**
     * Takes the same UserKey and AccountKey pair that opens both assignPermission signatures.
     */
    public static final BeanMethod GET_PERMISSION = add("getPermission", UserKey.class, AccountKey.class);
    /**
     * Three-parameter assignPermission; a four-parameter overload ending in boolean is registered
     * as ASSIGN_ACCOUNT_AND_USER_PERMISSION, so the two are told apart by parameter count.
     */
    public static final BeanMethod ASSIGN_PERMISSION = add("assignPermission", UserKey.class, AccountKey.class, AccountPermission.class);

    // Transfer/Adjust details
    public static final BeanMethod LOOKUP_TRANSFERS = add("lookupTransfers", TransferFilter.class);
    /**
     * Only the raw Collection class is recorded, so nothing here fixes what the collection holds.
     */
    public static final BeanMethod MAKE_TRANSFERS = add("makeTransfers", Collection.class);
    public static final BeanMethod REPLACE_TRANSFERS = add("replaceTransfers", Collection.class);
    public static final BeanMethod INVALIDATE_TRANSFERS = add("invalidateTransfers", Collection.class);
    /**
     * Same single Collection parameter as invalidateTransfers; the method name alone selects the
     * NgOms variant.
     */
    public static final BeanMethod INVALIDATE_NGOMS_TRANSFERS = add("invalidateNgOmsTransfers", Collection.class);

    // Adjust daytrading
    public static final BeanMethod FIND_INSTRUMENT_FOR_PRICING = add("findInstrumentsForPricing", int.class);
    /**
     * Unlike findInstrumentsForPricing, which takes only an int, this variant adds a String as its
     * second parameter.
     */
    public static final BeanMethod FIND_NGOMS_INSTRUMENT_FOR_PRICING = add("findNgOmsInstrumentsForPricing", int.class, String.class);
    public static final BeanMethod FIND_INSTRUMENTS_FOR_EXPIRATION = add("findInstrumentsForExpiration", int.class);
    /**
     * Takes just the int, matching findInstrumentsForExpiration, whereas the NgOms pricing lookup
     * above also needs a String.
     */
    public static final BeanMethod FIND_NGOMS_INSTRUMENTS_FOR_EXPIRATION = add("findNgOmsInstrumentsForExpiration", int.class);
    public static final BeanMethod UPDATE_CLOSING_PRICES = add("updateClosingPrices", int.class, Collection.class);
    /**
     * Shares the int-then-Collection layout of updateClosingPrices.
     */
    public static final BeanMethod UPDATE_NGOMS_CLOSING_PRICES = add("updateNgOmsClosingPrices", int.class, Collection.class);
    /**
     * Map first, then a primitive long, so the second parameter is keyed on long.class rather than
     * Long.class.
     */
    public static final BeanMethod UPDATE_DAYTRADING_LIMITS = add("updateDaytradingLimits", Map.class, long.class);
    /**
     * The longest signature here; three of its five parameters are primitives (int, double, long),
     * each recorded by its primitive class.
     */
    public static final BeanMethod EXERCISE_SYMBOL = add("exerciseSymbol", int.class, Instrument.class, double.class, Collection.class, long.class);
    /**
     * No parameter classes are passed, so the varargs array is empty and the entry describes a
     * no-argument method.
     */
    public static final BeanMethod GET_DAYTRADING_LIMITS = add("getDaytradingLimits");
    public static final BeanMethod CREATE_EXPIRATION_SUPER_TICKET = add("createExpirationSuperTicket", Instrument.class);
    /**
     * The string registered is processSettledOptions, without an NgOms prefix, and that string,
     * not the constant's name, is what is added to INSTANCE.
     */
    public static final BeanMethod PROCESS_NGOMS_SETTLED_OPTIONS = add("processSettledOptions", Set.class, double.class);

    // Order allocation details
    public static final BeanMethod GET_ORDER_BOOK_ENTITIES_FOR_HISTORIC_ALLOCATION = add("getOrderBookEntitiesForHistoricAllocation", OrderAllocationGroup.class);

    // Account note details
    public static final BeanMethod GET_ACCOUNT_NOTES = add("getAccountNotes", AccountKey.class);
    /**
     * createAccountNote and closeAccountNote both take one AccountNote; their method names are the
     * only difference.
     */
    public static final BeanMethod CREATE_ACCOUNT_NOTE = add("createAccountNote", AccountNote.class);
    public static final BeanMethod CLOSE_ACCOUNT_NOTE = add("closeAccountNote", AccountNote.class);

    // Admin billing
    public static final BeanMethod LOOKUP_BILLINGS = add("lookupBillings", BillingFilter.class);
    /**
     * Like lookupBillings, this takes one BillingFilter; the forex and futures lookups further
     * down reuse that same parameter class.
     */
    public static final BeanMethod LOOKUP_NGOMS_BILLINGS = add("lookupNgOmsBillings", BillingFilter.class);
    /**
     * Reuses EquitiesBilling, the same class createOrUpdateBilling takes below, while the forex
     * pair uses two separate billing classes.
     */
    public static final BeanMethod CREATE_OR_UPDATE_NGOMS_SECURITIES_BILLING = add("createOrUpdateNgOmsSecuritiesBilling", EquitiesBilling.class);
    /**
     * Deletes take a primitive long, as do deleteBilling and the forex and futures deletes.
     */
    public static final BeanMethod DELETE_NGOMS_SECURITIES_BILLING = add("deleteNgOmsSecuritiesBilling", long.class);
    public static final BeanMethod LOOKUP_NGOMS_GROUPS = add("lookupNgOmsGroups", GroupFilter.class);
    public static final BeanMethod CREATE_OR_UPDATE_BILLING = add("createOrUpdateBilling", EquitiesBilling.class);
    public static final BeanMethod DELETE_BILLING = add("deleteBilling", long.class);
    /**
     * Registers findAccountKeysByBilling; the constant's name differs from that string, and only
     * the string is added.
     */
    public static final BeanMethod FIND_ACCOUNTS_BY_BILLING = add("findAccountKeysByBilling", long.class);

    // Demo trading
    public static final BeanMethod GET_ACCOUNT_SUMMARY = add("getAccountSummary", AccountVersion.class);
    public static final BeanMethod AJUST_DEMO_ACCOUNT = add("adjustDemoAccount", AdjustDemoAccountInfo.class);
    /**
     * Second assignPermission overload: the trailing boolean.class makes this a four-parameter
     * signature distinct from ASSIGN_PERMISSION.
     */
    public static final BeanMethod ASSIGN_ACCOUNT_AND_USER_PERMISSION = add("assignPermission", UserKey.class, AccountKey.class, AccountPermission.class, boolean.class);

    // Forex cash conversions
    public static final BeanMethod MAKE_CASH_CONVERSION = add("makeCashConversion", Currency.class, Currency.class, int.class, double.class);
    /**
     * Takes a primitive int, the same single parameter as the other lookups whose names end in
     * ForDay.
     */
    public static final BeanMethod FIND_CONVERSION_RATES_FOR_DAY = add("findConversionRatesForDay", int.class);
    public static final BeanMethod FIND_NGOMS_CONVERSION_RATES_FOR_DAY = add("findNgOmsConversionRatesForDay", int.class);
    /**
     * Mirrors updateClosingPrices: an int followed by a raw Collection.
     */
    public static final BeanMethod UPDATE_CLOSING_CONVERSION_RATES = add("updateClosingConversionRates", int.class, Collection.class);
    public static final BeanMethod UPDATE_NGOMS_CLOSING_CONVERSION_RATES = add("updateNgOmsClosingConversionRates", int.class, Collection.class);

    // AOR subscriptions
    public static final BeanMethod FIND_ACCOUNT_SUMMARIES_BY_USER_SIMPLE = add("findAccountSummariesByUserSimple", UserKey.class, AccountPermission.class);
    /**
     * Same UserKey and AccountPermission pair as findAccountSummariesByUser and its Simple
     * variant.
     */
    public static final BeanMethod FIND_NGOMS_ACCOUNT_SUMMARIES_BY_USER_SIMPLE = add("findNgOmsAccountSummariesByUserSimple", UserKey.class, AccountPermission.class);

    // Admin forex billing
    public static final BeanMethod LOOKUP_FOREX_BILLINGS = add("lookupForexBillings", BillingFilter.class);
    public static final BeanMethod LOOKUP_NGOMS_FOREX_BILLINGS = add("lookupNgOmsForexBillings", BillingFilter.class);
    /**
     * Forex billing uses ForexBilling here and NgOmsForexBilling in the next entry, unlike the
     * futures pair, which share FuturesBilling.
     */
    public static final BeanMethod CREATE_OR_UPDATE_FOREX_BILLING = add("createOrUpdateForexBilling", ForexBilling.class);
    public static final BeanMethod CREATE_OR_UPDATE_NGOMS_FOREX_BILLING = add("createOrUpdateNgOmsForexBilling", NgOmsForexBilling.class);
    public static final BeanMethod DELETE_FOREX_BILLING = add("deleteForexBilling", long.class);
    public static final BeanMethod DELETE_NGOMS_FOREX_BILLING = add("deleteNgOmsForexBilling", long.class);
    /**
     * Both extract lookups take ForexAccountExtractFilter and differ only by method name.
     */
    public static final BeanMethod GET_ACCOUNT_EXTRACTS = add("getAccountExtracts", ForexAccountExtractFilter.class);
    public static final BeanMethod GET_NGOMS_ACCOUNT_EXTRACTS = add("getNgOmsAccountExtracts", ForexAccountExtractFilter.class);

    // Forex settlements
    public static final BeanMethod FIND_TSC_BY_TRASFER_ID = add("findTransferSyncCommandsByTransferId", long.class);
    /**
     * Same single Collection parameter as makeTransfers; a separate method name distinguishes the
     * variant.
     */
    public static final BeanMethod MAKE_TRANSFERS_WITH_RESULT = add("makeTransfersWithResult", Collection.class);
    /**
     * Paired with replaceTransfers in the same way.
     */
    public static final BeanMethod REPLACE_TRANSFERS_WITH_RESULT = add("replaceTransfersWithResult", Collection.class);

    // Forex account synchronization
    public static final BeanMethod GET_ACCOUNT_SYNC_PROFILE = add("getAccountSyncProfile", AccountKey.class);
    /**
     * CommandType is a type nested in AccountSyncCommand; its nested class literal is what is
     * recorded as the second parameter.
     */
    public static final BeanMethod CREATE_ACCOUNT_SYNC_COMMAND = add("createAccountSyncCommand", AccountKey.class, AccountSyncCommand.CommandType.class);
    /**
     * Registers createOrUpdateAccountSyncData with the nested UpdateRequest type of
     * AccountSyncData as its only parameter.
     */
    public static final BeanMethod UPDATE_ACCOUNT_SYNC_DATA = add("createOrUpdateAccountSyncData", AccountSyncData.UpdateRequest.class);

    // Account note details
    public static final BeanMethod GET_FILTERED_ACCOUNT_NOTES = add("getFilteredAccountNotes", AccountNoteFilter.class);
    /**
     * Both parameters are AccountVersion, so only their position tells them apart.
     */
    public static final BeanMethod GET_ACCOUNT_DELTA = add("getAccountDelta", AccountVersion.class, AccountVersion.class);


    // Admin futures billings
    public static final BeanMethod LOOKUP_FUTURES_BILLINGS = add("lookupFuturesBillings", BillingFilter.class);
    public static final BeanMethod CREATE_OR_UPDATE_FUTURES_BILLING = add("createOrUpdateFuturesBilling", FuturesBilling.class);
    public static final BeanMethod DELETE_FUTURES_BILLING = add("deleteFuturesBilling", long.class);
    public static final BeanMethod LOOKUP_NGOMS_FUTURES_BILLINGS = add("lookupNgOmsFuturesBillings", BillingFilter.class);
    /**
     * Shares FuturesBilling with createOrUpdateFuturesBilling; the NgOms distinction is carried by
     * the method name alone.
     */
    public static final BeanMethod CREATE_OR_UPDATE_NGOMS_FUTURES_BILLING = add("createOrUpdateNgOmsFuturesBilling", FuturesBilling.class);
    public static final BeanMethod DELETE_NGOMS_FUTURES_BILLING = add("deleteNgOmsFuturesBilling", long.class);

    // Timelines
    public static final BeanMethod FIND_FOREX_CONVERSION_RATES_FOR_DAY = add("findForexConversionRatesForDay", int.class);
    public static final BeanMethod LOAD_ORDER_STRATEGIES_TIMELINE = add("loadOrderStrategiesTimeline", int.class, long.class);
    public static final BeanMethod LOAD_ORDERS_FOR_STRATEGIES = add("loadOrdersForStrategies", int.class, Collection.class);

    // Positions Subgrouping
    public static final BeanMethod GET_POSITIONS_SUBGROUPS = add("getPositionsSubgroups", List.class);
    /**
     * Takes an int plus a raw Set, while getPositionsSubgroups takes only a List.
     */
    public static final BeanMethod GET_POSITIONS_SUBGROUPS_BY_IDS = add("getPositionsSubgroupsByIds", int.class, Set.class);
    public static final BeanMethod UPDATE_POSITIONS_SUBGROUPS = add("updatePositionsSubgroups", PositionsSubgroupsDiff.class);
    /**
     * Updating properties takes a Map, whereas reading them back at the next entry takes a List.
     */
    public static final BeanMethod UPDATE_POSITIONS_SUBGROUP_PROPERTIES = add("updatePositionsSubgroupProperties", Map.class);
    public static final BeanMethod GET_POSITIONS_SUBGROUP_PROPERTIES = add("getPositionsSubgroupProperties", List.class);

    // Account Groups
    public static final BeanMethod GET_ACCOUNT_GROUPS = add("getAccountGroups");
    /**
     * Saves through a Map, while getAccountGroup below reads one group by a primitive int.
     */
    public static final BeanMethod SAVE_ACCOUNT_GROUPS = add("saveAccountGroups", Map.class);
    public static final BeanMethod GET_ACCOUNT_GROUP = add("getAccountGroup", int.class);

    // Trade restrictions
    public static final BeanMethod GET_ACCOUNT_TRADE_RESTRICTIONS = add("getAccountTradeRestrictions", AccountKey.class);
    /**
     * Takes no parameters, like getAccountGroups and getDaytradingLimits.
     */
    public static final BeanMethod GET_CITI_TRADE_RESTRICTIONS_BY_SYMBOL = add("getCitiTradeRestrictionsBySymbol");
    /**
     * Same TradeRestrictionsChanges parameter as updateNgOmsAccountTradeRestrictions further down.
     */
    public static final BeanMethod UPDATE_ACCOUNT_TRADE_RESTRICTIONS = add("updateAccountTradeRestrictions", TradeRestrictionsChanges.class);

    // Overnight rates
    public static final BeanMethod UPDATE_OVERNIGHT_RATES = add("updateOvernightRates", Collection.class);
    /**
     * Same raw Collection parameter as updateOvernightRates.
     */
    public static final BeanMethod UPDATE_NGOMS_OVERNIGHT_RATES = add("updateNgOmsOvernightRates", Collection.class);
    public static final BeanMethod FIND_OVERNIGHT_RATES_FOR_DAY = add("findOvernightRatesForDay", int.class);
    public static final BeanMethod FIND_NGOMS_OVERNIGHT_RATES_FOR_DAY = add("findNgOmsOvernightRatesForDay", int.class);

    // Forex settlement
    public static final BeanMethod FIND_PRICES_FOR_DAY = add("findPricesForDay", int.class);
    /**
     * Settlement and financing each take one AccountKey.
     */
    public static final BeanMethod DO_FOREX_SETTLEMENT = add("doForexSettlement", AccountKey.class);

    // Forex financing
    public static final BeanMethod DO_FOREX_FINANCING = add("doForexFinancing", AccountKey.class);

    // NgOms transfers and management system
    public static final BeanMethod MAKE_NGOMS_TRANSFERS = add("makeNgOmsTransfers", Collection.class);
    public static final BeanMethod GET_MANAGEMENT_SYSTEM = add("getManagementSystem", AccountKey.class);

    // Operation on accounts
    public static final BeanMethod RESOLVE_ACCOUNT_KEY = add("resolveAccountKey", AccountKey.class);

    // Forex trade restrictions
    public static final BeanMethod UPDATE_NGOMS_ACCOUNT_TRADE_RESTRICTIONS = add("updateNgOmsAccountTradeRestrictions", TradeRestrictionsChanges.class);

    // NgOms
    public static final BeanMethod CLOSE_NGOMS_ACCOUNT_NOTE = add("closeNgOmsAccountNote", AccountNote.class);
    /**
     * Takes AccountNote, as createAccountNote does; the NgOms prefix in the method name is the
     * only difference.
     */
    public static final BeanMethod CREATE_NGOMS_ACCOUNT_NOTE = add("createNgOmsAccountNote", AccountNote.class);

    // Client transfers
    public static final BeanMethod INVALIDATE_TRANSFERS_AND_GET_COUNT = add("invalidateTransfersAndGetCount", Collection.class);

    // Multibank
    public static final BeanMethod RESOLVE_OR_IMPORT_EXTERNAL_ACCOUNT = add("resolveOrImportExternalAccount", AccountKey.class, boolean.class);

    // Multibank
    public static final BeanMethod CREATE_CRYPTO_ACCOUNT = add("createCryptoAccount", AccountKey.class);

    // NgOms positions subgrouping
    public static final BeanMethod GET_NGOMS_POSITIONS_SUBGROUPS = add("getNgOmsPositionsSubgroups", List.class);
    /**
     * Uses PositionsSubgroupsDiff, the same class as updatePositionsSubgroups.
     */
    public static final BeanMethod UPDATE_NGOMS_POSITIONS_SUBGROUPS = add("updateNgOmsPositionsSubgroups", PositionsSubgroupsDiff.class);

    // Historic account summary
    public static final BeanMethod LOOKUP_NGOMS_HISTORIC_ACCOUNT_SUMMARY = add("lookupNgOmsHistoricAccountSummary", int.class, int.class);

    // NgOms
    public static final BeanMethod GET_NGOMS_EXCHANGE_MEMBERSHIPS = add("getNgOmsExchangeMemberships", AccountKey.class);
    /**
     * The Collection is recorded raw, so its element type is not part of this signature.
     */
    public static final BeanMethod LOOKUP_NGOMS_BALANCE_ADJUSTMENTS = add("lookupNgOmsBalanceAdjustments", AccountKey.class, Collection.class);

    /**
     * Takes TransferFilter, the same parameter class as lookupTransfers.
     */
    public static final BeanMethod LOOKUP_NGOMS_TRANSFERS = add("lookupNgOmsTransfers", TransferFilter.class);

    private AccountManagementDescriptor() {
        // The string argument is the fully qualified name of the AccountManagementService class
        // passed as the third argument.
        super(1, "com.fenvetro.tos.accounts.AccountManagementService", AccountManagementService.class);
    }

    /**
     * Shorthand for INSTANCE.addMethod used by every constant above; it works only once INSTANCE
     * is assigned, which declaration order guarantees for those constants, and called earlier it
     * would throw NullPointerException.
     */
    protected static BeanMethod add(String methodName, Class<?>... methodParameters) {
        return INSTANCE.addMethod(methodName, methodParameters);
    }

}
