// Stand-in for the chart engine (com.fenvetro.toschart): who an earnings estimate comes from.
package com.fenvetro.toschart.earnings.fitallchart.model;

import java.util.Objects;

/**
 * A source of earnings estimates: its name, its short name and whether it gives actual or estimated
 * values. Sources with equal parts are equal.
 */
public final class EstimateDataSource {
    private final String name;
    private final String shortName;
    private final SourceType sourceType;

    public EstimateDataSource(String name, String shortName, SourceType sourceType) {
        this.name = name;
        this.shortName = shortName;
        this.sourceType = sourceType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EstimateDataSource that = (EstimateDataSource) o;
        return Objects.equals(name, that.name) && Objects.equals(shortName, that.shortName) &&
            sourceType == that.sourceType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, shortName, sourceType);
    }

    @Override
    public String toString() {
        return name;
    }

    public enum SourceType {
        ACTUAL,
        ESTIMATED
    }
}
