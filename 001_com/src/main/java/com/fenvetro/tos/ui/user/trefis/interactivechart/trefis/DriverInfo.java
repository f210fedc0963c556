/*
 * Sums up a driver as its title plus the formatted first and last values of its USER chart series,
 * all worked out once in the constructor. If there is no such series, or it is empty, the
 * constructor throws TrefisBadDataException.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis;

import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.ValueFormatter;
import com.insightguru.ameritrade.ChartPoint;
import com.insightguru.ameritrade.ChartSeries;
import com.insightguru.ameritrade.ChartSeriesType;
import com.insightguru.ameritrade.Driver;

import java.util.List;

class DriverInfo {
    private final String name;
    private final String leftValue;
    private final String rightValue;

    DriverInfo(Driver driver) throws TrefisBadDataException {
        name = TrefisUtils.getDriverTitle(driver);
        List<ChartPoint> data = null;
        // No break: when several USER series exist, the last one wins.
        for (ChartSeries chartSeries : driver.getChartSeries()) {
            if (chartSeries.getType() == ChartSeriesType.USER) {
                data = chartSeries.getChartData();
            }
        }
        if (data != null && data.size() >= 1) {
            // Both ends are multiplied by the unit's multiplier before formatting; a single-point
            // series gives the same text on both sides.
            double multiplier = TrefisUtils.getValueMultiplier(driver.getUnit());
            double[] values = new double[2];
            values[0] = data.get(0).getValue() * multiplier;
            values[1] = data.get(data.size() - 1).getValue() * multiplier;
            ValueFormatter formatter = TrefisUtils.getChartValueFormatter(driver.getUnit());
            // The one-argument format derives the range from these two values alone.
            String[] text = formatter.format(values);
            leftValue = text[0];
            rightValue = text[1];
        } else {
            throw new TrefisBadDataException("No or empty User chart series");
        }
    }

    public String getName() {
        return name;
    }

    public String getLeftValue() {
        return leftValue;
    }

    public String getRightValue() {
        return rightValue;
    }
}
