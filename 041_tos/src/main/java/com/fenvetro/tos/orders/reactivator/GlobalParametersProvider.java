package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.tos.data.GlobalParameters;

/**
 * Provides access to the global parameters.
 */

public interface GlobalParametersProvider { //NOSONAR

  /**
   * LinkPriceCalculator reads this on every MPV rounding check instead of keeping the value.
   */
  public GlobalParameters getGlobalParameters();

}
