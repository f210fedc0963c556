/*
 * Codes for the fields an instrument column can show; IMPL_VOL through VEGA match the names the
 * full-quote decorator treats as having no value for symbols with an exchange.
 */
package com.fenvetro.tos.ui.user.columns;

public enum InstrumentColumnCode {
    INSTRUMENT_ID,
    TYPE,
    EXPIRATION,
    STRIKE,
    C_SIZE,
    D_VALUE,
    OPRA,
    DESCRIPTION,
    IS_TRADED,
    IMPL_VOL,
    DELTA,
    GAMMA,
    THETA,
    RHO,
    VEGA,
    SPC,
    SYMBOL,
    SYMBOL_SPC,
    STK_OPT_NAME,
    INITIAL_MARGIN,
    MAINTENANCE_MARGIN,
    CUSIP,
    IND_DIVISION,
    IND_SECTOR,
    IND_GROUP,
    DAYS_LEFT,
    TRADEABILITY,
    REF_SYMBOL,
    OPTION_CODE,
    FIRST_NOTICE_DATE,
    LAST_TRADE_DATE,
    SYMBOL_AND_DESCRIPTION
}
