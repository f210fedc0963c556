package com.fenvetro.tos.qdext.scanner.formula;

/**
 * {@link ScanElement} attached to a particular symbol.
 */
public interface ScanElementWithSymbol extends ScanElement {

    /**
     * @return a symbol of the element
     */
    String getSymbol();

}
