/*
 * Defines the categories a user can switch off when filtering cash balance statements. Each
 * category has a localized label, an initial selection state and a predicate over
 * BalanceStatementDetails that matches statement codes. BalanceFilterModel reads the initial state
 * to choose which items start selected. It also collects the predicates of unselected items. The
 * static arrays choose which categories each statement view offers.
 */
package com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.function.Predicate;

import org.jetbrains.annotations.NonNls;

/**
 * The purpose of this class is to establish a relationship between human representations of cash statements,
 * namely names and codes.
 */
public enum BalanceFilterItem {

    /**
     * EFN counts as a withdrawal only when the amount is below zero; the same code with a positive
     * amount is a deposit, and zero matches neither.
     */
    WITHDRAWAL(LocalizerHook.getString_u("clientbase.accntstmt.filter.cashbalance.BalanceFilterItem.Withdrawals", "Withdrawals"),
        withCode("WDR")
            .or(withCode("CDB"))
            .or(withCode("ACHD"))
            .or(withCode("WOU"))
            .or(withCode("EFN").and(withNegativeAmount()))),
    DEPOSIT(LocalizerHook.getString_u("clientbase.accntstmt.filter.cashbalance.BalanceFilterItem.Deposits", "Deposits"),
        withCode("FND")
            .or(withCode("CRC"))
            .or(withCode("ACHR"))
            .or(withCode("WIN"))
            .or(withCode("EFN").and(withPositiveAmount()))),
    TRADE(LocalizerHook.getString_u("clientbase.accntstmt.filter.cashbalance.BalanceFilterItem.Trades", "Trades"),
        withCode("TRD")),
    MARKING_TO_MARKET(LocalizerHook.getString_u("clientbase.accntstmt.filter.cashbalance.BalanceFilterItem.MarkingToMarket", "Marking to market"),
        withCode("ADJ").or(withCode("MTM"))),
    /**
     * Starts unselected and its predicate never matches, so no statement satisfies it.
     */
    FX_ROLLOVER_ORDERS(LocalizerHook.getString_u("clientbase.accntstmt.filter.cashbalance.BalanceFilterItem.RolloverOrders", "Rollover orders"),
        false, empty()),
    FX_CONVERSION_ORDERS(LocalizerHook.getString_u("clientbase.accntstmt.filter.cashbalance.BalanceFilterItem.ConversionOrders", "Conversion orders"),
        false, empty()),
    CURRENCY_CONVERSION(LocalizerHook.getString_u("clientbase.accntstmt.filter.cashbalance.BalanceFilterItem.CurrencyConversion", "Currency conversion"),
        withCode("CNV")),
    START_OF_THE_DAY_BALANCE(LocalizerHook.getString_u("clientbase.accntstmt.filter.cashbalance.BalanceFilterItem.StartOfDayBalances", "Start of day balances"),
        withCode("BAL")),
    TRANSFER(LocalizerHook.getString_u("clientbase.accntstmt.filter.cashbalance.BalanceFilterItem.Transfers", "Transfers"),
        withCode("RAD").or(withCode("JRN"))),
    DIVIDENTS_OR_INTEREST(LocalizerHook.getString_u("clientbase.accntstmt.filter.cashbalance.BalanceFilterItem.DividendsOrInterest", "Dividends or Interest"),
        withCode("DOI"));

    private final String displayName;
    private final boolean defaultState;
    private final Predicate<BalanceStatementDetails> predicate;

    /**
     * Filled in the static block, which runs after all enum constants exist; array order is the
     * order callers receive.
     */
    public static final BalanceFilterItem[] FUTURES_ITEMS;
    public static final BalanceFilterItem[] FOREX_ITEMS;
    public static final BalanceFilterItem[] CASH_ITEMS;

    static {
        // Only this futures set includes marking to market.
        FUTURES_ITEMS = new BalanceFilterItem[] {
            TRADE, DEPOSIT, WITHDRAWAL, TRANSFER, MARKING_TO_MARKET,
            START_OF_THE_DAY_BALANCE};

        // The FX order items appear only in this set.
        FOREX_ITEMS = new BalanceFilterItem[] {
            TRADE, DEPOSIT, WITHDRAWAL, START_OF_THE_DAY_BALANCE,
            DIVIDENTS_OR_INTEREST, FX_ROLLOVER_ORDERS, FX_CONVERSION_ORDERS};

        CASH_ITEMS = new BalanceFilterItem[] {
            TRADE, DEPOSIT, WITHDRAWAL, TRANSFER, DIVIDENTS_OR_INTEREST,
            START_OF_THE_DAY_BALANCE};
    }

    /**
     * Items built with this constructor start selected.
     */
    BalanceFilterItem(String displayName, @NonNls Predicate<BalanceStatementDetails> predicate) {
        this(displayName, true, predicate);
    }

    BalanceFilterItem(String displayName, boolean defaultState, Predicate<BalanceStatementDetails> predicate) {
        this.displayName = displayName;
        this.defaultState = defaultState;
        this.predicate = predicate;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean getDefaultState() {
        return defaultState;
    }

    public Predicate<BalanceStatementDetails> getPredicate() {
        return predicate;
    }

    private static Predicate<BalanceStatementDetails> withCode(String code) {
        // The literal is the receiver, so a null statement code gives false instead of an
        // exception.
        return balanceStatementDetails -> code.equals(balanceStatementDetails.getCode());
    }

    private static Predicate<BalanceStatementDetails> withPositiveAmount() {
        // A strict comparison keeps zero amounts out.
        return balanceStatementDetails -> balanceStatementDetails.getAmount() > 0;
    }

    private static Predicate<BalanceStatementDetails> withNegativeAmount() {
        return balanceStatementDetails -> balanceStatementDetails.getAmount() < 0;
    }

    private static Predicate<BalanceStatementDetails> empty() {
        return balanceStatementDetails -> false;
    }
}
