/*
 * Mutable holder for product filter criteria: a symbol, a description and an array of
 * tradeabilities, kept in public fields that may be null.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.Tradeability;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Stores product filters
 */
public class ProductFilter implements Serializable {
    private static final long serialVersionUID = 1249301174317210065L;

    public String symbol;
    public String description;
    public Tradeability[] tradeabilities;

    public ProductFilter() {
        // Leaves every criterion null.
        this(null, null, null);
    }

    public ProductFilter(String symbol, String description, Tradeability[] tradeabilities) {
        this.symbol = symbol;
        this.description = description;
        this.tradeabilities = tradeabilities;
    }

    @Override public String toString() {
        // Arrays.toString prints "null" for a null array instead of throwing.
        return "ProductFilter(sym=" + symbol
            + ",desc=" + description
            + ",ts=" + Arrays.toString(tradeabilities) + ")";
    }
}
