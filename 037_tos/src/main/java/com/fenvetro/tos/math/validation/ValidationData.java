/*
 * Exposes buying-power number sets for options, stocks, day trading and forex, the futures margin,
 * futures buying-power effects and net-liquidation requirements, and a single-order PnR riskiness
 * flag.
 */
package com.fenvetro.tos.math.validation;

/**
 * Abstraction of the result of 'what-if' computations.
 */
public interface ValidationData {

  ValidationNumberSet getOptionBP();

  ValidationNumberSet getStockBP();

  ValidationNumberSet getDayTradingBP();

  ValidationNumberSet getForexBP();

  ValidationNumberSet getFuturesMargin();

  double getRegularFuturesBPEffect();

  double getFuturesBPEffect();

  double getFuturesNetLiqReq();

  double getFuturesOptionsNetLiqReq();

  double getFuturesIraNetLiqReq();

  boolean isSingleOrderPnrRisky();
}
