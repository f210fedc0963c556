package com.fenvetro.tos.qdext.scanner.formula;

import java.util.List;

/**
 * This extension of the <code>ScanElementProcessor</code> supports filter results.
 */
public interface ScanElementFilterProcessor<T extends ScanElement> extends ScanElementProcessor<T> {

    /**
     * Filters the elements in accordance with their characteristics.
     */
    FilterResult filter(List<? extends ScanElement> elements);

}
