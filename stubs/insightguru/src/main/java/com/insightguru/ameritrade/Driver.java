// Stand-in for com.insightguru.ameritrade.Driver of the outside valuation model library, which no
// registry serves.
package com.insightguru.ameritrade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A forecast quantity that drives the value of a part of the company, such as a market share or a
 * margin: the service's yearly values and the user's changes to the projected ones.
 */
public final class Driver {

    private final Identifier driverIdentifier;
    private final String name;
    private final String unit;
    private final double minValue;
    private final double maxValue;
    private final String driverOverviewLink;
    private final List<ChartPoint> points;
    /**
     * The user's values of projected points, only where they differ from the service's.
     */
    private final Map<Identifier, Double> userValues = new LinkedHashMap<>();

    Driver(Identifier driverIdentifier, String name, String unit, double minValue, double maxValue,
        String driverOverviewLink, List<ChartPoint> points)
    {
        this.driverIdentifier = driverIdentifier;
        this.name = name;
        this.unit = unit;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.driverOverviewLink = driverOverviewLink;
        this.points = Collections.unmodifiableList(new ArrayList<>(points));
    }

    public Identifier getDriverIdentifier() {
        return driverIdentifier;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * The least value the user may give a projected point.
     */
    public double getMinValue() {
        return minValue;
    }

    /**
     * The greatest value the user may give a projected point.
     */
    public double getMaxValue() {
        return maxValue;
    }

    public String getDriverOverviewLink() {
        return driverOverviewLink;
    }

    /**
     * The service's series and the user's series, which has the user's value wherever one is set.
     */
    public List<ChartSeries> getChartSeries() {
        List<ChartPoint> userPoints = new ArrayList<>(points.size());
        for (ChartPoint point : points) {
            Double userValue = userValues.get(point.getPointIdentifier());
            userPoints.add(userValue == null ? point : point.withValue(userValue));
        }
        return Arrays.asList(new ChartSeries(ChartSeriesType.TREFIS, points),
            new ChartSeries(ChartSeriesType.USER, userPoints));
    }

    public boolean isUserModified() {
        return !userValues.isEmpty();
    }

    /**
     * Sets the user's values of the projected points, by point; points not in the map, reported
     * points and values equal to the service's keep the service's value.
     */
    public void setDriverModification(Map<Identifier, Double> modification) {
        userValues.clear();
        for (ChartPoint point : points) {
            Double value = modification.get(point.getPointIdentifier());
            if (point.isProjected() && value != null && value != point.getValue()) {
                userValues.put(point.getPointIdentifier(), value);
            }
        }
    }

    public void resetDriverModification() {
        userValues.clear();
    }

    /**
     * How much the user's projection scales the service's: the sum of the user's projected values
     * over the sum of the service's, or 1 when the service's sum is 0.
     */
    double userFactor() {
        double trefisSum = 0;
        double userSum = 0;
        for (ChartPoint point : points) {
            if (point.isProjected()) {
                Double userValue = userValues.get(point.getPointIdentifier());
                trefisSum += point.getValue();
                userSum += userValue == null ? point.getValue() : userValue;
            }
        }
        return trefisSum == 0 ? 1 : userSum / trefisSum;
    }

    /**
     * The user's values by point identifier.
     */
    Map<Identifier, Double> userValues() {
        return Collections.unmodifiableMap(userValues);
    }
}
