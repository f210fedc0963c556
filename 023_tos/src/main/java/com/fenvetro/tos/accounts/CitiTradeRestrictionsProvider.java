package com.fenvetro.tos.accounts;

import com.fenvetro.tos.data.restriction.CitiTradeRestriction;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Defines interface to provide CITI group trade restrictions.
 */
public interface CitiTradeRestrictionsProvider {
    /**
     * Returns Collections.emptyMap(), which is immutable; callers must not add to it, and no
     * symbol has Citi restrictions.
     */
    public static final CitiTradeRestrictionsProvider DEFAULT = new CitiTradeRestrictionsProvider() {
        @Override
        public Map<String, Set<CitiTradeRestriction>> getCitiTradeRestrictionsBySymbol() {
            return Collections.emptyMap();
        }
    };

    /**
     * Gets all CITI group restrictions.
     *
     * @return the map where symbol of underlying instrument is key, and set of restrictions is value
     */
    public Map<String, Set<CitiTradeRestriction>> getCitiTradeRestrictionsBySymbol();
}
