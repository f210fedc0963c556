package com.fenvetro.tos.util.timepattern.impl.finders;

/**
 * A class that is used to find nearest values in sets.
 */
public interface ValueFinder {

    /**
     * Finds the smallest member in this set that is larger than or equal to the argument, or the
     * smallest member if the argument is larger than the largest member of this set.
     * <b>Note:</b> this function is <b>not</b> to be confused with tailSet, where a
     * larger value should return an empty set, and <b>not</b> the smallest member
     *
     * @param value An item to compare.
     * @return <tt>int</tt> value not less than value or the smallest member of this set.
     */
    public int findNext(int value);

    /**
     * Finds the largest member in this set that is smaller than or equal to the argument, or the
     * largest member if the argument is smaller than the smallest member of this set.
     * <b>Note:</b> this function is <b>not</b> to be confused with headSet, where a
     * smaller value should return an empty set, and <b>not</b> the largest member
     *
     * @param value An item to compare.
     * @return <tt>int</tt> value not greater than value or the largest member of this set.
     */
    public int findPrevious(int value);

    /**
     * Excludes given items from the set.
     *
     * @param values The values to remove from set.
     */
    public void exclude(int[] values);
}
