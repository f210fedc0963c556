// Stand-in for the chart engine (com.fenvetro.toschart): told of the listed months of a product curve.
package com.fenvetro.toschart.facade.productcurve;

import java.util.List;

public interface ListedMonthListener {
    /**
     * Tells which months the root symbol has contracts listed in, as of the time.
     *
     * @param rootSymbol   the futures root
     * @param time         when the months were read
     * @param listedMonths the first day of each listed month
     */
    void listedMonthChanged(String rootSymbol, long time, List<Long> listedMonths);
}
