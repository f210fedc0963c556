/*
 * Stores a chart aggregation period as a preference string. encode writes the period's text form,
 * and decode parses it back with CandlePeriod.parse, falling back to the node default when parsing
 * fails.
 */
package com.fenvetro.tos.ui.user.config;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.dxfeed.event.candle.CandlePeriod;

import org.jetbrains.annotations.NonNls;

public class AggregationNode extends SimpleNode<ChartAggregationPeriod> {

    public AggregationNode(@NonNls String name, ChartAggregationPeriod defValue) {
        super(name, defValue);
    }

    @Override
    protected String encode(ChartAggregationPeriod val) {
        return val == null ? null : val.getPeriod().toString();
    }

    @Override
    protected ChartAggregationPeriod decode(String value) {
        try {
            return ChartAggregationPeriod.create(CandlePeriod.parse(value));
        } catch (IllegalArgumentException ignore) {
            return defValue;
        }
    }

}
