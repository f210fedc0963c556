package com.fenvetro.tos.ui.user.util.dnd;

import com.fenvetro.tos.ui.user.config.Preferences;

/**
 * Imports and exports a tab's configuration by drag and drop. Dragging may be allowed or not at a given time.
 */
public interface DraggableConfigProvider {

    boolean isDraggingAllowed();

    /**
     * Returns a configuration that importDraggedConfig on a tab of the same layout type can load.
     */
    Preferences exportDraggedConfig();

    void importDraggedConfig(Preferences preferences);

}
