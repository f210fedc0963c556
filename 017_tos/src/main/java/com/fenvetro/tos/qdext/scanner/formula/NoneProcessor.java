/*
 * Inverts a condition: process returns the elements that the condition's filter rejects. It is
 * built from a NONE: section around an embedded processor such as a filter. toString writes
 * "NONE:" followed by the condition's text, so a round trip relies on the condition writing its
 * own section. Equality and hash depend on the condition alone.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NoneProcessor implements Serializable, ScanElementProcessor<ScanElement> {

    private static final long serialVersionUID = 1234567891234567890L;

    private final ScanElementProcessor<ScanElement> condition;

    public NoneProcessor(ScanElementProcessor<ScanElement> condition) {
        this.condition = condition;
    }

    /**
     * Returns those elements which were not selected by the condition's filter.
     * Only {@link ScanElementFilterProcessor} conditions are supported; otherwise the result is empty.
     */
    @Override
    public List<ScanElement> process(List<? extends ScanElement> elements) {
        List<ScanElement> result = new ArrayList<>();
        // A condition that cannot filter, such as a NamespaceProcessor, gives an empty list rather
        // than an error.
        if (condition instanceof ScanElementFilterProcessor) {
            ScanElementFilterProcessor filterProcessor = (ScanElementFilterProcessor) condition;
            result = filterProcessor.filter(elements).getNonMatches();
        }
        return result;
    }

    public ScanElementProcessor<ScanElement> getCondition() {
        return condition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof NoneProcessor))
            return false;
        NoneProcessor that = (NoneProcessor) o;
        return condition.equals(that.condition);
    }

    @Override
    public int hashCode() {
        return Objects.hash(condition);
    }

    @Override
    public String toString() {
        return FormulaParser.MARKER_NONE + condition;
    }
}
