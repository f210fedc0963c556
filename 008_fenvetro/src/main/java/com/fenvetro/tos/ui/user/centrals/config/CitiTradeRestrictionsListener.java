/*
 * Callback contract for code that reacts to changed trade restrictions.
 */
package com.fenvetro.tos.ui.user.centrals.config;

public interface CitiTradeRestrictionsListener {
    void tradeRestrictionsChanged();
}
