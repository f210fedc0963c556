package com.fenvetro.margining.kit.span;

import com.fenvetro.margining.kit.span.splitallocation.ICESpanSplitAllocationParameters;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SPAN parameter file as the server sends it: combined commodities by code, risk array
 * parameters by product, and the ICE Europe split allocations.
 */
public final class SpanParameters implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, CombinedCommodity> combinedCommodities = new LinkedHashMap<>();
    private final Map<String, CombinedCommodity> commoditiesByProduct = new HashMap<>();
    private final Map<String, RiskArrayParameters> riskArrayParameters = new HashMap<>();
    private final ICESpanSplitAllocationParameters splitAllocationParameters;

    public SpanParameters(Collection<CombinedCommodity> commodities, Collection<RiskArrayParameters> riskArrays,
        ICESpanSplitAllocationParameters splitAllocationParameters)
    {
        for (CombinedCommodity commodity : commodities) {
            combinedCommodities.put(commodity.getCode(), commodity);
            for (String product : commodity.getProducts())
                commoditiesByProduct.put(product, commodity);
        }
        for (RiskArrayParameters parameters : riskArrays)
            riskArrayParameters.put(parameters.getProductSymbol(), parameters);
        this.splitAllocationParameters = splitAllocationParameters != null ? splitAllocationParameters : ICESpanSplitAllocationParameters.EMPTY;
    }

    /**
     * @return combined commodities by code.
     */
    public Map<String, CombinedCommodity> getCombinedCommodities() {
        return Collections.unmodifiableMap(combinedCommodities);
    }

    /**
     * @return the combined commodity holding the product, or null.
     */
    public CombinedCommodity getCombinedCommodityByProduct(String productSymbol) {
        return commoditiesByProduct.get(productSymbol);
    }

    /**
     * @return risk array parameters of the product, or null.
     */
    public RiskArrayParameters getRiskArrayParameters(String productSymbol) {
        return riskArrayParameters.get(productSymbol);
    }

    public ICESpanSplitAllocationParameters getSplitAllocationParameters() {
        return splitAllocationParameters;
    }
}
