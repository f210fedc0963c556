/*
 * Supplies a map from string keys to string values.
 */
package com.fenvetro.tos.ui.user.util.sselector;

import java.util.Map;

public interface SymbolProvider {
    Map<String, String> getSymbols();
}
