/*
 * Receiver of a symbol that reports whether it can process one.
 */
package com.fenvetro.tos.ui.user.actions;

public interface SymbolRecipient {
    void processSymbol(String symbol);

    boolean canProcess();
}
