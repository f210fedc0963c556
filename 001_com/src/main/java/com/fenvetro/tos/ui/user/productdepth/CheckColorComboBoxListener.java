package com.fenvetro.tos.ui.user.productdepth;

import java.util.EventListener;

/**
 * Both callbacks come from ComboColorCheckBoxModel. processSelectionEvents fires titleChanged
 * before dataChanged.
 */
public interface CheckColorComboBoxListener extends EventListener {
    /**
     * Invoked when a data was changed
     */
    void dataChanged();

    /**
     * Invoked when {@link ComboColorCheckBoxModel#getTitle() title of combo-box} has changed
     */
    void titleChanged();
}
