/*
 * Receives a notice each time an agent's forex map symbols are served.
 */
package com.fenvetro.tos.ui.user.gadgets.fxmap;

public interface ForexCurrencyMapListener {
    void symbolsUpdated();
}
