/*
 * Describes each account metric a UI account view can show: its localized long and short labels,
 * the group it belongs to, when it applies to a given account, how its value is formatted, and
 * which alert field it maps to. Building each constant also registers its group-prefixed label in
 * a shared lookup map, so find() can turn a displayed label back into a constant. isVisible and
 * getFormattedValue both switch over the constant and read from the same Account and
 * ContextDescriptor. getFormattedValue calls isVisible for the commission rules, and both consult
 * the margining context for the futures-margin rules. values(Group) filters the constants by group
 * in declaration order.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.tda.TDAAccountData;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.DayTradingRules;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.validation.impl.finra.FINRARules;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.TotalAccountSummary;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.util.CommonFormatters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum AccountDisplayingRule {

    /**
     * Declaration order is the order returned by values() and values(Group), so moving a constant
     * moves its position in any list built from those calls.
     */
    NET_LIQ(Constants.NET_LIQUIDATING_VALUE_LABEL, Constants.NET_LIQ_SHORT_LABEL),
    /**
     * NET_LIQ_CHANGE has no case of its own in isVisible or getFormattedValue, so those methods
     * return false and null for it. Only getAlertField gives it a distinct result.
     */
    NET_LIQ_CHANGE(Constants.NET_LIQUIDATING_VALUE_LABEL, Constants.NET_LIQ_SHORT_LABEL),
    OPTION_BP(Constants.OPTION_BUYING_POWER_LABEL, Constants.OPTION_BP_LABEL),
    STOCK_BP(Constants.STOCK_BUYING_POWER_LABEL, Constants.STOCK_BP_LABEL),
    DTBP(Constants.DAY_TRADING_BUYING_POWER_LABEL, Constants.DTBP_LABEL),
    DT_LEFT(Constants.DAY_TRADES_LEFT_LABEL, Constants.DT_LEFT_LABEL),
    UNSETTLED_CASH(Constants.UNSETTLED_CASH_LABEL),
    CASH_AND_MONEY_MARKET_FUNDS(Constants.CASH_SWEEP_VEHICLE_LABEL),
    EQUITY_COMMISSIONS_FEES_YTD(Constants.EQUITY_COMMISSIONS_FEES_YTD_LABEL),
    FUTURES_COMMISSIONS_YTD(Constants.FUTURES_COMMISSIONS_FEES_YTD_LABEL),
    TOTAL_COMMISSIONS_FEES_YTD(Constants.TOTAL_COMMISSIONS_FEES_YTD_LABEL),
    INTRADAY_LIQ_FUNDS(Constants.INTRADAY_LIQ_FUNDS_LABEL),
    REGULAR_FUTURES_MARGIN(Constants.REGULAR_FUTURES_MARGIN_LABEL),
    INTRADAY_FUTURES_MARGIN(Constants.INTRADAY_FUTURES_MARGIN_LABEL),
    INTRADAY_FUTURES_MARGIN_PERCENTAGE(Constants.INTRADAY_FUTURES_MARGIN_PERCENT_LABEL),
    OVERNIGHT_FUTURES_BP(Constants.OVERNIGHT_FUTURES_BUYING_POWER_LABEL),
    AVAILABLE_FUNDS_FOR_TRADING(Constants.AVAILABLE_FUNDS_FOR_TRADING_LABEL),
    MARGIN_BALANCE(Constants.MARGIN_BALANCE_LABEL),
    LONG_STOCK_VALUE(Constants.LONG_STOCK_VALUE_LABEL),
    LONG_MARGINABLE_VALUE(Constants.LONG_MARGINABLE_VALUE_LABEL),
    SHORT_MARGINABLE_VALUE(Constants.SHORT_MARGINABLE_VALUE_LABEL),
    MARGIN_EQUITY(Constants.MARGIN_EQUITY_LABEL),
    EQUITY_PERCENTAGE(Constants.EQUITY_PERCENTAGE_LABEL),
    MAINTENANCE_REQUIREMENT(Constants.MAINTENANCE_REQUIREMENT_LABEL),
    MONEY_MARKET_BALANCE(Constants.MONEY_MARKET_BALANCE_LABEL),
    MONEY_MARKET_WITHOUT_ACC_INT(Constants.MONEY_MARKET_WITHOUT_ACC_INT_LABEL),
    ACCRUED_INTEREST(Constants.ACCRUED_INTEREST_LABEL),
    SHORT_BALANCE(Constants.SHORT_BALANCE_LABEL),
    CASH_BALANCE(Constants.CASH_BALANCE_LABEL),
    FUTURES_SWEEP(Constants.FUTURES_SWEEP_LABEL),
    FUTURES_CASH(Constants.FUTURES_CASH_LABEL),
    TOTAL_CASH(Constants.TOTAL_CASH_LABEL),
    FUTURES_BALANCE(Constants.FUTURES_BALANCE_LABEL),
    FUTURES_BP(Constants.FUTURES_BP_LABEL),
    CASH_AVAILABLE_FOR_TRADING(Constants.CASH_AVAILABLE_FOR_TRADING_LABEL),
    CASH_AVAILABLE_FOR_WITHDRAWAL(Constants.CASH_AVAILABLE_FOR_WITHDRAWAL_LABEL),
    /**
     * FUTURES_ACCOUNT and FX_ACCOUNT share the same long and short label. Only the group prefix
     * keeps their map keys apart, which with the default strings are "Futures Account" and "Forex
     * Account".
     */
    FUTURES_ACCOUNT(Constants.ACCOUNT_LABEL, Constants.ACCOUNT_LABEL, Group.FUTURES),
    FUTURES_VOLUME_MTD(Constants.FUTURES_VOLUME_MTD_LABEL),
    FREE_TRADES(Constants.FREE_TRADES_LABEL),
    FX_ACCOUNT(Constants.ACCOUNT_LABEL, Constants.ACCOUNT_LABEL, Group.FOREX),
    FX_BP(Constants.BUYING_POWER_LABEL, Constants.BP_LABEL, Group.FOREX),
    FX_CASH(Constants.CASH_LABEL, Group.FOREX),
    FX_UPL(Constants.UNREALIZED_P_L_LABEL, Constants.UPL_LABEL, Group.FOREX),
    FX_FPL(Constants.FLOATING_P_L_LABEL, Constants.FPL_LABEL, Group.FOREX),
    FX_EQUITY(Constants.EQUITY_LABEL, Group.FOREX),
    FX_MARGIN(Constants.MARGIN_LABEL, Group.FOREX),
    FX_RISK_LEVEL(Constants.RISK_LEVEL_LABEL, Constants.RL_LABEL, Group.FOREX),
    FX_YEAR_COMM(Constants.COMMISSIONS_YTD_LABEL, Group.FOREX);

    /**
     * The group's prefix is concatenated before a constant's labels when the constant is built,
     * and before a search label in Util.getRule. Each group's prefix is therefore part of every
     * map key for its constants.
     */
    public enum Group {
        TOS(""),
        /**
         * The default prefix text ends in a space so that concatenating it with a label gives
         * readable text such as "Forex Cash".
         */
        FOREX(LocalizerHook.getString_u("userbase.actaccnt.Forex", "Forex ")),
        FUTURES(LocalizerHook.getString_u("userbase.actaccnt.Futures", "Futures "));

        private final String prefix;

        Group(String prefix) {
            this.prefix = prefix;
        }

        public String getPrefix() {
            return prefix;
        }
    }

    /**
     * The enum constants' constructor arguments cannot read static fields of the enum itself,
     * because those fields are not yet initialized when the constants are built. Keeping the
     * localized strings in this nested class lets the constants reference them. Each string is
     * resolved once through LocalizerHook from a key and a default text.
     */
    private static class Constants {
        public static final String NET_LIQUIDATING_VALUE_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.NetLiquidatingValueLabel", "Net Liquidating Value");
        public static final String NET_LIQ_SHORT_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.NetLiqShortLabel", "Net Liq");
        public static final String OPTION_BUYING_POWER_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.OptionBuyingPowerLabel", "Option Buying Power");
        public static final String OPTION_BP_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.OptionBpLabel", "Option BP");
        public static final String STOCK_BUYING_POWER_LABEL = LocalizerHook.getString_u(
            "userbase.actaccnt.Constants.StockBuyingPowerLabel", "Stock Buying Power");
        public static final String STOCK_BP_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.StockBpLabel", "Stock BP");
        public static final String DAY_TRADING_BUYING_POWER_LABEL = LocalizerHook.getString_u(
            "userbase.actaccnt.Constants.DayTradingBuyingPowerLabel", "Day Trading Buying Power");
        public static final String DTBP_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.DtbpLabel", "DTBP");
        public static final String DAY_TRADES_LEFT_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.DayTradesLeftLabel", "Day Trades Left");
        public static final String DT_LEFT_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.DtLeftLabel", "DT Left");
        public static final String UNSETTLED_CASH_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.UnsettledCashLabel", "Unsettled Cash");
        public static final String CASH_SWEEP_VEHICLE_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.CashSweepVehicleLabel", "Cash & Sweep Vehicle");
        public static final String EQUITY_COMMISSIONS_FEES_YTD_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.EquityCommissionsFeesYtdLabel",
                "Equity Commissions & Fees YTD");
        public static final String FUTURES_COMMISSIONS_FEES_YTD_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.FuturesCommissionsFeesYtdLabel",
                "Futures Commissions & Fees YTD");
        public static final String TOTAL_COMMISSIONS_FEES_YTD_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.TotalCommissionsFeesYtdLabel",
                "Total Commissions & Fees YTD");
        public static final String INTRADAY_LIQ_FUNDS_LABEL = LocalizerHook.getString_u(
            "userbase.actaccnt.Constants.IntradayLiqFundsLabel", "Intraday Liq. Funds");
        public static final String REGULAR_FUTURES_MARGIN_LABEL = LocalizerHook.getString_u(
            "userbase.actaccnt.Constants.RegularFuturesMarginLabel", "Regular Futures Margin");
        public static final String INTRADAY_FUTURES_MARGIN_LABEL = LocalizerHook.getString_u(
            "userbase.actaccnt.Constants.IntradayFuturesMarginLabel", "Intraday Futures Margin");
        public static final String INTRADAY_FUTURES_MARGIN_PERCENT_LABEL = LocalizerHook.getString_u(
            "userbase.actaccnt.Constants.IntradayFuturesMarginPercentLabel", "Intraday Futures Margin %");
        public static final String OVERNIGHT_FUTURES_BUYING_POWER_LABEL = LocalizerHook.getString_u(
            "userbase.actaccnt.Constants.OvernightFuturesBuyingPowerLabel", "Overnight Futures Buying Power");
        public static final String AVAILABLE_FUNDS_FOR_TRADING_LABEL = LocalizerHook.getString_u(
            "userbase.actaccnt.Constants.AvailableFundsForTradingLabel", "Available Funds For Trading");
        public static final String MARGIN_BALANCE_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.MarginBalanceLabel", "Margin Balance");
        public static final String LONG_STOCK_VALUE_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.LongStockValueLabel", "Long Stock Value");
        public static final String LONG_MARGINABLE_VALUE_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.LongMarginableValueLabel", "Long Marginable Value");
        public static final String SHORT_MARGINABLE_VALUE_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.ShortMarginableValueLabel", "Short Marginable Value");
        public static final String MARGIN_EQUITY_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.MarginEquityLabel", "Margin Equity");
        public static final String EQUITY_PERCENTAGE_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.EquityPercentageLabel", "Equity Percentage");
        public static final String MAINTENANCE_REQUIREMENT_LABEL = LocalizerHook.getString_u(
            "userbase.actaccnt.Constants.MaintenanceRequirementLabel", "Maintenance Requirement");
        public static final String MONEY_MARKET_BALANCE_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.MoneyMarketBalanceLabel", "Money Market Balance");
        public static final String MONEY_MARKET_WITHOUT_ACC_INT_LABEL = LocalizerHook.getString_u(
            "userbase.actaccnt.Constants.MoneyMarketBalanceWithoutAccruedInterestLabel",
            "Money Market (w/o Acc Int)");
        public static final String ACCRUED_INTEREST_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.AccruedInterestLabel", "Accrued Interest");
        public static final String SHORT_BALANCE_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.ShortBalanceLabel", "Short Balance");
        public static final String CASH_BALANCE_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.CashBalanceLabel", "Cash Balance");
        public static final String FUTURES_SWEEP_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.FuturesSweepLabel", "Futures Sweep");
        public static final String FUTURES_CASH_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.FuturesCashLabel", "Futures Cash");
        public static final String TOTAL_CASH_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.TotalCashLabel", "Total Cash");
        public static final String FUTURES_BALANCE_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.FuturesBalanceLabel", "Futures Balance");
        public static final String FUTURES_BP_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.FuturesBpLabel", "Futures BP");
        public static final String CASH_AVAILABLE_FOR_TRADING_LABEL = LocalizerHook.getString_u(
            "userbase.actaccnt.Constants.CashAvailableForTradingLabel", "Cash Available For Trading");
        public static final String CASH_AVAILABLE_FOR_WITHDRAWAL_LABEL = LocalizerHook.getString_u(
            "userbase.actaccnt.Constants.CashAvailableForWithdrawalLabel", "Cash Available For Withdrawal");
        /**
         * A single account label is shared by FUTURES_ACCOUNT and FX_ACCOUNT and is told apart
         * only by their group prefixes.
         */
        public static final String ACCOUNT_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.AccountLabel", "Account");
        public static final String FUTURES_VOLUME_MTD_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.FuturesVolumeMtdLabel", "Futures Volume MTD");
        public static final String FREE_TRADES_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.FreeTradesLabel", "Free Trades");
        public static final String BUYING_POWER_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.BuyingPowerLabel", "Buying Power");
        public static final String BP_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.BpLabel", "BP");
        public static final String CASH_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.CashLabel", "Cash");
        public static final String UNREALIZED_P_L_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.UnrealizedPLLabel", "Unrealized P/L");
        public static final String UPL_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.UplLabel", "UPL");
        public static final String FLOATING_P_L_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.FloatingPLLabel", "Floating P/L");
        public static final String FPL_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.FplLabel", "FPL");
        public static final String EQUITY_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.EquityLabel", "Equity");
        public static final String MARGIN_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.MarginLabel", "Margin");
        public static final String RISK_LEVEL_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.RiskLevelLabel", "Risk Level");
        public static final String RL_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.RLLabel", "RL");
        public static final String COMMISSIONS_YTD_LABEL =
            LocalizerHook.getString_u("userbase.actaccnt.Constants.CommissionsYtdLabel", "Commissions YTD");
    }

    /**
     * getFormattedValue returns this text for the futures and forex account rules when the account
     * has no assigned account of that kind.
     */
    private static final String UNDEFINED =
        LocalizerHook.getString_u("userbase.actaccnt.AccountDisplayingRule.Undefined", "Undefined");

    /**
     * The rule's group. It fixes the label prefix and is the value that values(Group) filters on.
     */
    private final Group group;
    private final String label;
    /**
     * Computed once in the constructor. This is also the exact key the rule is stored under in
     * Util.LABEL_TO_RULE.
     */
    private final String labelWithPrefix;
    private final String shortLabel;
    private final String shortLabelWithPrefix;
    /**
     * Every constant holds the same provider instance. It is handed to MarginingHelper whenever a
     * futures-margin rule checks whether intraday futures margining applies.
     */
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    /**
     * The other three constructors delegate here. A missing group defaults to TOS, and a missing
     * short label reuses the long label, so for example FX_CASH gets "Cash" as both its labels.
     */
    AccountDisplayingRule(String label, String shortLabel, Group group) {
        this.group = group;
        this.label = label;
        this.shortLabel = shortLabel;
        // Both prefixed forms are built up front, so the label getters only pick a field and do no
        // string work per call.
        this.labelWithPrefix = group.getPrefix() + label;
        this.shortLabelWithPrefix = group.getPrefix() + shortLabel;
        this.coercedStrikeCalculator = CoercedStrikeCalculatorProvider.INSTANCE;
        // Registration happens in the constructor, so every constant is in the map once the enum
        // is initialized. The map lives in the nested Util class because a static field of this
        // enum would still be null while its constants are being built. When two constants share a
        // prefixed label, the one declared first keeps the entry, as NET_LIQ does over
        // NET_LIQ_CHANGE.
        if (!Util.LABEL_TO_RULE.containsKey(labelWithPrefix)) {
            // Only the first constant with a given key is stored; later duplicates are skipped
            // silently, and find() can never return them.
            Util.LABEL_TO_RULE.put(labelWithPrefix, this);
        }
    }

    /**
     * Used by the TOS constants that have a distinct short label, such as OPTION_BP.
     */
    AccountDisplayingRule(String label, String shortLabel) {
        this(label, shortLabel, Group.TOS);
    }

    /**
     * Used by forex constants whose short label equals the long label, such as FX_EQUITY.
     */
    AccountDisplayingRule(String label, Group group) {
        this(label, label, group);
    }

    /**
     * Used by most single-label TOS constants, which end up with group TOS and identical long and
     * short labels.
     */
    AccountDisplayingRule(String label) {
        this(label, label);
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Pass false to get the bare label without the group prefix.
     */
    public String getLabel(boolean prefix) {
        return prefix ? labelWithPrefix : label;
    }

    /**
     * The default is the prefixed form, which is also the form stored in the lookup map.
     */
    public String getLabel() {
        return getLabel(true);
    }

    public String getShortLabel(boolean prefix) {
        return prefix ? shortLabelWithPrefix : shortLabel;
    }

    /**
     * The default is the prefixed short label, for example "Forex BP" for FX_BP with the default
     * strings.
     */
    public String getShortLabel() {
        return getShortLabel(true);
    }

    /**
     * A null account is never visible. Otherwise each constant applies its own test to the
     * account's type, kind and balances, and some tests also read permissions or margining state
     * from cd.
     */
    public boolean isVisible(Account account, ContextDescriptor cd) {
        if (account == null)
            return false;
        switch (this) {
        case NET_LIQ:
        case OPTION_BP:
        case STOCK_BP:
            return true;
        case DTBP:
            // && binds tighter than ||: DTBP shows for any account with day-trading limits, or for
            // an NG OMS account that is a pattern day trader.
            return account.hasDaytradingLimits() ||
                account.isNgOmsAccount() && account.isPatternDayTrader();
        case DT_LEFT:
            // Three alternatives: a green margin account; an orange account that is not a DTBP
            // account per isDtbpAccount; or a non-green account that DayTradingRules reports as
            // restricted.
            return account.isTDAGreenAccount() && account.getKind().isMargin() ||
                account.isTDAOrangeAccount() && !isDtbpAccount(account) ||
                !account.isTDAGreenAccount() && DayTradingRules.isRestricted(account);
        case UNSETTLED_CASH:
            // A green non-margin account always shows this row. Any other account needs a balance
            // that is a real nonzero number. The NaN check is needed because NaN != 0 is true, so
            // a NaN balance would otherwise pass.
            return account.isTDAGreenAccount() && !account.getKind().isMargin() ||
                account.getUnsettledCashBalance() != 0 && !Double.isNaN(account.getUnsettledCashBalance());
        case CASH_AND_MONEY_MARKET_FUNDS:
            return true;
        case EQUITY_COMMISSIONS_FEES_YTD:
        case FUTURES_COMMISSIONS_YTD:
        case TOTAL_COMMISSIONS_FEES_YTD:
            // All three commission rules share one permission test. getFormattedValue calls back
            // into isVisible for these rules to blank the value when the test fails.
            return allowCommissionsYTD(account, cd);
        case INTRADAY_LIQ_FUNDS:
            // Both conditions must hold: the account must be tiny under FINRARules, and its funds
            // must be strictly positive. Zero, negative and NaN funds all fail the > 0 test.
            return  FINRARules.isTinyAccount(account) && account.getIntradayLiqFunds() > 0;
        case REGULAR_FUTURES_MARGIN:
        case INTRADAY_FUTURES_MARGIN:
        case INTRADAY_FUTURES_MARGIN_PERCENTAGE:
            // These three rows need both intraday futures margining and futures or futures-option
            // holdings. The overnight buying-power row below needs only the margining condition.
            return shouldShowMarginFields(account, cd);
        case OVERNIGHT_FUTURES_BP:
            return shouldShowOvernightFuturesBP(account, cd);
        case FUTURES_VOLUME_MTD:
            return shouldShowFuturesVolumeMTD(account);
        case AVAILABLE_FUNDS_FOR_TRADING:
        case LONG_STOCK_VALUE:
            return account.isTDAAccount();
        case LONG_MARGINABLE_VALUE:
        case SHORT_MARGINABLE_VALUE:
        case MARGIN_EQUITY:
        case EQUITY_PERCENTAGE:
        case MAINTENANCE_REQUIREMENT:
            // The five margin-detail rows need a TDA account whose kind is margin. A TDA cash
            // account only gets AVAILABLE_FUNDS_FOR_TRADING and LONG_STOCK_VALUE.
            return account.isTDAAccount() && account.getKind().isMargin();
        case SHORT_BALANCE:
            // This is the MARGIN_BALANCE condition with IRA accounts additionally excluded.
            return account.getKind().isMargin()  && !account.getKind().isIra() &&
                (account.isTDAGreenAccount() || account.getMarginingMethod() == MarginingMethod.TDAML);
        case MARGIN_BALANCE:
            return account.getKind().isMargin() &&
                (account.isTDAGreenAccount() || account.getMarginingMethod() == MarginingMethod.TDAML);
        case CASH_BALANCE:
        case MONEY_MARKET_BALANCE:
            // Unlike the two balance rows above, this condition does not check the account kind,
            // so cash accounts qualify as well.
            return account.isTDAGreenAccount() || account.getMarginingMethod() == MarginingMethod.TDAML;
        case CASH_AVAILABLE_FOR_TRADING:
        case CASH_AVAILABLE_FOR_WITHDRAWAL:
            return account.getKind().isCash();
        case MONEY_MARKET_WITHOUT_ACC_INT:
        case ACCRUED_INTEREST:
            // These rows show only for green accounts, and only when Utils.isSchwabPlatform(cd)
            // returns false.
            return !Utils.isSchwabPlatform(cd) && account.isTDAGreenAccount();
        case FREE_TRADES:
            return account.getTotalFreeTradesCount() > 0;
        case FUTURES_BALANCE:
        case FUTURES_SWEEP:
        case TOTAL_CASH:
            // This condition reads only the user's permission from cd and nothing from the account
            // itself. Every non-null account therefore gets the same answer for these rows.
            return UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.FUTURES_CASH_BALANCE);
        case FUTURES_ACCOUNT:
        case FUTURES_CASH:
            // getFormattedValue uses the same hasAssignedFuturesAccount test, so a visible
            // FUTURES_ACCOUNT row never shows UNDEFINED.
            return account.hasAssignedFuturesAccount();
        case FX_ACCOUNT:
        case FX_BP:
        case FX_CASH:
        case FX_UPL:
        case FX_FPL:
        case FX_EQUITY:
        case FX_MARGIN:
        case FX_RISK_LEVEL:
        case FX_YEAR_COMM:
            // Visibility uses hasForexAccount, but FX_ACCOUNT formats with
            // hasAssignedForexAccount. A visible FX_ACCOUNT row can therefore still read
            // UNDEFINED.
            return account.hasForexAccount();
        default:
            // Only NET_LIQ_CHANGE reaches this branch, because every other constant has a case
            // above.
            return false;
        }
    }

    /**
     * Accounts that are neither TDA-total nor green are always allowed. A total or green account
     * needs the green-account commissions permission from the user's passport.
     */
    private boolean allowCommissionsYTD(Account account, ContextDescriptor cd) {
        UserPassport passport = UserPassportProperty.lookup(cd);
        return (!account.isTDATotalAccount() && !account.isTDAGreenAccount()) ||
            passport.isAllowed(FeaturePermission.COMMISSION_AND_FEE_YTD_FOR_GREEN_ACCOUNTS);
    }

    /**
     * An account counts as a DTBP account when its remaining day-trading buying power is a number
     * and its DTBP time is nonzero. A NaN remaining value or a zero time makes it false.
     */
    private static boolean isDtbpAccount(Account account) {
        return !Double.isNaN(account.getDTBPRemaining()) && account.getDTBPTime() != 0.0;
    }

    /**
     * With the futures cash permission, the swept futures cash is subtracted from total cash: a
     * total of 10,000 with 2,500 swept gives 7,500. Without the permission the total is returned
     * unchanged. The full total stays available through the TOTAL_CASH row.
     */
    private static double getCash(ContextDescriptor cd, Account account) {
        double cash = account.getSummary().getTotalCash();
        boolean isUseFuturesSweep = UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.FUTURES_CASH_BALANCE);
        if (isUseFuturesSweep) {
            return cash - account.getFuturesCashSweeped();
        } else {
            return cash;
        }
    }

    /**
     * A null account yields null. In privacy mode every rule yields the same fixed mask. Otherwise
     * the value is read from the account and formatted, with currency conversion for money
     * amounts.
     */
    public String getFormattedValue(ContextDescriptor cd, Account account) {
        if (account == null)
            return null;
        // The privacy check runs before any account field is read, so even account identifiers and
        // counts are masked.
        if (PrivacyModeProperty.KEY.isPrivacy(cd)) {
            return "**************";
        }
        // tdaData may be null, and each case that uses it substitutes NaN in that case. The forex
        // data and forex currency are used only by the FX cases.
        TDAAccountData tdaData = account.getTdaAccountData();
        // bc converts every non-forex money value. The FX cases convert with fxbc instead.
        Currency bc = account.getCurrency();
        ForexAccountData fxAcc = account.getForexAccountData();
        Currency fxbc = account.getForexCurrency();
        switch (this) {
        case NET_LIQ:
            // The 0 argument is passed to account.getNetLiq unchanged.
            return ExtCommonFormatters.convertAndFormatMoney(account.getNetLiq(0), cd, bc);
        case OPTION_BP:
            return ExtCommonFormatters.convertAndFormatBP(account.getOptionBP(), cd, bc);
        case STOCK_BP:
            return ExtCommonFormatters.convertAndFormatBP(account.getStockBP(), cd, bc);
        case DTBP:
            // Day-trading buying power is derived from the account summary by DayTradingRules
            // rather than read from a field of the account.
            return ExtCommonFormatters.convertAndFormatBP(DayTradingRules.getDayTradeBuyingPower(account.getSummary()), cd, bc);
        case DT_LEFT:
            // The day-trade count is rendered as a plain integer, without currency formatting.
            return String.valueOf(DayTradingRules.getAllowedDayTrades(account.getSummary()));
        case UNSETTLED_CASH:
            return ExtCommonFormatters.convertAndFormatMoney(account.getUnsettledCashBalance(), cd, bc);
        case CASH_AND_MONEY_MARKET_FUNDS:
            // Uses getCash, so with the futures cash permission the swept futures cash is left out
            // of this figure.
            return ExtCommonFormatters.convertAndFormatMoney(getCash(cd, account), cd, bc);
        case EQUITY_COMMISSIONS_FEES_YTD:
            // isVisible is re-checked here, so without the commissions permission NaN is formatted
            // even if a caller asks for the value of a hidden row.
            return ExtCommonFormatters.
                convertAndFormatMoney(isVisible(account, cd) ?
                      account.getEquityCommissionsYTD() : Double.NaN, cd, bc);
        case FUTURES_COMMISSIONS_YTD:
            return ExtCommonFormatters.
                convertAndFormatMoney(isVisible(account, cd) ?
                      account.getFuturesCommissionsYTD() : Double.NaN, cd, bc);
        case TOTAL_COMMISSIONS_FEES_YTD:
            return ExtCommonFormatters.
                convertAndFormatMoney(isVisible(account, cd) ?
                      account.getTotalCommissionsYTD() : Double.NaN, cd, bc);
        case INTRADAY_LIQ_FUNDS:
            return ExtCommonFormatters.convertAndFormatMoney(account.getIntradayLiqFunds(), cd, bc);
        case REGULAR_FUTURES_MARGIN:
            return ExtCommonFormatters.convertAndFormatMoney(account.getRegularFuturesMargin(), cd, bc);
        case INTRADAY_FUTURES_MARGIN:
            return ExtCommonFormatters.convertAndFormatMoney(account.getFuturesMargin(), cd, bc);
        case INTRADAY_FUTURES_MARGIN_PERCENTAGE:
            // The percentage is passed as a ratio from getIntradayFuturesMarginPercentage. It is
            // NaN when intraday margining does not apply.
            return CommonFormatters.formatPercent(getIntradayFuturesMarginPercentage(account, cd));
        case OVERNIGHT_FUTURES_BP:
            return ExtCommonFormatters.convertAndFormatMoney(account.getOvernightFuturesBP(), cd, bc);
        case FUTURES_VOLUME_MTD:
            // Futures volume is a count, not money, so it is formatted with DOUBLE3 and not
            // currency-converted.
            return DoubleFormat.DOUBLE3.format(account.getSummary().getFuturesVolumeMTD());
        case AVAILABLE_FUNDS_FOR_TRADING:
            return ExtCommonFormatters.
                convertAndFormatMoney(tdaData != null ?
                tdaData.getAvailableFundsForTradingWithMmf() : Double.NaN, cd, bc);
        case LONG_STOCK_VALUE:
            return ExtCommonFormatters.
                convertAndFormatMoney(tdaData != null ?
                tdaData.getLongStockValue() : Double.NaN, cd, bc);
        case LONG_MARGINABLE_VALUE:
            return ExtCommonFormatters.
                convertAndFormatMoney(tdaData != null ?
                tdaData.getLongMarginableValue() : Double.NaN, cd, bc);
        case SHORT_MARGINABLE_VALUE:
            return ExtCommonFormatters.
                convertAndFormatMoney(tdaData != null ?
                tdaData.getShortMarginableValue() : Double.NaN, cd, bc);
        case MARGIN_EQUITY:
            return ExtCommonFormatters.
                convertAndFormatMoney(tdaData != null ?
                tdaData.getMarginEquity() : Double.NaN, cd, bc);
        case EQUITY_PERCENTAGE:
            // The stored equity percentage is divided by 100 before formatting, e.g. 45 becomes
            // 0.45. This matches the ratio form that INTRADAY_FUTURES_MARGIN_PERCENTAGE passes to
            // formatPercent.
            return CommonFormatters.formatPercent(tdaData != null ?
                tdaData.getEquityPercentage() / 100 : Double.NaN);
        case MAINTENANCE_REQUIREMENT:
            return ExtCommonFormatters.
                convertAndFormatMoney(tdaData != null ?
                tdaData.getMaintenanceRequirement() : Double.NaN, cd, bc);
        case SHORT_BALANCE:
            return ExtCommonFormatters.convertAndFormatMoney(account.getShortSubaccountBalance(), cd, bc);
        case MARGIN_BALANCE:
            return ExtCommonFormatters.convertAndFormatMoney(account.getMarginSubaccountBalance(), cd, bc);
        case CASH_BALANCE:
            return ExtCommonFormatters.convertAndFormatMoney(account.getCashSubaccountBalance(), cd, bc);
        case MONEY_MARKET_BALANCE:
            return ExtCommonFormatters.
                convertAndFormatMoney(tdaData != null ?
                tdaData.getMoneyMarketBalance() : Double.NaN, cd, bc);
        case CASH_AVAILABLE_FOR_TRADING:
            return ExtCommonFormatters.
                convertAndFormatMoney(account.getAvailableFundsForTradingWithMmf(), cd, bc);
        case CASH_AVAILABLE_FOR_WITHDRAWAL:
            return ExtCommonFormatters.
                convertAndFormatMoney(account.getAvailableFundsForWithdrawalWithMmf(), cd, bc);
        case MONEY_MARKET_WITHOUT_ACC_INT:
            return ExtCommonFormatters.
                convertAndFormatMoney(tdaData != null ?
                tdaData.getMoneyMarketBalance() - tdaData.getInitialAccruedInterest() : Double.NaN, cd, bc);
        case ACCRUED_INTEREST:
            return ExtCommonFormatters.
                convertAndFormatMoney(tdaData != null ?
                tdaData.getInitialAccruedInterest() : Double.NaN, cd, bc);
        case FREE_TRADES:
            // The free-trade count is a plain integer string. isVisible shows this row only when
            // the count is above zero.
            return String.valueOf(account.getTotalFreeTradesCount());
        case FUTURES_BALANCE:
            return ExtCommonFormatters.
                convertAndFormatMoney(account.getFuturesSubaccountBalance(), cd, bc);
        case FUTURES_SWEEP:
            return ExtCommonFormatters.
                convertAndFormatMoney(getFuturesSweepsValue(account), cd, bc);
        case TOTAL_CASH:
            // This is the summary total without subtracting swept futures cash, unlike
            // CASH_AND_MONEY_MARKET_FUNDS.
            return ExtCommonFormatters.
                convertAndFormatMoney(account.getSummary().getTotalCash(), cd, bc);
        case FUTURES_ACCOUNT:
            // Returns the futures account identifier as is, with no formatting.
            return account.hasAssignedFuturesAccount() ? account.getFuturesAccount() : UNDEFINED;
        case FUTURES_CASH:
            return ExtCommonFormatters.convertAndFormatMoney(account.getFuturesCashSweeped(), cd, bc);
        case FX_ACCOUNT:
            return account.hasAssignedForexAccount() ? account.getForexAccount() : UNDEFINED;
        case FX_BP:
            // Buying-power values go through convertAndFormatBP rather than the money formatter,
            // as do the OPTION_BP, STOCK_BP and DTBP values.
            return ExtCommonFormatters.convertAndFormatBP(fxAcc.getForexBp(), cd, fxbc);
        case FX_CASH:
            return ExtCommonFormatters.convertAndFormatMoney(fxAcc.getCash(), cd, fxbc);
        case FX_UPL:
            return ExtCommonFormatters.convertAndFormatMoney(fxAcc.getUpl(), cd, fxbc);
        case FX_FPL:
            return ExtCommonFormatters.convertAndFormatMoney(fxAcc.getFloatingPL(), cd, fxbc);
        case FX_EQUITY:
            return ExtCommonFormatters.convertAndFormatMoney(fxAcc.getEquity(), cd, fxbc);
        case FX_MARGIN:
            return ExtCommonFormatters.convertAndFormatMoney(fxAcc.getMargin(), cd, fxbc);
        case FX_RISK_LEVEL:
            // Margin and equity are rounded to two decimals before the ratio, e.g. 1234.567
            // becomes 1234.57, so the risk level is computed from the rounded amounts. The result
            // is a percent, not converted by currency.
            int precision = 2;
            final double margin = TosMath.round(fxAcc.getMargin(), precision);
            final double equity = TosMath.round(fxAcc.getEquity(), precision);
            return CommonFormatters.formatPercent(ForexAccountData.getRiskLevel(margin, equity));
        case FX_YEAR_COMM:
            return ExtCommonFormatters.convertAndFormatMoney(fxAcc.getCommissionsYear(), cd, fxbc);
        default:
            // Only NET_LIQ_CHANGE reaches this branch, so its formatted value is null.
            return null;
        }
    }

    /**
     * A TotalAccountSummary supplies its own GUI sweep figure. Otherwise an NG OMS account yields
     * NaN, and any other account returns its own futures sweeps.
     */
    private static double getFuturesSweepsValue(Account account) {
        AccountSummary as = account.getSummary();
        if (as instanceof TotalAccountSummary) {
            return ((TotalAccountSummary)as).getFuturesSweepsInGui();
        }
        if (account.isNgOmsAccount()) {
            return Double.NaN;
        }
        return account.getFuturesSweeps();
    }

    /**
     * Only nine constants map to an alert field. Every other rule returns null, so callers must
     * handle null before using the result.
     */
    public AlertField getAlertField() {
        switch (this) {
        case NET_LIQ:
            return AlertField.NET_LIQ;
        case OPTION_BP:
            return AlertField.OPTION_BP;
        case STOCK_BP:
            return AlertField.STOCK_BP;
        case FX_BP:
            return AlertField.FX_BUYING_POWER;
        case FX_UPL:
            return AlertField.FX_UNREALIZED_PL;
        case FX_FPL:
            return AlertField.FX_FLOATING_PL;
        case FX_EQUITY:
            return AlertField.FX_EQUITY;
        case FX_RISK_LEVEL:
            return AlertField.FX_RISK_LEVEL;
        case NET_LIQ_CHANGE:
            return AlertField.NET_LIQ_CHANGE;
        default:
            return null;
        }
    }

    /**
     * Accepts a bare label, without a group prefix. The search builds each group's prefixed key in
     * turn and returns null when no key matches.
     */
    public static AccountDisplayingRule find(String label) {
        return Util.getRule(label);
    }

    /**
     * Both conditions must hold: MarginingHelper must report intraday futures margining for this
     * account and context, and the account must hold futures or futures options.
     */
    private boolean shouldShowMarginFields(Account account, ContextDescriptor cd) {
        TosMarginingContext marginingContext = MarginingContextProperty.getMarginingContext(cd);
        return MarginingHelper.
            isIntradayFuturesMarginingApplied(account, marginingContext, coercedStrikeCalculator) &&
            account.hasFuturesOrFutureOptions();
    }

    /**
     * Uses only the margining condition, so this row can show for an account that has no futures
     * holdings.
     */
    private boolean shouldShowOvernightFuturesBP(Account account, ContextDescriptor cd) {
        TosMarginingContext marginingContext = MarginingContextProperty.getMarginingContext(cd);
        return MarginingHelper.isIntradayFuturesMarginingApplied(account, marginingContext, coercedStrikeCalculator);
    }

    /**
     * When the account id is -1, only a nonzero futures volume is required. Otherwise the account
     * also needs a positive futures limit, a nonzero billing id and a billing that is not a custom
     * rate.
     */
    private static boolean shouldShowFuturesVolumeMTD(Account account) {
        if (account.getAccountId() == -1) {
            return account.getSummary().getFuturesVolumeMTD() != 0.0;
        } else {
            return (account.getFuturesLimit() > 0) && (account.getFuturesBilling().getBillingId() != 0) &&
                (!account.getFuturesBilling().isCustomRate()) && (account.getSummary().getFuturesVolumeMTD() != 0.0);
        }
    }

    /**
     * Returns the ratio of intraday to regular futures margin: 2,500 over 10,000 gives 0.25. It is
     * NaN when intraday margining does not apply. Under double division, a zero regular margin
     * gives Infinity, or NaN when both margins are zero.
     */
    private double getIntradayFuturesMarginPercentage(Account account, ContextDescriptor cd) {
        TosMarginingContext marginingContext = MarginingContextProperty.getMarginingContext(cd);
        if (!MarginingHelper.
                isIntradayFuturesMarginingApplied(account, marginingContext, coercedStrikeCalculator)) {
            return Double.NaN;
        }
        return account.getFuturesMargin() / account.getRegularFuturesMargin();
    }

    private static class Util {

        /**
         * Keys are prefixed labels and values are the first constant registered under each key.
         * The map is filled only by the enum constructor and is read afterwards by getRule.
         */
        private static final Map<String, AccountDisplayingRule> LABEL_TO_RULE = new HashMap<String, AccountDisplayingRule>();

        /**
         * Groups are tried in declaration order: TOS, then FOREX, then FUTURES, and the first hit
         * wins. When a bare label exists under both FOREX and FUTURES, as the shared account label
         * does, the FOREX constant is returned.
         */
        private static AccountDisplayingRule getRule(String label) {
            for (Group group : Group.values()) {
                AccountDisplayingRule rule =  LABEL_TO_RULE.get(group.getPrefix() + label);
                if (rule != null) {
                    return rule;
                }
            }
            return null;
        }
    }

    /**
     * Returns list of rule for the specified <code>group</code>,
     * if the <code>group</code> is <code>null</code> return all possible rules
     */
    public static List<AccountDisplayingRule> values(Group group) {
        // values() returns a fresh array on every call. Arrays.asList wraps it in a fixed-size
        // list, so for a null group the result cannot be added to or removed from, while the
        // filtered result below is an ordinary ArrayList.
        AccountDisplayingRule[] values = AccountDisplayingRule.values();
        if (group == null) {
            return Arrays.asList(values);
        }
        // The capacity is sized to all constants, so the list never grows while filtering.
        // Declaration order is kept, and a group with no constants gives an empty list.
        List<AccountDisplayingRule> result = new ArrayList<AccountDisplayingRule>(values.length);
        for(AccountDisplayingRule rule : values) {
            if (rule.getGroup() == group) {
                result.add(rule);
            }
        }
        return result;
    }
}
