// Stand-in for the chart engine (com.fenvetro.toschart): what the earnings compare chart shows.
package com.fenvetro.toschart.earnings.comparechart.model;

import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;

import java.awt.Color;
import java.util.Collection;

public interface EccSettings {
    /**
     * Whether the chart of the value is shown.
     */
    boolean isShow(DataType dataType);

    /** The quarters drawn, one line each. */
    Collection<EarningsQuarter> getVisibleQuarters();

    Color getLineColor(EarningsQuarter quarter);
}
