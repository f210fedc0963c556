/*
 * Lets a spinner and its drop-down switch models by mode, with one spinner model and one combo-box
 * model per mode. Construction starts with the models of the first mode in the mode list. A
 * listener then handles each mode change: it swaps in the new mode's spinner model, selects the
 * spinner's value in that mode's combo-box model, and installs that combo-box model.
 */
package com.fenvetro.tos.ui.user.util.legacy;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeChangeListener;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;

import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.SpinnerModel;

public class SwitchableDropDownWithSpinner<V, C, M extends SpinnerModeInterface> extends DropDownWithSpinner<V, C, M> {

    private final Map<M, SpinnerModel> spinnerModels;
    private final ListModel<M> modeListModel;

    public SwitchableDropDownWithSpinner(Map<M, SpinnerModel> spinnerModels,
                                         Map<M, ComboBoxModel<C>> comboBoxModels,
                                         ListModel<M> modeListModel,
                                         ListModel<V> predefinedValuesModel) {
        // Requires a non-empty mode list; if either map has no entry for the first mode, a null
        // model is passed on.
        super(
                spinnerModels.get(modeListModel.getElementAt(0)),
                comboBoxModels.get(modeListModel.getElementAt(0)),
                predefinedValuesModel,
                modeListModel
        );
        this.spinnerModels = spinnerModels;
        this.modeListModel = modeListModel;
        addModeChangeListener((spinner, newMode, oldMode) -> {
            spinner.setModel(spinnerModels.get(newMode));
            // Runs after the spinner model swap, so the item selected is the new mode's current
            // value.
            comboBoxModels.get(newMode).setSelectedItem(spinner.getValue());
            setModel(comboBoxModels.get(newMode));
        });
    }

    public void setValue(V value, M mode) {
        getSpinner().setSelectedMode(mode);
        getSpinner().setValue(value);
    }

    @SuppressWarnings("unchecked")
    public V getValue() {
        // Unchecked cast: a spinner value of another type only fails where the caller uses it as
        // V.
        return (V)getSpinner().getValue();
    }

    @SuppressWarnings("unchecked")
    public M getSelectedMode() {
        return getSpinner().getSelectedMode();
    }

    public void addModeChangeListener(SpinnerModeChangeListener<M> listener) {
        getSpinner().addModeChangeListener(listener);
    }

    public Map<M, SpinnerModel> getSpinnerModels() {
        return spinnerModels;
    }

    public ListModel<M> getModeListModel() {
        return modeListModel;
    }
}
