/*
 * Pairs two bound editors of a generic component type with a MinMaxControl and a checkbox
 * inherited from AbstractFilterControl, so that a range filter can be turned on or off and edited.
 * The subclass supplies the two editors and the checkbox item listener. When either editor gains
 * focus, the checkbox becomes selected. The checkbox listener then updates the subclass's controls
 * and filter, and it fires the action listeners. initControls and initCheckbox rely on the fields
 * that createControls sets and on the inherited checkbox, so they must run after them.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.minmax.MinMaxControl;
import com.fenvetro.tos.ui.controls.util.AdjustableClass;
import com.fenvetro.tos.ui.user.controls.filter.AbstractFilterControl;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractMinMaxFilterControl<E extends JComponent> extends AbstractFilterControl {

    //------------------------------- controls -------------------------------
    protected E minControl;
    protected E maxControl;
    protected MinMaxControl minMaxControl;

    protected AbstractMinMaxFilterControl(String title) {
        super(title);
    }

    public E getMinControl() {
        return minControl;
    }

    public E getMaxControl() {
        return maxControl;
    }

    public MinMaxControl getMinMaxControl() {
        return minMaxControl;
    }

    /**
     * Clears both bounds of the range control first. When the checkbox is already clear, setting
     * it to the same state raises no item event, so the listener is called directly with a null
     * event; that still pushes the "no range" state into the filter and fires the action listeners
     * before the inherited reset runs.
     */
    public void reset() {
        minMaxControl.setValues(null, null);
        if (!checkbox.isSelected()) {
            minMaxCheckBoxItemListener.itemStateChanged(null);
        }
        super.reset();
    }

    /**
     * Runs only the inherited reset and leaves the range control's values as they are, unlike
     * reset.
     */
    public void resetCheckBox() {
        super.reset();
    }

    protected void createControls() {
        minControl = createMinControl();
        maxControl = createMaxControl();
        minMaxControl = UIName.set(new MinMaxControl(), "AbstractMinMaxFilterControl.1");
    }

    protected abstract E createMinControl();

    protected abstract E createMaxControl();

    /**
     * Both editors must already exist, so createControls has to run first or this throws on a null
     * field.
     */
    protected void initControls() {
        focusListener = createFocusListener();
        minControl.addFocusListener(focusListener);
        maxControl.addFocusListener(focusListener);
    }

    protected void initCheckbox() {
        minMaxCheckBoxItemListener = createMinMaxCheckBoxItemListener();
        checkbox.addItemListener(minMaxCheckBoxItemListener);
    }

    protected AbstractMinMaxFilterControl<E>.MinAndMaxControlFocusListener createFocusListener() {
        return new AbstractMinMaxFilterControl.MinAndMaxControlFocusListener();
    }

    protected abstract AbstractMinMaxFilterControl<E>.MinMaxCheckBoxItemListener createMinMaxCheckBoxItemListener();

    protected AbstractMinMaxFilterControl<E>.MinAndMaxControlFocusListener focusListener;
    public class MinAndMaxControlFocusListener extends FocusAdapter {
        protected MinAndMaxControlFocusListener() {
        }

        public void focusGained(FocusEvent e) {
            // if we simply select check box we should update filter and fire event.
            // if we modify filter by using focus, then selected checkbox just handle this
            if (!checkbox.isSelected()) {
                checkbox.setSelected(true);
                // checkbox will call fireActionListeners() in any case
            }
        }
    }

    protected AbstractMinMaxFilterControl<E>.MinMaxCheckBoxItemListener minMaxCheckBoxItemListener;
    /**
     * Keeps the filter in step with the checkbox. The subclass decides what updateFilter's flag
     * means and how values move between the editors and the filter.
     */
    public abstract class MinMaxCheckBoxItemListener implements ItemListener {

        protected AdjustableClass listener;

        protected MinMaxCheckBoxItemListener(AdjustableClass listener) {
            this.listener = listener;
        }

        /**
         * Called with a null event by reset, so it must not use the event. The filter receives the
         * inverse of the selection, so a clear checkbox passes true.
         */
        public void itemStateChanged(@Nullable ItemEvent e) {
            updateControls(checkbox.isSelected());
            updateFilter(!checkbox.isSelected());
            fireActionListeners();
        }

        protected void updateControls(boolean selected) {}

        protected abstract void updateFilter(boolean value);

        protected abstract void setValue(E control, @Nullable Object value);

        protected abstract Object getMinValue();

        protected abstract Object getMaxValue();
    }
}
