/*
 * Receives one batch of updated fundamental entities keyed by symbol.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import java.util.Map;

public interface FundamentalsEntityListener {
    void fundamentalEntitiesUpdated(Map<String, FundamentalEntity> fundamentals);
}
