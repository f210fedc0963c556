/*
 * Mutable form of TwoWayIndexMapping: adds entries in either direction, clears them per index or
 * wholesale, and reports the first and last mapped index on each side.
 */
package com.fenvetro.tos.thinkscript.runtime;

public interface TwoWayIndexMapper extends TwoWayIndexMapping {
    void clearPrimaryMapping(int secondaryIndex);
    void clearSecondaryMapping(int primaryIndex);

    void clearPrimaryMapping();
    void clearSecondaryMapping();
    void clearMapping();

    void addPrimaryMapping(int primaryIndex, int secondaryIndex);
    void addSecondaryMapping(int primaryIndex, int secondaryIndex);

    int lastMappedPrimaryIndex();
    int lastMappedSecondaryIndex();

    int firstMappedPrimaryIndex();
    int firstMappedSecondaryIndex();
}
