/*
 * Callback that receives a SymbolSelectorChangeEvent when a symbol selector changes state.
 */
package com.fenvetro.tos.ui.user.util.sselector;

import java.util.EventListener;

public interface SymbolSelectorChangeListener extends EventListener {

    void stateChanged(SymbolSelectorChangeEvent e);
}
