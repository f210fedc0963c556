/*
 * A scan processor with no state whose only output is the fixed formula text "STOCKS:;"; process
 * does no work and throws UnsupportedOperationException.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import java.util.List;

public class ShowStocksProcessor implements ScanElementProcessor<ScanElement> {

    // ========== Constructor ==========

    public ShowStocksProcessor() {
    }

    // ========== Public methods ==========

    @Override
    public List<ScanElement> process(List<? extends ScanElement> toProcess) {
        throw new UnsupportedOperationException("please use a smarter instance");
    }

    // ========== Overridden methods ==========

    @Override
    public String toString() {
        return "STOCKS:;";
    }
}
