// Stand-in for the chart engine (com.fenvetro.toschart): the data the earnings compare chart shows.
package com.fenvetro.toschart.earnings.comparechart.model;

import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;

import java.util.List;

/**
 * The bars of the earnings compare chart, by time offset, and the quarters they compare.
 */
public interface EccExternalModel {
    List<EccItem> getDataItems();

    List<EarningsQuarter> getQuarters();
}
