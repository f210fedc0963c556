// Stand-in for the chart engine (com.fenvetro.toschart): green up candles and red down candles.
package com.fenvetro.toschart.earnings.fitallchart.model;

import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.CandleHlocSettings;

import java.awt.Color;

public class DefaultCandleSettings implements CandleHlocSettings<ChartColor> {
    private static final ChartColor UP = new ChartColor(new Color(0, 170, 0));
    private static final ChartColor DOWN = new ChartColor(new Color(220, 0, 0));

    @Override
    public ChartColor getUpColor() {
        return UP;
    }

    @Override
    public ChartColor getDownColor() {
        return DOWN;
    }
}
