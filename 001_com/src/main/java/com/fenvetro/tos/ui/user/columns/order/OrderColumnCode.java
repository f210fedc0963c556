/*
 * Lists the column identifiers for order tables, grouped into general order columns, strategy and
 * alert columns, and forex order and trade columns. The constants carry no data, so each is
 * identified only by its name and position.
 */
package com.fenvetro.tos.ui.user.columns.order;

/**
 * Standard order column codes.
 * <br>All new column codes should be added in this file.
 */
public enum OrderColumnCode {

    // ========== Order columns ==========
    TIME_PLACED,
    TIME_FILLED,
    TIME_CANCELLED,
    TIME_CLOSED,
    ORDER_ID,
    REF_ID,
    TICKET_ID,
    ACCOUNT,
    FOREX_ACCOUNT,
    ORIGIN_ORDER_ID,
    SPREAD,
    LEG_SIDE,
    LEG_QTY,
    LEG_POS_EFFECT,
    LINKED_QTY,
    SYMBOL,
    LINK,
    PRICE,
    LABELED_PRICE,
    LINK_LABELED_PRICE,
    MARK_PRICE,
    PRICE_MODE,
    ORDER_TYPE,
    SPECIAL_INSTRUCTION,
    INSTR,
    EXCHANGE,
    STATUS,
    NOTES,
    DESCRIPTION,
    SIM_DELTA,
    SIM_GAMMA,
    SIM_THETA,
    SIM_RHO,
    SIM_VEGA,
    OPERATOR,
    PROFIT_PROB,
    MAX_PROFIT,
    PL_MARGIN,
    FRONT_VOL,
    BACK_VOL,
    PIN,
    ANALYSIS_VIEW,
    ANALYSIS_VIEW_DRAW,
    VOL_DIFF,
    SPREAD_DELTA,
    SIMULATED_MARGIN_REQ,
    SIMULATED_BP_EFFECT,
    /**
     * Stays in place though deprecated, because removing or moving any constant shifts the ordinal
     * of every constant after it.
     */
    @Deprecated EMPTY_COLUMN,
    SIM_VOL,
    THRESHOLD,
    VOL_ADJ,
    VOL_ADJ_MODE,
    SIM_YIELD,
    SIMULATION_TIME,
    SIMULATION_PL,
    DELETE,
    USER_NAME,
    DETAILS,
    SENDER_USER,
    SIMULATION_VIEW_PL,
    OFFSET_VALUE,
    TAG,
    DETAILS2,
    EXTERNAL_STATUS,
    ORDER_REASON,
    SELLOUT,
    SOLICITED,
    DISCRETIONARY,
    FUTURES_ACCOUNT,

    // ========== Strategy/alert columns ==========
    TAX_LOT,
    DRAWING_ALERT_OPERATOR,

    // ========== Forex orders/trades columns ==========
    BROKER,
    /**
     * Closes the constant list, so a new constant goes before this semicolon, in the group it
     * belongs to.
     */
    ;
}
