// Stand-in for the chart engine (com.fenvetro.toschart): the forex style settings of a chart.
package com.fenvetro.toschart.model;

import com.dxfeed.event.candle.CandlePrice;

import java.io.Serializable;

public class ForexStyleSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    private CandlePrice priceType = CandlePrice.LAST;

    /**
     * Which price of forex quotes the bars are made of.
     */
    public CandlePrice getPriceType() {
        return priceType;
    }

    public void setPriceType(CandlePrice priceType) {
        this.priceType = priceType;
    }
}
