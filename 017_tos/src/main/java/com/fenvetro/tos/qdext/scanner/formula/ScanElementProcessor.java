package com.fenvetro.tos.qdext.scanner.formula;

import java.util.List;

/**
 * Processes a collection of scan elements.
 */
public interface ScanElementProcessor<T extends ScanElement> {

    /**
     * Same character as FormulaParser's section delimiter ';'.
     */
    char DIVIDER = ";".charAt(0);
    char ESCAPE = '_';
    char REPRESENTATION = '?';

    /**
     * Processes the elements.
     */
    List<T> process(List<? extends T> elements);

}
