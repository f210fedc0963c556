package com.fenvetro.tos.math.validation;

/**
 * Constants carry no data of their own. The message text exists only in each javadoc, so codes
 * with identical text, such as the two EM_CALL codes, are told apart by name alone. Renaming a
 * constant changes what name() returns and what valueOf() accepts.
 */
public enum WarningCode {
    /** This is a "front end load" mutual fund, sales and sales charges may be applicable.*/
    FRONT_END_LOAD_FUND,

    /** This trade will cause an Equity Maintenance Call.*/
    EM_CALL_OPENING_TRADE,

    /** This trade will cause an Equity Maintenance Call.*/
    EM_CALL_DAY_TRADE,

    /**This order has been identified as "day trade". You are designated as a pattern day trader because you have
    executed four (4) or more round turns in the past 5 business days. Pattern day traders are required to maintain
    net liquidating equity of $25,000.
    */
    DT_OPENING_BELOW_25K,

    /** This order has been identified as "non day trade". You are designated as a pattern day trader due to executing
    four (4) or more round turns in the past 5 business days. Pattern day traders are required to maintain net
    liquidating equity above $25,000, and you may temporarily have below that amount.*/
    DT_CLOSING_ABOVE_25K,

    /** This order has been identified as "day trade". You are designated as a pattern day trader due to executing
    four (4) or more round turns in the past 5 business days. Pattern day traders are required to maintain net
    liquidating equity above $25,000, but you may temporarily have below that amount.*/
    DT_OPENING_ABOVE_25K,

    /** You are about to use overnight funds that are not available for settlement prior to the next business day.
    Please be warned that: this could result in an additional Liquidating Equity Deficit charge.*/
    OVERNIGHT_FUNDS_USED,

    /** Cancelling an open order prior to its execution may result in possible loss of priority to remaining orders.*/
    CANCEL_WORKING_ORDER,

    /** This account is not allowed to buy or sell orders for this security. All orders for this security ticker will
    be rejected. The trader should refer to the "Account Trade Restrictions" for more information.*/
    ACCOUNT_TRADE_RESTRICTION,

    /** This is an order in the restricted account type scope which cannot be executed until another order is sent. */
    CITI_TRADE_RESTRICTION,

    /** This order is for an instrument in the Autotrade Position scope which cannot be executed until another order
    is sent.
    */
    AUTOTRADE_POSITION_CLOSING_TRADE;
}
