package com.fenvetro.tos.ui.seahorselaf.commonui.common;

/**
 * Simple pair of values for the unselected and selected states.
 *
 * @param <T> either selected or unselected value class
 */
public class SelectPair<T> {

    /**
     * Neither value is checked, so either may be null. The references are final once set.
     */
    private final T unselected;
    private final T selected;

    public SelectPair(T unselected, T selected) {
        this.unselected = unselected;
        this.selected = selected;
    }

    public T getUnselected() {
        return unselected;
    }

    public T getSelected() {
        return selected;
    }
}
