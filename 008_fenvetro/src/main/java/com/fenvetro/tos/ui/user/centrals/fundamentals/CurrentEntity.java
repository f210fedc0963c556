/*
 * Immutable row that CurrentData builds for one fundamental type, holding its current value, its
 * change from the 5-year average, and its 3-year and 5-year averages.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.tos.data.fundamental.FundamentalType;

public class CurrentEntity {
    private final FundamentalType field;
    private final double current;
    /**
     * Stored as a fraction, for example 0.2 for 20% above the 5-year average. It is NaN when
     * either input is missing or the average is zero.
     */
    private final double changeFromAverage;
    private final double average3Years;
    private final double average5Years;

    public CurrentEntity(FundamentalType field, double current, double changeFromAverage,
                         double average3Years, double average5Years)
    {
        this.field = field;
        this.current = current;
        this.changeFromAverage = changeFromAverage;
        this.average3Years = average3Years;
        this.average5Years = average5Years;
    }

    public FundamentalType getField() {
        return field;
    }

    public double getCurrent() {
        return current;
    }

    public double getChangeFromAverage() {
        return changeFromAverage;
    }

    public double getAverage3Years() {
        return average3Years;
    }

    public double getAverage5Years() {
        return average5Years;
    }

    /**
     * The entity is valid when at least one of its four numbers is finite. It is invalid only when
     * all four are NaN or infinite.
     */
    public boolean isValid() {
        return Double.isFinite(current) ||
                Double.isFinite(changeFromAverage) ||
                Double.isFinite(average3Years) ||
                Double.isFinite(average5Years);
    }
}
