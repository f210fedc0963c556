/*
 * Extends JSpinner with a list of selectable modes, a list of predefined values, an error flag,
 * and color and layout scheme getters. Most setters store the new value and report it as a bound
 * property change so the UI delegate can react. Mode selection instead goes to
 * SpinnerModeChangeListener instances held in a copy-on-write list. Replacing the mode list model
 * resets the selection to its first element, and selectedNextMode walks the list cyclically.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.LayoutSizeAdjustable;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SpinnerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JSpinner;
import javax.swing.ListModel;
import javax.swing.SpinnerModel;

/**
 * Customized Spinner.
 */
public class CustomSpinner<V, M extends SpinnerModeInterface> extends JSpinner implements LayoutSizeAdjustable, ErrorProne {

    /**
     * Property names fired by the matching setters; listeners must register for these exact names
     * to see the changes.
     */
    public static final String PROPERTY_PREDEFINED_VALUES_MODEL = "spinnerPredefinedValuesModel";
    public static final String PROPERTY_MODE_LIST_MODEL = "spinnerModeListModel";
    public static final String PROPERTY_MODE_BUTTON_VISIBLE = "modeButtonVisible";
    public static final String PROPERTY_MODE_DISABLE = "modeButtonDisable";

    /**
     * Copy-on-write, so a listener can add or remove listeners while fireModeChange iterates,
     * without a ConcurrentModificationException.
     */
    private final List<SpinnerModeChangeListener<M>> listeners = new CopyOnWriteArrayList<>();
    private ResourceGetter<? extends SpinnerColorScheme> colorSchemeGetter;
    protected ListModel<V> predefinedValuesModel;
    // Mode
    protected ListModel<M> modeListModel;

    private boolean modeButtonVisible = true;
    private ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter;

    protected M selectedMode;
    private boolean errorState;
    private boolean modeButtonDisabled;

    // Guards updateUI() calls made by the super constructor before fields are set
    private final boolean initialized;

    public CustomSpinner(SpinnerModel model) {
        super(model);
        initialized = true;
        // Installs the UI delegate now that field initializers have run, replacing the call that
        // was skipped during the super constructor.
        updateUI();
    }

    @Override
    public void updateUI() {
        if (!initialized) {
            return;
        }
        super.updateUI();
    }

    @Override
    public ResourceGetter<LayoutSizeScheme> getLayoutSizeSchemeGetter() {
        return layoutSizeSchemeGetter;
    }

    @Override
    public void setLayoutSizeSchemeGetter(ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter) {
        // Compares by reference: setting the same getter again fires nothing, but an equal yet
        // distinct getter still fires.
        if (this.layoutSizeSchemeGetter == layoutSizeSchemeGetter) {
            return;
        }
        ResourceGetter<LayoutSizeScheme> oldScheme = this.layoutSizeSchemeGetter;
        this.layoutSizeSchemeGetter = layoutSizeSchemeGetter;
        firePropertyChange("layoutSizeSchemeGetter", oldScheme, layoutSizeSchemeGetter);
    }

    public ResourceGetter<? extends SpinnerColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(ResourceGetter<? extends SpinnerColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter) {
            return;
        }
        ResourceGetter<? extends SpinnerColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ListModel<V> getPredefinedValuesModel() {
        return predefinedValuesModel;
    }

    public void setPredefinedValuesModel(ListModel<V> predefinedValuesModel) {
        if (this.predefinedValuesModel != predefinedValuesModel) {
            ListModel<V> oldPredefinedValuesModel = this.predefinedValuesModel;
            this.predefinedValuesModel = predefinedValuesModel;
            firePropertyChange(PROPERTY_PREDEFINED_VALUES_MODEL, oldPredefinedValuesModel, predefinedValuesModel);
        }
    }

    /**
     * @return view list model for {@link SpinnerModeInterface}.
     */
    public ListModel<M> getModeListModel() {
        return modeListModel;
    }

    /**
     * Specify view model for {@link SpinnerModeInterface}.
     * @param modeListModel mode view model
     */
    public void setModeListModel(ListModel<M> modeListModel) {
        if (this.modeListModel != modeListModel) {
            ListModel<M> oldModelListModel = this.modeListModel;
            this.modeListModel = modeListModel;
            firePropertyChange(PROPERTY_MODE_LIST_MODEL, oldModelListModel, modeListModel);

            // A new non-empty model selects its first mode; a null or empty model clears the
            // selection. Example: a model of [A, B] selects A and notifies mode listeners if A
            // differs from the old mode.
            M newMode = modeListModel != null && modeListModel.getSize() > 0 ? modeListModel.getElementAt(0) : null;
            setSelectedMode(newMode);
        }
    }

    public void setModeButtonDisabled(boolean disabled) {
        // There is no early return here, but Component.firePropertyChange drops boolean events
        // whose old and new values are equal.
        boolean oldValue = this.modeButtonDisabled;
        this.modeButtonDisabled = disabled;
        this.firePropertyChange(PROPERTY_MODE_DISABLE, oldValue, disabled);
    }

    public boolean isModeButtonDisabled() {
        return this.modeButtonDisabled;
    }

    /**
     * @return selected mode that is used for visual representation of the {@code CustomSpinner}
     */
    public M getSelectedMode() {
        return selectedMode;
    }

    /**
     * Specify the selected mode.
     * @param selectedMode selected mode
     */
    public void setSelectedMode(M selectedMode) {
        // Compares by reference, so only a different mode instance notifies anyone, and only mode
        // listeners get the event, not property change listeners.
        if (this.selectedMode != selectedMode) {
            M oldMode = this.selectedMode;
            this.selectedMode = selectedMode;
            fireModeChange(selectedMode, oldMode);
        }
    }

    public void selectedNextMode() {
        if ((modeListModel == null) || (modeListModel.getSize() <= 0)) {
            return;
        }

        // Index 0 is kept when no mode is selected, when the selected mode is not found, or when
        // it is the last element, so the walk wraps around.
        int newSelection = 0;
        if (selectedMode != null) {
            // The loop stops before the last index, so a last-element match leaves newSelection at
            // 0. Example: with [A, B, C] and C selected, it checks A and B only and selects A;
            // with B selected, it selects C.
            for (int i = 0; i < modeListModel.getSize() - 1; i++) {
                if (modeListModel.getElementAt(i) == selectedMode) {
                    newSelection = i + 1;
                    break;
                }
            }
        }
        setSelectedMode(modeListModel.getElementAt(newSelection));
    }

    /**
     * @return Whether mode button should be visible or not
     */
    public boolean isModeButtonVisible() {
        return modeButtonVisible;
    }

    /**
     * Specify whether mode button should be visible or not
     * @param modeButtonVisible whether mode button should be visible
     */
    public void setModeButtonVisible(boolean modeButtonVisible) {
        if (this.modeButtonVisible != modeButtonVisible) {
            boolean oldValue = this.modeButtonVisible;
            this.modeButtonVisible = modeButtonVisible;
            firePropertyChange(PROPERTY_MODE_BUTTON_VISIBLE, oldValue, modeButtonVisible);
        }
    }

    /**
     * Binding a new {@link SpinnerModeChangeListener}.
     *
     * @param listener new listener
     */
    public void addModeChangeListener(SpinnerModeChangeListener<M> listener) {
        listeners.add(listener);
    }

    /**
     * Unbinding a {@link SpinnerModeChangeListener}.
     *
     * @param listener bound listener
     */
    public void removeModeChangeListener(SpinnerModeChangeListener<M> listener) {
        listeners.remove(listener);
    }

    /**
     * Mode change event.
     *
     * @param selectedMode selected mode
     * @param oldMode previous mode
     */
    protected void fireModeChange(M selectedMode, M oldMode) {
        // Calls listeners in registration order on the calling thread. Iteration runs over a
        // snapshot, so a listener added or removed during the loop takes effect from the next
        // event.
        for (SpinnerModeChangeListener<M> listener : listeners) {
            listener.spinnerModeChanged(this, selectedMode, oldMode);
        }
    }

    @Override
    public boolean isErrorState() {
        return errorState;
    }

    @Override
    public void setErrorState(boolean errorOccurred) {
        final boolean oldValue = this.errorState;
        this.errorState = errorOccurred;
        // Fired under the name textFieldTextValid, so listeners must register for that name to see
        // error state changes.
        this.firePropertyChange("textFieldTextValid", oldValue, this.errorState);
    }

    public void modelToView() {
        // Fires ChangeEvents to the spinner's change listeners without changing the model,
        // prompting views such as the editor to refresh from the current value.
        fireStateChanged();
    }

}
