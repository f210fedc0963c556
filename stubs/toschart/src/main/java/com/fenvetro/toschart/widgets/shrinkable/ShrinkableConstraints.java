// Stand-in for the chart engine (com.fenvetro.toschart): how one component of a shrinkable layout
// shrinks and how much of the spare room it takes.
package com.fenvetro.toschart.widgets.shrinkable;

/**
 * @param <T> the states of the component
 */
public class ShrinkableConstraints<T extends ShrinkableStates> {
    private final T logic;
    private final float weight;

    /**
     * A glue takes the spare room (weight 1); any other component keeps its preferred width
     * (weight 0).
     */
    public ShrinkableConstraints(T logic) {
        this(logic, logic instanceof GlueShrinkableLogic ? 1.0F : 0.0F);
    }

    /**
     * @param weight the share of the spare room the component takes, against the other weights
     */
    public ShrinkableConstraints(T logic, float weight) {
        this.logic = logic;
        this.weight = weight;
    }

    public T getLogic() {
        return logic;
    }

    public float getWeight() {
        return weight;
    }
}
