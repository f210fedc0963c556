/*
 * Serializable, fully mutable value bean for one ETF symbol and its commission-free and 30-day
 * non-marginable flags. It comes with a copy constructor, an in-place copyFrom and a name-only
 * ordering for sorting.
 */
package com.fenvetro.tos.data.etf;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A bean that contains info about free ETF symbol
 */
public class FreeEtfSymbol implements Serializable {

    private static final long serialVersionUID = 20170714L;

    /** Symbol */
    @NotNull
    private String symbol;

    /**
     * Flag, indicating that this {@link #symbol} is free from commission
     */
    private boolean isCommissionFree;

    /**
     * Flag indicating that this {@link #symbol} has 30 days period during which it is non-marginable
     */
    private boolean is30DaysNonMarginable;

    public FreeEtfSymbol(@NotNull String symbol, boolean isCommissionFree, boolean is30DaysNonMarginable) {
        this.symbol = symbol;
        this.isCommissionFree = isCommissionFree;
        this.is30DaysNonMarginable = is30DaysNonMarginable;
    }

    /**
     * Field-by-field copy; a null argument throws NullPointerException.
     */
    public FreeEtfSymbol(FreeEtfSymbol etfSymbol) {
        this(etfSymbol.symbol, etfSymbol.isCommissionFree, etfSymbol.is30DaysNonMarginable);
    }

    public FreeEtfSymbol(String symbol) {
        // A bare symbol is taken as both commission-free and 30-day non-marginable.
        this(symbol, true, true);
    }

    /**
     * bean getters and setters
     */

    @NotNull
    public String getSymbol() {
        return symbol;
    }

    /**
     * A FreeEtfSymbolsList files each symbol under its name when added, so renaming one already
     * stored leaves it under the old name.
     */
    public void setSymbol(@NotNull String symbol) {
        this.symbol = symbol;
    }

    public boolean isCommissionFree() {
        return isCommissionFree;
    }

    public void setCommissionFree(boolean commissionFree) {
        isCommissionFree = commissionFree;
    }

    public boolean is30DaysNonMarginable() {
        return is30DaysNonMarginable;
    }

    public void set30DaysNonMarginable(boolean nonMarginable) {
        is30DaysNonMarginable = nonMarginable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FreeEtfSymbol)) return false;

        FreeEtfSymbol that = (FreeEtfSymbol) o;

        // Compares the symbol and both flags, unlike compareSymbols, which looks at the symbol
        // only.
        return symbol.equals(that.symbol)
                && isCommissionFree == that.isCommissionFree
                && is30DaysNonMarginable == that.is30DaysNonMarginable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol, isCommissionFree, is30DaysNonMarginable);
    }

    @Override
    public String toString() {
        return "FreeEtfSymbol{" +
                "symbol=" + symbol +
                ", commissionFree=" + isCommissionFree +
                ", 30daysNonMarginable=" + is30DaysNonMarginable +
                '}';
    }

    /**
     * Orders by symbol with String.compareTo and fits a Comparator via
     * FreeEtfSymbol::compareSymbols; e.g. "AAA" sorts before "AB" because 'A' < 'B' at index 1.
     * Two beans differing only in flags compare as 0 yet are not equal.
     */
    public static int compareSymbols(FreeEtfSymbol a, FreeEtfSymbol b) {
        return a.symbol.compareTo(b.symbol);
    }

    public void copyFrom(FreeEtfSymbol original) {
        // Overwrites all three fields in place, so references held elsewhere see the new values.
        this.symbol = original.symbol;
        this.isCommissionFree = original.isCommissionFree;
        this.is30DaysNonMarginable = original.is30DaysNonMarginable;
    }

}
