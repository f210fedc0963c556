/*
 * Holds a futures margin profile's parameters as a map from parameter to MPPValues, created
 * through valueOf so that every empty map yields the shared EMPTY_PARAMETERS instance. The base
 * class calls back into getEmptyParameters, createEmptyMap and wrap. Because wrap also goes
 * through valueOf, an empty result made there collapses to the shared empty instance. getTimeValue
 * reads one parameter and returns its time only when the stored value holds one.
 */
package com.fenvetro.tos.data.mrp;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/**
 * The parameter values of a futures margin profile.
 */
public class TosFuturesMarginProfileParameters extends AbstractMarginProfileParameters<FuturesMarginProfileParameter>
    implements FuturesMarginProfileParameters, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Shared instance; valueOf returns it for every empty map.
     */
    public static final TosFuturesMarginProfileParameters EMPTY_PARAMETERS =
        new TosFuturesMarginProfileParameters(Collections.emptyMap());

    public static TosFuturesMarginProfileParameters valueOf(Map<FuturesMarginProfileParameter, MPPValues> parameters) {
        return parameters.isEmpty() ? EMPTY_PARAMETERS : new TosFuturesMarginProfileParameters(parameters);
    }

    private TosFuturesMarginProfileParameters(Map<FuturesMarginProfileParameter, MPPValues> parameters) {
        super(parameters);
    }

    @Override
    protected TosFuturesMarginProfileParameters getEmptyParameters() {
        return EMPTY_PARAMETERS;
    }

    @Override
    protected Map<FuturesMarginProfileParameter, MPPValues> createEmptyMap() {
        // New maps are EnumMaps keyed by the parameter enum, so they iterate in the enum's
        // declared order.
        return new EnumMap<>(FuturesMarginProfileParameter.class);
    }

    @Override
    protected TosFuturesMarginProfileParameters wrap(Map<FuturesMarginProfileParameter, MPPValues> parameters) {
        return valueOf(parameters);
    }

    /**
     * Returns the time the parameter holds, or null when it holds no time.
     */
    @Override
    public Date getTimeValue(FuturesMarginProfileParameter parameter) {
        MPPValues value = parameters.get(parameter);
        return value != null && value.isTime() ? value.getTime() : null;
    }
}
