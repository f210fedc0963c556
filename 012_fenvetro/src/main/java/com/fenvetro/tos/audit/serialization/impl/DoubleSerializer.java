/*
 * Serializes a Double as one entry keyed by the context, omitting null and NaN.
 */
package com.fenvetro.tos.audit.serialization.impl;

import java.util.Collections;
import java.util.Map;

public class DoubleSerializer implements Serializer<Double> {
    @Override
    public Map<String, String> serialize(String context, Double o) {
        if (o != null && !Double.isNaN(o)) {
            return Collections.singletonMap(context, Double.toString(resolveNumber(o)));
        } else {
            return Collections.emptyMap();
        }
    }

    private static double resolveNumber(double value) {
        // -0.0 == 0 is true, so negative zero is written as "0.0" rather than "-0.0".
        if (value == 0)
            return 0.;
        return value;
    }
}
