package com.fenvetro.tos.thinkscript.structures;

/**
 * This class holds internal study step values grouped by index.
 * Positive and negative indexes are stored separately.
 * Note also that this class has no idea about the value expiration. So the latter must be taken by the use in account.
 */
public final class IntCacheHolder {

    private final ChunkIntArray positiveValues;
    private final ChunkIntArray negativeValues;

    /**
     * Cache with proper initialization parameters
     */
    public IntCacheHolder(int chunkSize, int capacity) {
        // Negative indexes are stored by magnitude, e.g. index -3 goes to slot 3. Slot 0 of the
        // negative array is therefore never used.
        positiveValues = new ChunkIntArray(chunkSize, capacity);
        negativeValues = new ChunkIntArray(chunkSize, 100);
    }

    /**
     * Cache with default initialization parameters. Should better be initialized with the expected values explicitly
     */
    public IntCacheHolder() {
        this(100, 9000);
    }

    /**
     * Is value present in the cache and valid
     *
     * @param index element index
     * @return true if value can be get for specified index
     */
    public boolean isValid(int index) {
        if (index >= 0)
            return positiveValues.hasValue(index);
        else
            return negativeValues.hasValue(-index);
    }

    /**
     * Get cached value from the cache. Please consider isValid() to check if value is still in cache
     * @param index element index
     * @return internal element
     */
    public int get(int index) {
        if (index >= 0) {
            // An absent value reads as 0, indistinguishable from a stored 0; use isValid to tell
            // them apart.
            return positiveValues.getOrElse(index, 0);
        } else {
            return negativeValues.getOrElse(-index, 0);
        }
    }

    /**
     * Save cache value
     * @param index element index
     * @param value internal element
     */
    public void put(int index, int value) {
        if (index >= 0) {
            positiveValues.put(index, value);
        } else {
            negativeValues.put(-index, value);
        }
    }

    /**
     * Invalidates cache data for index: index_to_reset .. current_index
     * Note that index can already not exists in the cache.
     * @param fromIndex First number index that should be invalidated
     */
    public void reset(int fromIndex) {
        // Every positive index comes after a negative one, so all positive values are dropped
        // together with the negatives.
        if (fromIndex < 0) {
            positiveValues.clear();
            negativeValues.clearDown(-fromIndex);
        } else {
            positiveValues.clearUp(fromIndex);
        }
    }

    /**
     * Clears all results
     */
    public void clear() {
        positiveValues.clear();
        negativeValues.clear();
    }
}
