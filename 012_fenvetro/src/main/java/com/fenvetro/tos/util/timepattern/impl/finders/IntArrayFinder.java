package com.fenvetro.tos.util.timepattern.impl.finders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntArrayFinder implements ValueFinder {

    /**
     * A sorted list of values to find.
     */
    protected List<Integer> values;

    /**
     * Creates a IntArrayFinder with given int values.
     *
     * @param ints The list of ints
     */
    public IntArrayFinder(List<Integer> ints) {
        // Copying keeps sorting and exclude from changing the caller's list.
        values = new ArrayList<Integer>(ints);
        Collections.sort(values);
    }

    /**
     * Returns the unmodifiable list of int values.
     *
     * @return The unmodifiable list of int values.
     */
    public List<Integer> getValues() {
        return Collections.unmodifiableList(values);
    }

    @Override
    public int findNext(int value) {
        if (values.isEmpty())
            return 0;
        int result = Collections.binarySearch(values, value);
        if (result >= 0)
            return values.get(result);
        // Turns the binary search result into an insertion point. Past the end it wraps to the
        // first value: in [3, 7], findNext(8) gives 3.
        result = -result - 1;
        return result == values.size() ? values.get(0) : values.get(result);
    }

    @Override
    public int findPrevious(int value) {
        if (values.isEmpty())
            return 0;
        int result = Collections.binarySearch(values, value);
        if (result >= 0)
            return values.get(result);
        // This is the index just below the insertion point. Before the start it wraps to the last
        // value: in [3, 7], findPrevious(1) gives 7.
        result = -result - 2;
        return result < 0 ? values.get(values.size() - 1) : values.get(result);
    }

    @Override
    public void exclude(int[] values) {
        // The boxed argument selects remove(Object) rather than remove(index). Each call drops at
        // most one occurrence.
        for (int value : values)
            this.values.remove(new Integer(value));
    }
}
