/*
 * Evaluates a value expression and two bound expressions for each element and sorts every element
 * into matches, non-matches or errant results, and process keeps only the matches. A NaN value
 * marks an element as errant. An infinite bound is ignored, so a bound built from a blank string
 * or infinity leaves that side open. equals and hashCode compare the three expressions by their
 * source strings.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Filter that keeps elements whose value lies between the minimum and maximum expressions.
 */
public final class FilterProcessor implements Serializable, ScanElementFilterProcessor<ScanElement> {
    private static final long serialVersionUID = 4054784240530203987L;

    private final Expression value;
    private final Expression minimum;
    private final Expression maximum;

    // ========== constructor ==========

    /**
     * Constructs FILTER post-processor with all expressions specified.
     */
    public FilterProcessor(Expression value, Expression minimum, Expression maximum) {
        // All three expressions are required, which lets later methods call them without null
        // checks.
        if (value == null || minimum == null || maximum == null)
            throw new NullPointerException();
        this.value = value;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public FilterProcessor(ScannerField scannerField, double minValue, double maxValue) {
        // The field's name is parsed back into a field operand. The minimum uses minus true, so an
        // infinite minValue of either sign becomes an open negative-infinity bound, while an
        // infinite maxValue becomes positive infinity.
        this(new Expression(scannerField.name()), new Expression(minValue, true), new Expression(maxValue, false));
    }

    // ========== public methods ==========

    @Override
    public List<ScanElement> process(List<? extends ScanElement> elements) {
        return filter(elements).getMatches();
    }

    @Override
    public FilterResult filter(List<? extends ScanElement> elements) {
        List<ScanElement> matches = new ArrayList<ScanElement>();
        List<ScanElement> nonMatches = new ArrayList<ScanElement>();
        List<ScanElement> errantCalculations = new ArrayList<>();

        for (ScanElement element : elements) {
            // Both bounds are evaluated before the NaN check on the value. Because a comparison
            // with NaN is false, a NaN bound passes the element, so a value of 5 with a NaN
            // minimum still matches.
            double value = this.value.evaluate(element);
            double minimum = this.minimum.evaluate(element);
            double maximum = this.maximum.evaluate(element);

            if (Double.isNaN(value)) {
                errantCalculations.add(element);
                continue;
            }
            // Bounds are inclusive, so a value equal to the minimum or maximum matches.
            if (!Double.isInfinite(minimum) && value < minimum) {
                nonMatches.add(element);
                continue;
            }
            if (!Double.isInfinite(maximum) && value > maximum) {
                nonMatches.add(element);
                continue;
            }
            matches.add(element);
        }
        return new FilterResult(matches, nonMatches, errantCalculations);
    }

    // ========== public getters ==========

    public Expression getValue() {
        return value;
    }

    public Expression getMinimum() {
        return minimum;
    }

    public Expression getMaximum() {
        return maximum;
    }

    /**
     * Returns scanner field if this filter is applied to a single scanner field, or null otherwise.
     */
    public ScannerField getScannerField() {
        return value != null ? value.getScannerField() : null;
    }

    /**
     * Returns min filter value if it is a constant.
     */
    public double getMinValue() {
        // evaluate(null) reads constants only. A bound that refers to a scanner field gives NaN
        // here.
        return minimum.evaluate(null);
    }

    /**
     * Returns max filter value if it is a constant.
     */
    public double getMaxValue() {
        return maximum.evaluate(null);
    }

    // ========== standard implementations ==========

    @Override
    public int hashCode() {
        // The same 629 and 37 mixing as Expression.hashCode is used to combine the three
        // string-based hashes in order.
        return ((629 + value.hashCode()) * 37 + minimum.hashCode()) * 37 + maximum.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof FilterProcessor))
            return false;
        FilterProcessor filterProcessor = (FilterProcessor)obj;
        return value.equals(filterProcessor.value) &&
                minimum.equals(filterProcessor.minimum) &&
                maximum.equals(filterProcessor.maximum);
    }

    @Override
    public String toString() {
        return "FILTER:" + value + ":" + minimum + ":" + maximum + ";";
    }
}
