/*
 * Maps string settings to a volatility calculation strategy and an options pricing model.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.math.OptionsModel;

public interface VolatilityParameters {
    VolatilityCalculationStrategy resolveStrategy(String calculateBasedOn);

    OptionsModel resolveOptionsModel(String optionsPricingModel);
}
