/*
 * Converts the margining kit's spread charge method into the matching margins service constant and
 * returns null when given null.
 */
package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.spanmargin.SpreadChargeParameters;

public final class MLEnumMapper {

    private MLEnumMapper() {
        // utility class
    }

    public static SpreadChargeParameters.SpreadChargeMethod getChargeMethod(
            com.fenvetro.margining.kit.span.SpreadChargeParameters.SpreadChargeMethod value) {
        if (value != null) {
            switch (value) {

                case NONE:
                    return SpreadChargeParameters.SpreadChargeMethod.NONE;
                case TABLE:
                    return SpreadChargeParameters.SpreadChargeMethod.TABLE;

                // Any constant other than NONE or TABLE throws IllegalArgumentException naming the
                // value instead of falling back to a default.
                default:
                    throw new IllegalArgumentException("Unsupported SpreadChargeMethod " + value);
            }
        } else {
            return null;
        }
    }

}
