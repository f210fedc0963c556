/*
 * Holds a symbol's description plus initial and maintenance margin fractions, with the PercentA
 * and PercentB accessors aliasing the two margins. Identity for equals and hashCode is the symbol
 * alone, while hasSameValues compares every field. Instances are mutable, and clone copies them
 * field by field.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * InstrumentParameters class represents instrument extended properties.
 *
 */
public class InstrumentParameters implements Cloneable, Serializable {

    private static final long serialVersionUID = -9021784749343955064L;

    private String symbol;
    private String description;
    /**
     * Defaults of 0.5 and 0.3 hold unless the three-argument constructor or the setters replace
     * them.
     */
    private double initialMargin = 0.5;
    private double maintenanceMargin = 0.3;

    public InstrumentParameters(String symbol) {
        this.symbol = symbol;
    }

    public InstrumentParameters(String symbol, String description) {
        this.symbol = symbol;
        this.description = description;
    }

    public InstrumentParameters(String symbol, double percentA, double percentB) {
        this.symbol = symbol;
        this.initialMargin = percentA;
        this.maintenanceMargin = percentB;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Changing the symbol changes equals and hashCode, so a copy already stored in a hash-based
     * collection will no longer be found under its new key.
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getInitialMargin() {
        return initialMargin;
    }

    public void setInitialMargin(double initialMargin) {
        this.initialMargin = initialMargin;
    }

    public double getMaintenanceMargin() {
        return maintenanceMargin;
    }

    public void setMaintenanceMargin(double maintenanceMargin) {

        this.maintenanceMargin = maintenanceMargin;
    }

    /** Same as {@link #getInitialMargin()} */
    public double getPercentA() {
        return initialMargin;
    }

    /** Same as {@link #setInitialMargin(double)} */
    public void setPercentA(double percentA) {
        this.initialMargin = percentA;
    }

    /** Same as {@link #getMaintenanceMargin()} */
    public double getPercentB() {
        return maintenanceMargin;
    }

    /** Same as {@link #setMaintenanceMargin(double)} */
    public void setPercentB(double percentB) {
        this.maintenanceMargin = percentB;
    }

    /**
     * @return true if both margin values are undefined
     */
    public boolean shouldUseDefaultMargining() {
        // Both margins must be NaN; if only one of them is NaN, this returns false.
        return Double.isNaN(initialMargin) && Double.isNaN(maintenanceMargin);
    }

    /**
     * Checks whether symbol, description and both margins match, margins within a small tolerance.
     *
     * @param other Instrument parameters to be checked against current.
     * @return {@code true} if both instrument parameters has a same values
     */
    public boolean hasSameValues(InstrumentParameters other) {
        // Margins match within 1e-6, so 0.5 and 0.5000005 count as the same. NaN margins never
        // match, because the difference is NaN and the comparison is false. A null symbol on this
        // instance throws.
        return symbol.equals(other.symbol) &&
                (Objects.equals(description, other.description) || (description != null &&
                        description.equals(other.description))) &&
                Math.abs(initialMargin - other.initialMargin) < 1e-6 &&
                Math.abs(maintenanceMargin - other.maintenanceMargin) < 1e-6;
    }

    @Override
    public boolean equals(Object o) {
        // Compares symbols only, so parameters that differ only in their margins are equal.
        return (o instanceof InstrumentParameters) &&
                ((InstrumentParameters) o).getSymbol().equals(symbol);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(symbol);
    }

    @Override
    public String toString() {
        return "InstrParams[" + "\"" + symbol + "\"" +
                ", im " + initialMargin +
                ", mm " + maintenanceMargin +
                "]";
    }

    @Override
    public InstrumentParameters clone() {
        try {
            // Every field is a String or a double, so the copy shares no mutable state with the
            // original.
            return (InstrumentParameters) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
