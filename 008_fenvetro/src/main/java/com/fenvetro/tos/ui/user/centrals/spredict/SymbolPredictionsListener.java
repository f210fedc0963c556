/*
 * Callback receiving the unescaped pattern, its limit and predicted symbols keyed by symbol.
 */
package com.fenvetro.tos.ui.user.centrals.spredict;

import com.fenvetro.tos.util.TosSymbolDescriptor;

import java.util.Map;

public interface SymbolPredictionsListener {
    void symbolsPredicted(String pattern, int limit, Map<String, TosSymbolDescriptor> predictions);
}
