/*
 * Holds the three lists produced by one FilterProcessor.filter call: elements within the bounds,
 * elements outside them, and elements whose value evaluated to NaN. The lists are kept as passed
 * in, without copying. equals compares all three lists in order.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import java.util.List;
import java.util.Objects;

public class FilterResult {
    private final List<ScanElement> matches;
    private final List<ScanElement> nonMatches;
    private final List<ScanElement> errantCalculations;

    public FilterResult(List<ScanElement> matches, List<ScanElement> nonMatches, List<ScanElement> errantCalculations) {
        this.matches = matches;
        this.nonMatches = nonMatches;
        this.errantCalculations = errantCalculations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof admits subclasses, so a subclass instance with equal lists counts as equal.
        if (!(o instanceof FilterResult)) return false;
        FilterResult that = (FilterResult) o;
        return matches.equals(that.matches) &&
               nonMatches.equals(that.nonMatches) &&
               errantCalculations.equals(that.errantCalculations);
    }

    @Override
    public int hashCode() {
        return Objects.hash(matches, nonMatches, errantCalculations);
    }

    public List<ScanElement> getMatches() {
        return matches;
    }

    public List<ScanElement> getNonMatches() {
        return nonMatches;
    }

    public List<ScanElement> getErrantCalculations() {
        return errantCalculations;
    }
}
