/*
 * Holds a list of processors as a serializable, comparable value but cannot process elements
 * itself, because process always throws UnsupportedOperationException. Equality and hashing depend
 * only on the processor list. toString prefixes each processor with "ANY:" and joins them with no
 * separator.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class AnyProcessorStorable implements Serializable, ScanElementProcessor<ScanElement> {
    private static final long serialVersionUID = 1234567891234567800L;

    private List<ScanElementProcessor> processors;

    public AnyProcessorStorable(List<ScanElementProcessor> processors) {
        // The list reference is stored as given, so later changes by the caller show through
        // getProcessors, equals and hashCode.
        this.processors = processors;
    }

    @Override
    public List<ScanElement> process(List<? extends ScanElement> elements) {
        throw new UnsupportedOperationException("please use a smarter instance");
    }

    public List<ScanElementProcessor> getProcessors() {
        return processors;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnyProcessorStorable that = (AnyProcessorStorable) o;
        return getProcessors().equals(that.getProcessors());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getProcessors());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (ScanElementProcessor p : processors) {
            // For example, processors p1 and p2 give "ANY:p1ANY:p2", and an empty list gives an
            // empty string.
            builder.append("ANY:").append(p);
        }
        return builder.toString();
    }
}
