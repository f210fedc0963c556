package com.fenvetro.tos.ui.user.screenshow;

import java.awt.Component;

public interface RemoteAssistComponent {
    /**
     * Updates the controls state.
     */
    void updateControls();

    /**
     * Returns true if the remote assistance panel is visible.
     */
    boolean isShowing();

    /**
     * Returns the component to be placed in a container.
     */
    Component getComponent();
}
