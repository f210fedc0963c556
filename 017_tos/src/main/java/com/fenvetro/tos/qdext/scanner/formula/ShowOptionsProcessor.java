/*
 * Stands for a deprecated OPTIONS: section; toString writes back the bare marker, and process
 * always throws.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import java.util.List;

public class ShowOptionsProcessor implements ScanElementProcessor<ScanElement> {

    @Override
    public List<ScanElement> process(List<? extends ScanElement> elements) {
        throw new UnsupportedOperationException("please use a smarter instance");
    }

    @Override
    public String toString() {
        return FormulaParser.MARKER_SHOW_OPTIONS;
    }

}
