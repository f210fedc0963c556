/*
 * Combines data access and calculation access so one object can fill both roles.
 */
package com.fenvetro.tos.thinkscript.strategies;

public interface StrategyCore extends StrategiesCoreDataAccess, StrategiesCalculationAccess {
}
