/*
 * Adapts a BoundedRangeModel to a SpinnerNumberModel: subclasses choose which model value the
 * spinner shows, and each model change copies the model's bounds into the spinner and notifies its
 * listeners.
 */
package com.fenvetro.tos.ui.controls.filter;

import javax.swing.BoundedRangeModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class SpinnerModelAdapter<T extends BoundedRangeModel> extends SpinnerNumberModel implements ChangeListener {
    
    private static final long serialVersionUID = 313935649554946311L;
    protected final T model;

    protected SpinnerModelAdapter(T model) {
        this.model = model;
        model.addChangeListener(this);
        // Seeds the stored value through the subclass overrides of getValue and setValue.
        setValue(getValue());
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        setMinimum(model.getMinimum());
        setMaximum(model.getMaximum());
        fireStateChanged();
    }
}
