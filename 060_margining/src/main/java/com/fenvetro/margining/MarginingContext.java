package com.fenvetro.margining;

import com.fenvetro.tos.data.mrp.MarginLimits;
import com.fenvetro.tos.data.mrp.VolatilityParameters;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;

/**
 * The market data and settings margin calculations read: option series volatilities of an
 * underlying, the volatility strategy and pricing model per underlying, and the margin limits.
 */
public interface MarginingContext {
    /**
     * @return volatilities of the option series on the underlying, null if none are known.
     */
    VolatilityContainer getVolatilityContainer(String underlyingSymbol);

    /**
     * @return how volatility and option prices are computed per underlying, null if not set.
     */
    VolatilityParameters getVolatilityParameters();

    MarginLimits getMarginLimits();
}
