/*
 * Holds the localized labels and texts for the order confirmation table as string constants. Each
 * constant is the result of one LocalizerHook.getString_u call with a resource key and an English
 * text. Being static final, each is evaluated once when the class is initialized and keeps that
 * value afterward. The formatters read these constants as row labels and values.
 */
package com.fenvetro.tos.util.orderconfirmation.format;

import com.fenvetro.tos.localizer.LocalizerHook;

public class OrderConfirmationMessages {
    /**
     * Row labels for the description, conditions and cancel-conditions rows;
     * OrderConfirmationDescriptionsFormatter prefixes them with "#n " when an order has a positive
     * id.
     */
    public static final String ORDER_DESCRIPTION_NAME = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.OrderDescriptionName", "Order Description");
    public static final String ORDER_CONDITION_NAME = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.OrderConditions", "Order Conditions");
    public static final String ORDER_CANCEL_CONDITION_NAME = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.OrderCancelConditions", "Order Cancel Conditions");
    /**
     * Label and value texts for entries that cannot be computed or that have special outcomes,
     * such as an unbounded or always-negative result.
     */
    public static final String NA_VALUE = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.NAValue", "N/A");

    public static final String ALWAYS_LOSS = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.AlwaysLoss", "Always Loss");
    public static final String INFINITE = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.Infinite", "Infinite");

    /**
     * Warning text kept as a single constant, because it is a full sentence rather than a label.
     */
    public static final String CAUTION = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.Caution", "Caution - potential interest rate, dividend or assignment risks exist");

    public static final String BREAK_EVEN_STOCK_PRICES = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.BreakEvenStockPrices", "Break Even Stock Prices");
    public static final String MAX_PROFIT = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.MaxProfit", "Max Profit");
    public static final String MAX_LOSS = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.MaxLoss", "Max Loss");
    /**
     * The plain and fees variants differ only in the "+ fees" suffix. The loading, loaded and
     * on-demand variants reuse the same English texts as the plain labels, but each has its own
     * key, so they can be localized separately.
     */
    public static final String TOTAL_COST_OF_TRADE = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.TotalCostOfTrade", "Cost of Trade including commissions");
    public static final String TOTAL_COST_OF_TRADE_FEES = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.TotalCostOfTradeFees", "Cost of Trade including commissions + fees");
    public static final String TOTAL_COST_OF_TRADE_TDA_LOADING = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.TotalCostOfTradeTDALoading", "Cost of Trade");
    public static final String TOTAL_COST_OF_TRADE_TDA_LOADED = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.TotalCostOfTradeTDALoaded", "Cost of Trade including commissions");
    public static final String TOTAL_COST_OF_TRADE_ON_DEMAND = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.TotalCostOfTradeOnDemand", "Cost of Trade");  
    /**
     * Contains a {0} placeholder for the order number, for example "Cost of #2 Order including
     * commissions"; it must be filled before display.
     */
    public static final String COST_OF_ORDER = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.CostOfOrder", "Cost of #{0} Order including commissions");
    public static final String COST_OF_ORDER_FEE = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.CostOfOrderFee", "Cost of #{0} Order including commissions + fees");
    /**
     * Begins with a space because it is a suffix appended to a cost label, not a label on its own.
     */
    public static final String COST_OF_TRADE_BEST = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.CostOfOrderBest", " (Per Share Commission)");
    public static final String COST_OF_TRADE_FIXED = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.CostOfOrderFixed", " (Flat Fee)");

    public static final String RESULTING_BUYING_POWER_FOR_STOCK = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.ResultingBuyingPowerForStock", "Resulting Buying Power for Stock");
    public static final String RESULTING_BUYING_POWER_FOR_OPTIONS = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.ResultingBuyingPowerForOptions", "Resulting Buying Power for Options");
    public static final String RESULTING_BUYING_POWER_FOR_FOREX = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.ResultingBuyingPowerForForex", "Resulting Buying Power for Forex");
    /**
     * The resource key is used exactly as spelled; changing it would point the lookup at a
     * different entry.
     */
    public static final String RESULTING_DAYTRADING_BUYING_POWER = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.ResultingDaytraidingBuyingPower", "Resulting Daytrading Buying Power");
    public static final String FOREX_BUYING_POWER_EFFECT = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.ForexBuyingPower", "Forex Buying Power Effect");
    /**
     * OrderConfirmationMarginFormatter chooses between these three labels for its first
     * buying-power row.
     */
    public static final String OVERNITE_FUTURES_BUYING_POWER_EFFECT = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.OverniteFuturesBuyingPowerEffect", "Overnight Futures Buying Power Effect");
    public static final String INTRADAY_FUTURES_BUYING_POWER_EFFECT = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.IntradayFuturesBuyingPowerEffect", "Intraday Futures Buying Power Effect");
    public static final String BUYING_POWER_EFFECT = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.BuyingPowerEffect", "Buying Power Effect");

    /**
     * Both values are paired with this label in OrderConfirmationDescriptionsFormatter; the second
     * is added with an empty label, so it reads as a continuation.
     */
    public static final String IMPORTANT_NOTE = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.ImportantNote", "Important Note");
    public static final String IMPORTANT_NOTE_VALUE_1 = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.ImportantNoteValue1",
            "You have made 3 day trades in the last 5 business days and your Net Liq is less than $25 000.");
    public static final String IMPORTANT_NOTE_VALUE_2 = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.ImportantNoteValue2",
            "If you are opening a new position with this order, you will not be able to close it until tomorrow.");
    /**
     * Both use a %s placeholder, unlike the {0} style above, so they must be filled with the
     * matching formatting call.
     */
    public static final String NOT_INCLUDING_POSSIBLE_DIVIDEND_RISK = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.NontIncludingPossibleDividendRisk", "%s (not including possible dividend risk)");
    public static final String CREDIT = LocalizerHook.getString_u("commondesktop.util.OrderConfirmationModel.Credit", "credit %s");
    
    /**
     * The private constructor prevents instances, because the class only holds constants.
     */
    private OrderConfirmationMessages() {
    }
}
