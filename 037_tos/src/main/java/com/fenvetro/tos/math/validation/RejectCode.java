package com.fenvetro.tos.math.validation;

/**
 * Result of the reject rules. Each validation result carries exactly one code.
 */
public enum RejectCode {
  /**
   * Returned when there are no orders or every reject rule passes.
   */
  OK,
  NO_CUSIP,
  NO_TRADING,
  NO_EQUITY_TRADING,
  NO_OPTION_TRADING,
  NO_SHORT_STOCK_ON_CASH, // NoShortStockOnCash account restriction
  NO_SHORT_BONDS, // insufficient quantity available to short
  NO_SHARES_OVERSELL, // no more shares available to sell
  NO_FUND_OVERSELL, // no more shares available to sell
  NO_SHORT_UNMARGINABLE, // NoShortUnmarginable account restriction
  NO_NON_NEGOTIABLE_ORDERS,
  NO_AMOUNT_OVERSELL,
  CANNOT_OPEN_NEW_TRADE_POSITIONS,
  CANNOT_OPEN_NEW_FOREX_POSITIONS,
  CANNOT_OPEN_NEW_FUTURES_POSITIONS,
  CANNOT_OPEN_NEW_POSITIONS,
  NO_FOREX_TRADING,
  NO_FUTURES_TRADING,
  FX_BP_BELOW_ZERO,
  IRA_FUTURES_INSUFFICIENT_NETLIQ, // Futures trader has insufficient NetLiquidating Value in IRA account
  FUTURES_LIMIT_EXCEEDED,
  ONLY_FUTURES, // only futures trading is available
  ONLY_FX, // only fx trading is available
  ONLY_FX_FUTURES,  // only fx & futures trading are available
  NO_FUNDS_AND_BONDS,
  DAY_TRADES_EM_REJECT,
  DAY_TRADES_LIMIT, // day trades limit exceeded
  TINY_ACCOUNT_SHORT_STOCK,
  TINY_ACCOUNT_MARGIN_BUY_STOCK,
  TINY_ACCOUNT_REUSE_FUNDS_INTRADAY,
  TDAU_NON_STANDARD_OPTION,
  TDAU_TRADING_CAP_EXCESS,
  HARD_TO_BORROW,
  DTBP_PROHIBITED_POSITION,
  DTBP_BELOW_ZERO,
  DTBP_NOT_AVAILABLE,
  MISSING_QUOTES,
  NO_OPENING_SPREADS_ON_CASH_ACCOUNT,
  NO_OTC_SHORT_SELL,
  NO_OTC_STOCK_OPENING,
  EM_RESTRICTION,
  CANNOT_USE_OVERNIGHT,
  CANNOT_USE_INTRADAY_AND_OVERNIGHT,
  FUTURES_MARGIN_NOT_AVAILABLE,
  BP_PROHIBITED_POSITION,
  BP_BELOW_ZERO,
  NO_SHORT_SELLS,
  FUTURES_INSUFFICIENT_NETLIQ,
  FUTURES_OPTIONS_INSUFFICIENT_NETLIQ,
  TRADE_LIMITS_EXCEEDED, // One or more orders exceed trade limits
  VERIFICATION_FAILED,
  INVALID_PRICE_INCREMENT,
  NO_EXTO_OCO,
  OCO_TIF_MISMATCH,
  NON_TRADABLE_INSTRUMENT,
  BLASTALL_NO_INST_TRADING_GENERIC_MSG,
  /**
   * Used only by OrderValidationResult.EMPTY_RESULT, never returned by a rule here.
   */
  EMPTY_VALIDATION_RESULT // holds the state of an empty validation result stub object
}
