// Stand-in for the chart engine (com.fenvetro.toschart): one bar of the earnings compare chart.
package com.fenvetro.toschart.earnings.comparechart.model;

import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;

/**
 * The values of each quarter at one time offset from its release; NaN where a quarter has none.
 */
public interface EccItem {
    /**
     * The offset from the release in milliseconds, negative before it.
     */
    long getTimeOffset();

    double getIV(EarningsQuarter quarter);

    double getHV(EarningsQuarter quarter);

    double getStraddlePrice(EarningsQuarter quarter);

    double getStockPrice(EarningsQuarter quarter);
}
