/*
 * Carries the instrument namespace parsed from a NAMESPACE: section as data in the processor list.
 * process always throws, so the value must be read through getNamespace rather than by running the
 * processor. toString writes the section back and returns "" for REGULAR, so buildFormula omits
 * that namespace.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import com.fenvetro.tos.enums.InstrumentNamespace;

import java.util.List;

/**
 * This processor doesn't process anything
 */
public class NamespaceProcessor implements ScanElementProcessor<ScanElement> {

    private final InstrumentNamespace namespace;

    public NamespaceProcessor(InstrumentNamespace namespace) {
        this.namespace = namespace;
    }

    public InstrumentNamespace getNamespace() {
        return namespace;
    }

    @Override
    public List<ScanElement> process(List<? extends ScanElement> elements) {
        throw new UnsupportedOperationException("This processor shouldn't process anything, just provides data");
    }

    @Override
    public String toString() {
        if (namespace == InstrumentNamespace.REGULAR)
            return ""; // don't pollute formula with regular namespace
        return FormulaParser.MARKER_NAMESPACE + namespace.getNamespace() + FormulaParser.MARKER_SECTION_DELIMITER;
    }
}
