/*
 * Min/max filter control whose two edit fields are up/down spinners backed by
 * NullableNumberUpDownModel. createControls builds the two models before calling super, because
 * createMinControl and createMaxControl wrap the existing minModel and maxModel. initControls then
 * creates the shared model listener, attaches it to both models and the range control, and loads
 * the starting values and hidden flag from the subclass getters, all inside one adjustment.
 * Subclasses supply the models, the listener, the trim rounding and the starting values.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.updown;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.AbstractMinMaxFilterControl;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;

import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractUpDownMinMaxFilterControl<V extends Number> extends AbstractMinMaxFilterControl<UpDownTableCellSpinner<V, ?, ? extends NullableNumberUpDownModel<V>>> {
    protected NullableNumberUpDownModel<V> minModel;
    protected NullableNumberUpDownModel<V> maxModel;

    /**
     * Created in initControls. It listens to both models and to minMaxControl, and it also carries
     * the adjustment state that the checkbox listener uses.
     */
    protected AbstractFilterUpDownListener<V> modelListener;

    protected AbstractUpDownMinMaxFilterControl(String title) {
        super(title);
    }

    protected NullableNumberUpDownModel<V> getMinModel() {
        return minModel;
    }

    protected NullableNumberUpDownModel<V> getMaxModel() {
        return maxModel;
    }

    @Override
    protected void createControls() {
        // createMinControl and createMaxControl read minModel and maxModel, so the models must
        // exist first.
        createModels();
        super.createControls();
        ((JSpinner.DefaultEditor)minControl.getEditor()).getTextField().setColumns(4);
        ((JSpinner.DefaultEditor)maxControl.getEditor()).getTextField().setColumns(4);
    }

    protected void createModels() {
        minModel = createMinControlModel();
        maxModel = createMaxControlModel();
    }

    @Override
    protected UpDownTableCellSpinner<V, ?, ? extends NullableNumberUpDownModel<V>> createMinControl() {
        return new OwnUpDownControl<>(minModel);
    }

    @Override
    protected UpDownTableCellSpinner<V, ?, ? extends NullableNumberUpDownModel<V>> createMaxControl() {
        return new OwnUpDownControl<>(maxModel);
    }

    protected abstract NullableNumberUpDownModel<V> createMinControlModel();

    protected abstract NullableNumberUpDownModel<V> createMaxControlModel();

    /**
     * @param from to trim
     * @return trimmed if necessary copy of {@code from} argument
     */
    protected abstract V trim(Double from);

    @Override
    protected void initControls() {
        super.initControls();
        try {
            modelListener = createModelListener();
            // The listener is attached before the values are loaded. Because the adjustment is
            // open, the change events from these setValue and setValueHidden calls do not reach
            // updateFilter.
            modelListener.startAdjustment();

            minModel.addChangeListener(modelListener);
            maxModel.addChangeListener(modelListener);
            
            minModel.setValue(getLeftValue());
            maxModel.setValue(getRightValue());

            // When the flag is true, valueToDisplay returns null for both spinners.
            minModel.setValueHidden(getValueHidden());
            maxModel.setValueHidden(getValueHidden());

            minMaxControl.setValues(getLeftValue(), getRightValue());
            minMaxControl.addActionListener(modelListener);

        } finally {
            modelListener.finishAdjustment();
        }
    }

    protected abstract AbstractFilterUpDownListener<V> createModelListener();

    /**
     * @return {@code true} if both minimum and maximum have wildcard values.
     */
    protected abstract boolean getValueHidden();

    /**
     * @return initial spinner values depending on data filter state.
     */
    protected abstract Number getLeftValue();

    protected abstract Number getRightValue();

    /**
     * The max model's currentMaximum is where stepping down from an empty max lands. It follows
     * the range control's maximum after rounding by trim; for prices, 123.46 becomes 123.5.
     */
    protected void updateCurrentMaximum() {
        maxModel.setCurrentMaximum(trim(minMaxControl.getMaxValue()));
    }

    @Override
    protected AbstractMinMaxFilterControl<UpDownTableCellSpinner<V, ?, ? extends NullableNumberUpDownModel<V>>>.MinAndMaxControlFocusListener createFocusListener() {
        return new UpDownMinAndMaxControlFocusListener();
    }

    protected class UpDownMinAndMaxControlFocusListener extends MinAndMaxControlFocusListener {
        protected UpDownMinAndMaxControlFocusListener() {
            super();
        }

        @Override
        public void focusGained(FocusEvent e) {
            // Focusing a spinner while the checkbox is cleared turns the checkbox on.
            if (!checkbox.isSelected()) {
                OwnUpDownControl upDownControl = null;
                boolean startEditAfterUpdate = false;
                if (e.getSource() instanceof UpDownTableCellSpinner) {
                    //changed by user, check checkbox
                    upDownControl = (OwnUpDownControl)e.getSource();
                }
                checkbox.setSelected(true);
                if (startEditAfterUpdate) {
                    JTextField editor = upDownControl.getEditorComponent();
                    if (editor != null) {
                        Object value = upDownControl.getModel().getValue();
                        editor.setText(value == null ? "" : value.toString());
                    }
                }
            }
        }
    }

    public abstract class UpDownMinMaxCheckBoxItemListener extends MinMaxCheckBoxItemListener {
        protected UpDownMinMaxCheckBoxItemListener(AbstractFilterUpDownListener<V> modelListener) {
            super(modelListener);
        }

        /**
         * Clearing the checkbox hides both spinner values and selecting it shows them. This runs
         * inside an adjustment, so the change events it fires are ignored by the model listener.
         */
        @Override
        protected void updateControls(boolean selected) {
            try {
                listener.startAdjustment();
                minModel.setValueHidden(!selected);
                maxModel.setValueHidden(!selected);
            } finally {
                listener.finishAdjustment();
            }
        }

        protected void setValue(UpDownTableCellSpinner<V, ?, ? extends NullableNumberUpDownModel<V>> control, @Nullable Object value) {
            control.setValue(value);
        }
    }

    /**
     * Spinner bound to one of the two models. getEditorComponent takes the editor's first child
     * and casts it to JTextField.
     */
    protected class OwnUpDownControl<E extends AbstractUpDownSpinnerModel<V>> extends
            UpDownTableCellSpinner<V, SpinnerModeInterface, E> {
        public OwnUpDownControl(E model) {
            super(model);
        }

        public JTextField getEditorComponent() {
            return (JTextField)getEditor().getComponent(0);
        }
    }
}
