/*
 * Extends the container-based provider to also carry the Level II panel's expanded state under the
 * EXPANDED node. That state is written after the container's settings on export and applied after
 * the container loads on import.
 */
package com.fenvetro.tos.ui.user.util.dnd;

import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.qsheet.LevelIIPanel;

public class LevelIIPanelDragableConfigProvider extends DefaultDragableConfigProvider {
    private static final Node<Boolean> EXPANDED = Node.ofBoolean("EXPANDED", null);

    private final LevelIIPanel levelIIPanel;

    public LevelIIPanelDragableConfigProvider(LevelIIPanel levelIIPanel) {
        super(levelIIPanel.getContextDescriptor());
        this.levelIIPanel = levelIIPanel;
    }

    @Override
    public void importDraggedConfig(Preferences preferences) {
        super.importDraggedConfig(preferences);

        // A missing value leaves the panel's current expanded state unchanged.
        Boolean isExpanded = preferences.get(EXPANDED);
        if (isExpanded != null)
            levelIIPanel.setExpanded(isExpanded);
    }

    @Override
    public Preferences exportDraggedConfig() {
        Preferences prefs = super.exportDraggedConfig();
        prefs.put(EXPANDED, levelIIPanel.isExpanded());
        return prefs;
    }
}
