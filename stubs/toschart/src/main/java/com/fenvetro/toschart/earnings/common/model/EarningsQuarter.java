// Stand-in for the chart engine (com.fenvetro.toschart): a fiscal quarter of earnings charts.
package com.fenvetro.toschart.earnings.common.model;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A fiscal quarter, 1 to 4, of a fiscal year. Quarters order by year, then quarter.
 */
public final class EarningsQuarter implements Comparable<EarningsQuarter> {
    private static final int QUARTERS_IN_YEAR = 4;

    private final int year;
    private final int quarter;

    public EarningsQuarter(int year, int quarter) {
        this.year = year;
        this.quarter = quarter;
    }

    public int getYear() {
        return year;
    }

    public int getQuarter() {
        return quarter;
    }

    /**
     * Returns the quarter before this one, e.g. Q1 2024 gives Q4 2023.
     */
    public EarningsQuarter previous() {
        return quarter > 1 ? new EarningsQuarter(year, quarter - 1) : new EarningsQuarter(year - 1, QUARTERS_IN_YEAR);
    }

    @Override
    public int compareTo(@NotNull EarningsQuarter other) {
        return year != other.year ? Integer.compare(year, other.year) : Integer.compare(quarter, other.quarter);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EarningsQuarter)) {
            return false;
        }
        EarningsQuarter that = (EarningsQuarter) o;
        return year == that.year && quarter == that.quarter;
    }

    @Override
    public int hashCode() {
        return Objects.hash(year, quarter);
    }

    @Override
    public String toString() {
        return "Q" + quarter + " " + year;
    }
}
