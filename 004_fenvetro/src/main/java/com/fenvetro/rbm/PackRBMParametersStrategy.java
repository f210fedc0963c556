package com.fenvetro.rbm;

import java.util.Map;
import java.util.Set;

/**
 * Pack rbm parameters with some strategy
 */
public interface PackRBMParametersStrategy {

    /**
     * Converts information about rbm groups from symbol -> group map to class -> group map
     * by resolving name conflicts etc.
     * Use underlyingToClassMap to keep old class names for underlying.
     *
     * There are preconditions that there is at least group for each symbol
     * - <code>allUnderlyings</code> contains all the symbols for rbm groups
     *
     * @param underlyingToGroupMap symbol -> rbm group map
     * @param allUnderlyings sorted ordered symbols
     * @param underlyingToClassMap symbol -> class map
     * @return resolved rbm parameters
     */
    public RBMParameters packRBMParameters( Map<String, RBMGroup> underlyingToGroupMap,
        Map<String, Double> underlyingToMinimumMap, Set<String> ignoreImports, String[] allUnderlyings,
        Map<String, String> underlyingToClassMap);

}
