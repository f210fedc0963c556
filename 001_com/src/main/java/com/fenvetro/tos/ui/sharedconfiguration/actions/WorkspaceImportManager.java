/*
 * Static helpers that store, rename, read and conflict-check workspace layouts through
 * LayoutConfigurationManager, passing true as its last argument each time. save parses a config
 * string, requires a WORKSPACE child node, writes the shared link into it and saves that node
 * under the given name. rename reads the old entry's WORKSPACE node, deletes the old entry and
 * saves the node under the new name.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;

/**
 * Common manager for import/edit workspace
 */
public class WorkspaceImportManager {
    private static final String WORKSPACE_NODE_NAME = "WORKSPACE";
    private static final String SHARED_LINK_NAME = "SHARED_LINK";

    /**
     * The private constructor means only the static methods are used.
     */
    private WorkspaceImportManager() {
    }

    public static void save(ContextDescriptor cd, String configName, String configString, String link)
        throws Exception
    {
        Preferences config = LayoutPreferences.buildNode(configString);
        if (!config.hasNode(WORKSPACE_NODE_NAME)) {
            // This is thrown before anything is saved.
            throw new IllegalArgumentException("Failed to build workspace. 'WORKSPACE' node is missing.");
        }
        Preferences workspace = config.node(WORKSPACE_NODE_NAME);

        // The link is stored under the SHARED_LINK key of the workspace node, not at the root.
        workspace.put(SHARED_LINK_NAME, link);
        LayoutConfigurationManager.saveConfig(configName, workspace, cd, true);
    }

    public static void rename(ContextDescriptor cd, String oldName, String newName)
        throws Exception
    {
        Preferences workspace = LayoutConfigurationManager.getConfig(oldName, cd, true).node(WORKSPACE_NODE_NAME);
        // The old entry is deleted before the new one is saved; the node read above is what gets
        // saved.
        LayoutConfigurationManager.deleteConfig(oldName, cd, true);
        LayoutConfigurationManager.saveConfig(newName, workspace, cd, true);
    }

    public static Preferences getConfig(ContextDescriptor cd, String name) {
        return LayoutConfigurationManager.getConfig(name, cd, true);
    }

    public static boolean checkOverwriteConflict(ContextDescriptor cd, String name) {
        // True means a config with this name already exists.
        return LayoutConfigurationManager.checkConfigExists(name, cd, true);
    }
}
