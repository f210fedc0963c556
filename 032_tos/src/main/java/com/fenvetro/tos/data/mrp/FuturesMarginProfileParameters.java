/*
 * Reads a profile's numeric or date value for a futures parameter.
 */
package com.fenvetro.tos.data.mrp;

import java.util.Date;

public interface FuturesMarginProfileParameters {
    double getValue(FuturesMarginProfileParameter parameter);

    Date getTimeValue(FuturesMarginProfileParameter parameter);

}
