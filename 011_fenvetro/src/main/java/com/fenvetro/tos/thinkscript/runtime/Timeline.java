package com.fenvetro.tos.thinkscript.runtime;

/**
 * This interface provides access to a series of time moments.
 */
public interface Timeline extends TimeSource {
    int getSize();

    String getSymbolName();
    /**
     * Returns the "version" of the set of current time moments.
     */
    long getVersion();

    /**
     * Requires times sorted ascending. Returns the index of an equal time, or -(insertion point +
     * 1); e.g. times 10, 20, 30 with key 25 give -3.
     */
    default int binarySearchTime(long key) {
        int low = 0;
        int high = getSize() - 1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            double midVal = getTime(mid);

            if (midVal < key)
                low = mid + 1;
            else if (midVal > key)
                high = mid - 1;
            else
                return mid; // key found
        }
        return -(low + 1);  // key not found.
    }
}
