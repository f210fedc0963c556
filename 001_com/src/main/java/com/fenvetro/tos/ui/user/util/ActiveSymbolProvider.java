package com.fenvetro.tos.ui.user.util;

import java.util.Set;

/**
 * Source of a set of symbol strings counted as active.
 */
public interface ActiveSymbolProvider {

    /**
     * Returns set of all active symbols for this provider.
     */
    Set<String> getActiveSymbols();

}
