/*
 * Extends the spinner model contract with a settable and readable minimum and maximum of the value
 * type, plus a step of a separate type.
 */
package com.fenvetro.tos.ui.user.util.legacy.updown.model;

public abstract class AbstractBoundedUpDownSpinnerModel<V, E> extends AbstractUpDownSpinnerModel<V> {

    public abstract void setMinimum(V min);

    public abstract void setMaximum(V max);

    public abstract void setExtent(E extent);

    public abstract V getMinimum();

    public abstract V getMaximum();

    public abstract E getExtent();

}
