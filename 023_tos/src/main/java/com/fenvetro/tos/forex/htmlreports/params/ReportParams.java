/*
 * Collects typed report parameters in a map from descriptor to value that keeps insertion order.
 * addParam checks each value's class against its descriptor, and getParamValue reads it back with
 * a cast. merge copies in another set's parameters without overwriting the ones already present.
 */
package com.fenvetro.tos.forex.htmlreports.params;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ReportParams implements Serializable {
    private final Map<ReportParamDescriptor<?>, Object> params = new LinkedHashMap<>();

    /**
     * Both arguments must be non-null, and the value's runtime class must equal the descriptor's
     * class exactly, so subclasses are rejected. For example, AUTH_TIME accepts a Long but rejects
     * an Integer. Adding a descriptor again replaces its value but keeps its original position.
     */
    public <T extends Serializable> ReportParams addParam(ReportParamDescriptor<T> param, T value) {
        Objects.requireNonNull(param);
        Objects.requireNonNull(value);
        if (param.getParamValueClass() != value.getClass()) {
            throw new IllegalArgumentException("Generics violation, expected:" + param + ", actual:" + value);
        }
        params.put(param, value);
        return this;
    }

    public <T extends Serializable> T getParamValue(ReportParamDescriptor<T> name) {
        // Returns null for an absent parameter. The unchecked cast matches because addParam only
        // stores values of the descriptor's class.
        return (T) params.get(name);
    }

    public List<ReportParamDescriptor<?>> getParams() {
        // Returns a copy in insertion order, so callers may change the list without affecting this
        // object.
        return new ArrayList<>(params.keySet());
    }

    // adds only the parameters that are not already present
    public void merge(ReportParams otherParams) {
        for (ReportParamDescriptor otherParam : otherParams.getParams()) {
            if (!params.keySet().contains(otherParam)) {
                // Values are read from the other object's map, which already passed that object's
                // own addParam class check. Each copied entry is added after this object's
                // existing ones.
                params.put(otherParam, otherParams.getParamValue(otherParam));
            }
        }
    }
}
