/*
 * Read-only contract for checking and translating indices between a primary and a secondary index
 * space in both directions.
 */
package com.fenvetro.tos.thinkscript.runtime;

public interface TwoWayIndexMapping {
    boolean hasSecondaryMapping(int primaryIndex);
    boolean hasPrimaryMapping(int secondaryIndex);

    int primaryToSecondary(int primaryIndex);
    int secondaryToPrimary(int secondaryIndex);
}
