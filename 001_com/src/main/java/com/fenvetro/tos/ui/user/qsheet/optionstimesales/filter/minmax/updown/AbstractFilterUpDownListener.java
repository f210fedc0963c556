/*
 * Keeps the two spinner models and the min/max range control of an
 * AbstractUpDownMinMaxFilterControl in step, and pushes the resulting pair into a data filter
 * through the subclass's updateFilter. Spinner edits arrive through stateChanged and range-control
 * moves arrive through actionPerformed. Each handler copies the pair to the other side, calls
 * updateFilter, then refreshes the max model's current maximum. Both handlers do their work
 * between startAdjustment and finishAdjustment and return at once while isAdjusting() is true, so
 * the setValue calls they make on the watched controls are not handled a second time.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.updown;

import com.fenvetro.tos.ui.controls.util.AdjustableClass;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One instance is registered as change listener on both models and as action listener on the range
 * control.
 */
public abstract class AbstractFilterUpDownListener<T extends Number> extends AdjustableClass implements ActionListener, ChangeListener {
    protected final AbstractUpDownMinMaxFilterControl<T> filterControl;

    protected AbstractFilterUpDownListener(final AbstractUpDownMinMaxFilterControl<T> filterControl) {
        this.filterControl = filterControl;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Events raised by this listener's own updates, or by other code inside an adjustment,
        // stop here.
        if (isAdjusting()) {
            return;
        }
        // Editing either spinner switches the filter on; this runs before the adjustment begins.
        if (!filterControl.getCheckbox().isSelected()) {
            filterControl.getCheckbox().setSelected(true);
        }
        try {
            startAdjustment();
            T min = filterControl.getMinModel().getValue();
            T max = filterControl.getMaxModel().getValue();
            // A null side means no bound, so it never conflicts. When the bounds cross, the side
            // that just changed wins: min raised to 50 while max is 40 sets max to 50, and max
            // lowered to 30 while min is 40 sets min to 30.
            if (min != null && max != null && min.doubleValue() > max.doubleValue()) {
                if (e.getSource() == filterControl.getMinModel()) {
                    filterControl.getMaxControl().setValue(min);
                    max = min;
                } else {
                    filterControl.getMinControl().setValue(max);
                    min = max;
                }
            }
            updateFilter(min, max);
            // The range control receives the corrected pair, not the raw model values.
            filterControl.getMinMaxControl().setValues(min, max);
            filterControl.updateCurrentMaximum();
        } finally {
            finishAdjustment();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (isAdjusting()) {
            return;
        }
        try {
            startAdjustment();
            //scrollbar moved, need to update corresponding controls
            filterControl.getMinControl().stopCellEditing();
            filterControl.getMaxControl().stopCellEditing();

            // The range control's Double values are rounded by trim into the spinners' value type.
            T min = filterControl.trim(filterControl.getMinMaxControl().getLeftValue());
            T max = filterControl.trim(filterControl.getMinMaxControl().getRightValue());

            filterControl.getMinControl().setValue(min);
            filterControl.getMaxControl().setValue(max);
            updateFilter(min, max);
            //update current "All" state
            filterControl.getCheckbox().setSelected(true);
            filterControl.updateCurrentMaximum();
        } finally {
            finishAdjustment();
        }
    }

    /**
     * @return {@code true} if data filter changed
     */
    protected abstract boolean updateFilter(T min, T max);
}
