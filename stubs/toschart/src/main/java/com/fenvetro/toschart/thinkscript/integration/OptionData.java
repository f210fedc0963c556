// Stand-in for the chart engine (com.fenvetro.toschart): an option as thinkScript reads it.
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.math.PricingParameters;

public class OptionData {
    private final String symbol;
    private final PricingParameters pricingParameters;
    private final String description;

    /**
     * @param symbol            the option symbol without its leading mark
     * @param pricingParameters what the option is priced with
     * @param description       the option as the user reads it
     */
    public OptionData(String symbol, PricingParameters pricingParameters, String description) {
        this.symbol = symbol;
        this.pricingParameters = pricingParameters;
        this.description = description;
    }

    public String getSymbol() {
        return symbol;
    }

    public PricingParameters getPricingParameters() {
        return pricingParameters;
    }

    public String getDescription() {
        return description;
    }
}
