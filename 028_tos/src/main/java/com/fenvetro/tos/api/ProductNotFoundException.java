/*
 * Raised for an unknown futures product symbol; the symbol is put in the message and also kept for
 * getSymbol.
 */
package com.fenvetro.tos.api;

public class ProductNotFoundException extends ApplicationException {

    private static final long serialVersionUID = -1870135713293193654L;

    private final String symbol;

    public ProductNotFoundException(String symbol) {
        super("Can not find Futures Product '" + symbol + "'");
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

}
