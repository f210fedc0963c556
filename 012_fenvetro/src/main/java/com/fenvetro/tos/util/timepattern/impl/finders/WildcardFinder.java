package com.fenvetro.tos.util.timepattern.impl.finders;

/**
 * An implementation of {@link ValueFinder} that matches every value.
 */
public class WildcardFinder implements ValueFinder {

    /**
     * A shared instance of this class.
     */
    public static final WildcardFinder WILDCARD_FINDER = new WildcardFinder();

    @Override
    public int findNext(int value) {
        // Every value matches, so the argument is always its own nearest member.
        return value;
    }

    @Override
    public int findPrevious(int value) {
        return value;
    }

    @Override
    public void exclude(int[] values) {
    }
}
