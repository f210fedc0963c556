package com.fenvetro.tos.orders;

import com.fenvetro.tos.data.Position;

/**
 * A store of {@link Position} objects.
 */
public interface PositionProvider {
    /**
     * Returns the given account's position in the given symbol.
     */
    public Position getPosition(int accountId, String symbol);
}
