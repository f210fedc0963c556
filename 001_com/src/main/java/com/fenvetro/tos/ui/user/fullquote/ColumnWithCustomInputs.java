package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;

/**
 * A column with its own inputs, edited from a popup opened in the column customizer.
 */
public interface ColumnWithCustomInputs {
    /**
     * @return popup attached to this column
     */
    FormPopupMenu getPopup(ContextDescriptor cd);

    /**
     * @return label to show in column customizer
     */
    String getCustomizationLabel();
}
