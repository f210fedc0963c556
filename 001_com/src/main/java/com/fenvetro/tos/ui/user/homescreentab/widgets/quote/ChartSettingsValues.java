/*
 * Keeps a fixed table that pairs each chart aggregation period with the time range to load for it.
 * The preferences panel fills its aggregation combo from allAggregationPeriods, and
 * byAggregationPeriod turns a chosen period back into its full chart settings.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.quote;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.chart.ChartSettings;

import java.util.Arrays;

/**
 * Provides values for the widget data period.
 */
class ChartSettingsValues {

  /**
   * Table order is the combo box order. Each period appears once, so a lookup matches at most one
   * entry; for example, HOUR4 maps to a 180-day range.
   */
  private static final ChartSettings[] VALUES = {
      new ChartSettings(ChartAggregationPeriod.MIN1, ChartRange.DAY1),
      new ChartSettings(ChartAggregationPeriod.MIN5, ChartRange.DAY5),
      new ChartSettings(ChartAggregationPeriod.MIN15, ChartRange.DAY5),
      new ChartSettings(ChartAggregationPeriod.MIN30, ChartRange.DAY10),
      new ChartSettings(ChartAggregationPeriod.HOUR1, ChartRange.DAY20),
      new ChartSettings(ChartAggregationPeriod.HOUR4, ChartRange.DAY180),
      new ChartSettings(ChartAggregationPeriod.DAY, ChartRange.YEAR1),
      new ChartSettings(ChartAggregationPeriod.WEEK, ChartRange.YEAR3),
      new ChartSettings(ChartAggregationPeriod.MONTH, ChartRange.YEAR10),
  };

  /**
   * Scans the nine entries in order. A period missing from the table, null included, throws
   * IllegalArgumentException instead of returning null.
   */
  public static ChartSettings byAggregationPeriod(ChartAggregationPeriod aggregationPeriod) {
    return Arrays.stream(VALUES)
      .filter(it -> it.getAggregationPeriod().equals(aggregationPeriod))
      .findAny()
      .orElseThrow(() -> new IllegalArgumentException("Unsupported aggregation period"));
  }

  /**
   * Builds a new array in table order on each call.
   */
  public static ChartAggregationPeriod[] allAggregationPeriods() {
    return Arrays.stream(VALUES)
      .map(ChartSettings::getAggregationPeriod)
      .toArray(ChartAggregationPeriod[]::new);
  }
}
