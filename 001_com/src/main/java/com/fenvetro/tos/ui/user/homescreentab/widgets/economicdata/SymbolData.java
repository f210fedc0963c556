/*
 * Immutable holder for the description, units and frequency text extracted from an instrument,
 * with value equality over all three fields. The model relies on this equality to suppress
 * listener notifications when a reload produces identical text.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.economicdata;

import java.util.Objects;

class SymbolData {

	private final String description;
    private final String units;
	private final String frequency;

    public SymbolData(String description, String units, String frequency) {
        this.description = description;
        this.units = units;
        this.frequency = frequency;
    }

    public String getDescription() {
        return description;
    }

    public String getUnits() {
        return units;
    }

    public String getFrequency() {
        return frequency;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        SymbolData that = (SymbolData) o;
        // Null fields are allowed, and two nulls compare equal, so missing text on both sides does
        // not count as a change.
        return Objects.equals(description, that.description) &&
            Objects.equals(units, that.units) &&
            Objects.equals(frequency, that.frequency);
    }

    @Override
    public int hashCode() {
        return Objects.hash(description, units, frequency);
    }

}
