/*
 * Names four orderings of double values, each keyed by a string id, and each constant supplies its
 * own compare. The min variants reuse the max logic with the arguments swapped, which reverses the
 * result. The abs variants compare magnitudes, so the sign is ignored.
 */
package com.fenvetro.tos.data.risks;

import com.fenvetro.tos.enums.KeyId;
import com.fenvetro.tos.math.TosMath;

import org.jetbrains.annotations.NotNull;

public enum SortType implements KeyId<String> {

    SORT_MAX("max") {
        @Override
        public int compare(double value1, double value2) {
            return TosMath.compare(value1, value2);
        }
    },

    SORT_MIN("min") {
        @Override
        public int compare(double value1, double value2) {
            // Swapping the arguments reverses SORT_MAX, so 2 against 5 gives the result SORT_MAX
            // gives for 5 against 2.
            return TosMath.compare(value2, value1);
        }
    },

    SORT_MAX_ABS("max_abs") {
        @Override
        public int compare(double value1, double value2) {
            // Example: -5 against 3 compares 5 with 3 and returns a positive result, so -5 ranks
            // above 3 here.
            return Double.compare(Math.abs(value1), Math.abs(value2));
        }
    },

    SORT_MIN_ABS("min_abs") {
        @Override
        public int compare(double value1, double value2) {
            return Double.compare(Math.abs(value2), Math.abs(value1));
        }
    };

    private final String id;

    SortType(String id) {
        this.id = id;
    }

    @Override
    @NotNull
    public final String getId() {
        return id;
    }

    /**
     * The match is exact and case-sensitive, so "MAX" fails. An unknown or null id throws rather
     * than returning null.
     */
    public static SortType parseString(String id) {
        for (SortType item : values()) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        throw new IllegalArgumentException("Can't parse '" + id + "' to SortType");
    }

    abstract public int compare(double value1, double value2);

}
