/*
 * Read-only view of a symbol with its description, volume, price and priority flag, plus a shared
 * zero-length array.
 */
package com.fenvetro.smbpredict;

public interface SymbolDescriptor {
    public static final SymbolDescriptor[] EMPTY_ARRAY = new SymbolDescriptor[0];

    public String getSymbol();

    public String getDescription();

    public int getVolume();

    public double getPrice();

    public boolean isHighPriority();
}
