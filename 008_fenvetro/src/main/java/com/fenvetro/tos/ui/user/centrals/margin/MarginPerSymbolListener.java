/*
 * Receives updated data keyed first by clearing firm, then by symbol.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.tos.enums.ClearingFirm;

import java.util.Map;

public interface MarginPerSymbolListener<T> {
    void dataUpdated(Map<ClearingFirm, Map<String, T>> updated);
}
