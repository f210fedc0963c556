package com.fenvetro.tos.qdext.scanner.formula;

/**
 * An element whose characteristics can be measured by scanner fields.
 */
public interface ScanElement {

    /**
     * Returns this element's value measured by the given scanner field.
     */
    double getValue(ScannerField field);

}
