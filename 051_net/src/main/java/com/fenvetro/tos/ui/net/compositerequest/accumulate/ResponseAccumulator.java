package com.fenvetro.tos.ui.net.compositerequest.accumulate;

/**
 * Defines a callback which receives results from different platforms.
 */
@FunctionalInterface
public interface ResponseAccumulator<T> {
  /**
   * The order is fixed: the tos result comes first and the ng-oms result second.
   */
  T accumulate(T tosResult, T ngOmsResult);
}
