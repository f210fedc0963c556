package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.enums.ClearingFirm;

import java.util.Map;
import java.util.Set;

/**
 * receives updates of available symbols per clearing firm
 */
public interface SymbolsListener {

    /**
     * Per clearing firm, the symbols whose availability changed.
     */
    void symbolsUpdated(Map<ClearingFirm, Set<String>> updated);
}
