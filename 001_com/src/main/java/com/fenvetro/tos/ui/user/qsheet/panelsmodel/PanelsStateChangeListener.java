/*
 * Callback invoked with the panel state whose flags have just changed.
 */
package com.fenvetro.tos.ui.user.qsheet.panelsmodel;

import java.util.EventListener;

public interface PanelsStateChangeListener extends EventListener {
    void onPanelsStateChanged(AllProductsPanelState panelState);
}
