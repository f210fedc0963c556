/*
 * Preference that chooses which workspace loads at startup. The combo box lists a "Last
 * Application State" entry first, then the workspace configurations available from
 * LayoutConfigurationManager. The stored marker "<current>" maps to that first entry, and saving
 * the first entry writes "<current>" back. Change detection compares the selected index with the
 * one recorded at construction.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;
import com.fenvetro.tos.ui.user.prefs.PreferenceManager;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.ComboBoxPropertySelector;

import java.awt.event.ItemListener;
import java.util.LinkedList;
import java.util.List;

public class WorkspaceManager implements PreferenceManager {
    private static final String WORKSPACE_USED_ON_STARTUP_LABEL =
        LocalizerHook.getString_u("userbase.prefs.impl.WorkspaceManager.WorkspaceUsedOnStartupLabel",
            "Workspace used on startup");
    public static final String LAST_APPLICATION_STATE =
        LocalizerHook.getString_u("userbase.prefs.impl.WorkspaceManager.LastApplicationState",
            "Last Application State");

    private final ComboBoxPropertySelector<String> selector;
    private final ContextDescriptor cd;
    private final AbstractStartOptionsManager configuration;
    /**
     * Index selected at construction. Because hasChanged compares against it, switching away and
     * back again counts as unchanged.
     */
    private final int initialIndx;

    public WorkspaceManager(ContextDescriptor cd, AbstractStartOptionsManager configuration,
                            ItemListener listener) {
        this.cd = cd;
        this.configuration = configuration;
        List<String> workspaces = new LinkedList<>();
        workspaces.add(LAST_APPLICATION_STATE);
        workspaces.addAll(LayoutConfigurationManager.getAvailableWorkspaceConfigurations(this.cd));
        this.selector = new ComboBoxPropertySelector<>(workspaces.toArray(new String[workspaces.size()]), false,
            WORKSPACE_USED_ON_STARTUP_LABEL, false);
        this.selector.getControl().addItemListener(listener);
        String workspace = this.configuration.getWorkspaceForCurrentUser(cd);
        int idx = workspaces.indexOf(workspace);
        // Both "<current>" and a stored workspace no longer in the list fall back to index 0. For
        // example, a deleted workspace name gives indexOf -1, so Last Application State is
        // selected and initialIndx becomes 0.
        if ("<current>".equals(workspace) || idx == -1)
            workspace = workspaces.get(0);
        selector.setSelectedItem(workspace);
        initialIndx = getSelectedIndex();
    }

    @Override
    public boolean hasChanged() {
        return initialIndx != getSelectedIndex();
    }

    @Override
    public void savePreference() {
        String workspace;
        // The fixed marker is stored instead of the localized label, so the saved value does not
        // depend on the UI language.
        if (getSelectedIndex() == 0)  // the 'Last Application State' is selected
            workspace = "<current>";
        else
            workspace = selector.getSelectedItem();
        this.configuration.setWorkspaceForCurrentUser(cd, workspace);
    }

    @Override
    public void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper) {
        selector.addControlsToPanel(fillHelper);
    }

    protected int getSelectedIndex() {
        return selector.getControl().getSelectedIndex();
    }
}
