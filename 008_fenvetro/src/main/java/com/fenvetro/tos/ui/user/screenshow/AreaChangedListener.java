package com.fenvetro.tos.ui.user.screenshow;

import java.awt.Rectangle;

/**
 * Receives the new bounds whenever the user controllable area changes.
 */
public interface AreaChangedListener {

    /**
     * Invoked when the client user controllable area bounds changed.
     * @param newArea new area bounds.
     */
    void areaChanged(Rectangle newArea);
}
