package com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner;

import java.util.EventListener;

/**
 * Interface of the {@link CustomSpinner} mode change notification listener
 */
public interface SpinnerModeChangeListener<M extends SpinnerModeInterface> extends EventListener {

    /**
     * Handling of the SpinnerMode change event.
     * @param spinner - spinner
     * @param newMode - new mode
     * @param oldMode - old mode
     */
    void spinnerModeChanged(CustomSpinner<?, ?> spinner, M newMode, M oldMode);
}
