package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.structures.IntCacheHolder;

/**
 * Simple two-way mapping to store index mapping from primary to secondary.
 */
public class PrecalculatedDataMapping implements TwoWayIndexMapper {

    /**
     * Integer.MIN_VALUE marks "no mapping" both as a stored value and in the first/last fields
     * below.
     */
    public static final int INVALID_INDEX = Integer.MIN_VALUE;

    private final IntCacheHolder primaryToSecondary;
    private final IntCacheHolder secondaryToPrimary;
    /**
     * All four bounds are Integer.MIN_VALUE while nothing is mapped on that side.
     */
    private int firstMappedPrimaryIndex = Integer.MIN_VALUE;
    private int firstMappedSecondaryIndex = Integer.MIN_VALUE;
    private int lastMappedPrimaryIndex = Integer.MIN_VALUE;
    private int lastMappedSecondaryIndex = Integer.MIN_VALUE;

    public PrecalculatedDataMapping() {
        this.primaryToSecondary = new IntCacheHolder();
        this.secondaryToPrimary = new IntCacheHolder();
    }

    @Override
    public boolean hasSecondaryMapping(int primaryIndex) {
        // Both checks are needed, because an index can be inside the cache yet hold
        // Integer.MIN_VALUE.
        return primaryToSecondary.isValid(primaryIndex)
                && primaryToSecondary.get(primaryIndex) != Integer.MIN_VALUE;
    }

    @Override
    public boolean hasPrimaryMapping(int secondaryIndex) {
        return secondaryToPrimary.isValid(secondaryIndex)
                && secondaryToPrimary.get(secondaryIndex) != Integer.MIN_VALUE;
    }

    @Override
    public int primaryToSecondary(int primaryIndex) {
        // The stored value is returned as is; a stored Integer.MIN_VALUE equals INVALID_INDEX
        // anyway.
        return primaryToSecondary.isValid(primaryIndex) ?
                primaryToSecondary.get(primaryIndex) :
                INVALID_INDEX;
    }

    @Override
    public int secondaryToPrimary(int secondaryIndex) {
        return secondaryToPrimary.isValid(secondaryIndex) ?
                secondaryToPrimary.get(secondaryIndex) :
                INVALID_INDEX;
    }

    @Override
    public void clearPrimaryMapping(int fromPrimaryIndex) {
        // Nothing is mapped at or after this index. The second check covers fromPrimaryIndex equal
        // to Integer.MIN_VALUE, which the first lets through.
        if (fromPrimaryIndex > lastMappedPrimaryIndex) {
            return;
        }
        if(lastMappedPrimaryIndex == Integer.MIN_VALUE) {
            return;
        }
        // The lookup runs before the reset because it scans the primary entries that the reset
        // clears.
        int sec = findMappedOrLeftSecondaryIndex(fromPrimaryIndex);
        primaryToSecondary.reset(fromPrimaryIndex);
        clearFirstAndLastPrimaryMappings(fromPrimaryIndex);

        //NOTE: sec is the last index of the aggregation block, so secondary mapping is cleared from the next one
        if (sec != Integer.MIN_VALUE) {
            // Example: primary 5 maps to secondary 10, and secondaries 10..12 map back to 5.
            // Clearing primary from 5 gives sec = 12, so secondary is reset from 13.
            secondaryToPrimary.reset(sec + 1);
            clearFirstAndLastSecondaryMappings(sec + 1);
        } else {
            // With no mapped primary at or left of the start, the whole secondary side is cleared.
            clearSecondaryMapping();
        }
    }

    @Override
    public void clearSecondaryMapping(int fromSecondaryIndex) {
        if (fromSecondaryIndex > lastMappedSecondaryIndex) {
            return;
        }
        if(lastMappedSecondaryIndex == Integer.MIN_VALUE) {
            return;
        }
        // This mirrors clearPrimaryMapping, except the primary found is reset itself, not from the
        // next index, and no block end is searched.
        int prim = findMappedOrLeftPrimaryIndex(fromSecondaryIndex);
        secondaryToPrimary.reset(fromSecondaryIndex);
        clearFirstAndLastSecondaryMappings(fromSecondaryIndex);
        if (prim != Integer.MIN_VALUE) {
            primaryToSecondary.reset(prim);
            clearFirstAndLastPrimaryMappings(prim);
        } else {
            clearPrimaryMapping();
        }
    }

    @Override
    public void clearPrimaryMapping() {
        primaryToSecondary.clear();
        firstMappedPrimaryIndex = Integer.MIN_VALUE;
        lastMappedPrimaryIndex = Integer.MIN_VALUE;
    }

    @Override
    public void clearSecondaryMapping() {
        secondaryToPrimary.clear();
        firstMappedSecondaryIndex = Integer.MIN_VALUE;
        lastMappedSecondaryIndex = Integer.MIN_VALUE;
    }

    @Override
    public void clearMapping() {
        clearPrimaryMapping();
        clearSecondaryMapping();
    }

    @Override
    public void addPrimaryMapping(int primaryIndex, int secondaryIndex) {
        // Bounds only widen on add; they shrink only through the clear methods.
        primaryToSecondary.put(primaryIndex, secondaryIndex);
        updateFirstAndLastPrimaryMappings(primaryIndex);
    }

    @Override
    public void addSecondaryMapping(int secondaryIndex, int primaryIndex) {
        secondaryToPrimary.put(secondaryIndex, primaryIndex);
        updateFirstAndLastSecondaryMappings(secondaryIndex);
    }

    @Override
    public int lastMappedPrimaryIndex() {
        return lastMappedPrimaryIndex;
    }

    @Override
    public int lastMappedSecondaryIndex() {
        return lastMappedSecondaryIndex;
    }

    @Override
    public int firstMappedPrimaryIndex() {
        return firstMappedPrimaryIndex;
    }

    @Override
    public int firstMappedSecondaryIndex() {
        return firstMappedSecondaryIndex;
    }

    /**
     * Find mapped or last previously mapped primary (greater or equal first mapped index)
     *
     * @param secondaryIndex index to search mapped idx from
     * @return primary mapped or last previously mapped index, or INVALID_INDEX otherwise
     */
    private int findMappedOrLeftPrimaryIndex(int secondaryIndex) {
        // The scan moves left from secondaryIndex to the first entry inside the cache that is not
        // Integer.MIN_VALUE, and stops below the first mapped primary index.
        final int leftBorder = firstMappedPrimaryIndex();
        if (leftBorder == Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }

        // rotating secondary index to the left (in order) to find border left index
        while ((!secondaryToPrimary.isValid(secondaryIndex) ||
               secondaryToPrimary.get(secondaryIndex) == Integer.MIN_VALUE)
               && secondaryIndex >= leftBorder) {
            secondaryIndex--;
        }

        // Case if no left in
        if (secondaryIndex < leftBorder) {
            return Integer.MIN_VALUE;
        } else {
            return secondaryToPrimary.get(secondaryIndex);
        }
    }

    /**
     * Find mapped or last previously mapped secondary (greater or equal first mapped index)
     *
     * @param primaryIndex index to search mapped idx from
     * @return secondary mapped or last previously mapped index, or INVALID_INDEX otherwise
     */
    private int findMappedOrLeftSecondaryIndex(int primaryIndex) {
        // This is the same scan on the primary side, bounded by the first mapped secondary index.
        final int leftBorder = firstMappedSecondaryIndex();
        if (leftBorder == Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }

        // rotating primary index to the left (in order) to find border left index
        while ((!primaryToSecondary.isValid(primaryIndex) ||
               primaryToSecondary.get(primaryIndex) == Integer.MIN_VALUE)
               && primaryIndex >= leftBorder) {
            primaryIndex--;
        }

        // Case if no left in
        if (primaryIndex < leftBorder) {
            return Integer.MIN_VALUE;
        } else {
            int index = primaryToSecondary.get(primaryIndex);
            //NOTE: move to the last secondary index mapped to the same primary index (end of aggregation block).
            while(secondaryToPrimary.isValid(index + 1) && secondaryToPrimary.get(index + 1) == primaryIndex) {
                index ++;
            }
            return index;
        }
    }

    /**
     * Find next left primary index
     *
     * @param index - exclusive index for search
     * @return Next mapped index, or INVALID_INDEX otherwise
     */
    private int findNextLeftPrimaryIndex(int index) {
        if (index == Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }

        final int leftBorder = firstMappedPrimaryIndex();
        if (leftBorder == Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        // The search is exclusive: it starts one below index and, unlike the lookups above, tests
        // only cache validity, not a stored Integer.MIN_VALUE.
        index -= 1;

        // rotating primary index to the left (in order) to find border left index
        while (!(primaryToSecondary.isValid(index)) && index >= leftBorder) {
            index--;
        }

        // Case if no left in
        if (index < leftBorder) {
            return Integer.MIN_VALUE;
        } else {
            return index;
        }
    }

    /**
     * Find next left secondary index
     *
     * @param index - exclusive index for search
     * @return Next mapped index, or INVALID_INDEX otherwise
     */
    private int findNextLeftSecondaryIndex(int index) {
        if (index == Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }

        final int leftBorder = firstMappedSecondaryIndex();
        if (leftBorder == Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        index -= 1;

        // rotating secondary index to the left (in order) to find border left index
        while (!(secondaryToPrimary.isValid(index)) && index >= leftBorder) {
            index--;
        }

        // Case if no left in
        if (index < leftBorder) {
            return Integer.MIN_VALUE;
        } else {
            return index;
        }
    }

    private void updateFirstAndLastPrimaryMappings(int index) {
        // Integer.MIN_VALUE means unset, so the first add sets both bounds to the index.
        firstMappedPrimaryIndex = firstMappedPrimaryIndex != Integer.MIN_VALUE ?
                Math.min(firstMappedPrimaryIndex, index) :
                index;
        lastMappedPrimaryIndex = lastMappedPrimaryIndex != Integer.MIN_VALUE ?
                Math.max(lastMappedPrimaryIndex, index) :
                index;
    }

    private void updateFirstAndLastSecondaryMappings(int index) {
        firstMappedSecondaryIndex = firstMappedSecondaryIndex != Integer.MIN_VALUE ?
                Math.min(firstMappedSecondaryIndex, index) :
                index;
        lastMappedSecondaryIndex = lastMappedSecondaryIndex != Integer.MIN_VALUE ?
                Math.max(lastMappedSecondaryIndex, index) :
                index;
    }

    private void clearFirstAndLastPrimaryMappings(int fromIndex) {
        // The new last bound is the nearest valid index below fromIndex. Example: with first 0 and
        // last 9, clearing from 5 gives 4, so the bounds become 0 and 4. Clearing from 0 finds
        // nothing and resets both to Integer.MIN_VALUE.
        fromIndex = findNextLeftPrimaryIndex(fromIndex);
        // With fromIndex >= first, Math.min keeps the first bound unchanged; otherwise nothing
        // remains and it becomes Integer.MIN_VALUE.
        firstMappedPrimaryIndex = firstMappedPrimaryIndex != Integer.MIN_VALUE && fromIndex >= firstMappedPrimaryIndex
                ? Math.min(firstMappedPrimaryIndex, fromIndex)
                : Integer.MIN_VALUE;

        if (firstMappedPrimaryIndex == Integer.MIN_VALUE) {
            lastMappedPrimaryIndex = Integer.MIN_VALUE;
        } else {
            lastMappedPrimaryIndex = lastMappedPrimaryIndex != Integer.MIN_VALUE ?
                    Math.min(lastMappedPrimaryIndex, fromIndex) :
                    Integer.MIN_VALUE;
        }
    }

    private void clearFirstAndLastSecondaryMappings(int fromIndex) {
        fromIndex = findNextLeftSecondaryIndex(fromIndex);
        firstMappedSecondaryIndex = firstMappedSecondaryIndex != Integer.MIN_VALUE && fromIndex >= firstMappedSecondaryIndex
                ? Math.min(firstMappedSecondaryIndex, fromIndex)
                : Integer.MIN_VALUE;

        if (firstMappedSecondaryIndex == Integer.MIN_VALUE) {
            lastMappedSecondaryIndex = Integer.MIN_VALUE;
        } else {
            lastMappedSecondaryIndex = lastMappedSecondaryIndex != Integer.MIN_VALUE ?
                    Math.min(lastMappedSecondaryIndex, fromIndex) :
                    Integer.MIN_VALUE;
        }
    }

    /**
     * This debug dump grows the range outward from 0 while neighbouring indices are valid, so a
     * gap in the cache ends the scan.
     */
    public static String generateStringRepresentation(PrecalculatedDataMapping mapping ) {
        final IntCacheHolder primaryToSecondary = mapping.primaryToSecondary;
        final IntCacheHolder secondaryToPrimary = mapping.secondaryToPrimary;
        StringBuilder b = new StringBuilder("2WayMapping:{\n primToSec: ");

        int minPrimaryNegativeIndex = 0, maxPrimaryPositiveIndex = 0,
                minSecondaryNegativeIndex = 0, maxSecondaryPositiveIndex = 0;

        while(primaryToSecondary.isValid(minPrimaryNegativeIndex - 1)) {
            minPrimaryNegativeIndex --;
        }

        while(primaryToSecondary.isValid(maxPrimaryPositiveIndex + 1)) {
            maxPrimaryPositiveIndex ++;
        }

        for (int i = minPrimaryNegativeIndex; i < maxPrimaryPositiveIndex; i++) {
            b.append(i + ">" +  primaryToSecondary.get(i) + ",");
        }

        b.append(";\nsecToPrim:");

        while(secondaryToPrimary.isValid(minSecondaryNegativeIndex - 1)) {
            minSecondaryNegativeIndex --;
        }

        while(secondaryToPrimary.isValid(maxSecondaryPositiveIndex + 1)) {
            maxSecondaryPositiveIndex ++;
        }

        for (int i = minSecondaryNegativeIndex; i < maxSecondaryPositiveIndex; i++) {
            b.append(i + ">" +  secondaryToPrimary.get(i) + ",");
        }

        b.append("\n}");
        return b.toString();
    }
}
