/*
 * Imports a shared workspace by decompressing its configuration and saving it through
 * WorkspaceImportManager with the shared link. Names are checked by ImportNameValidator, and
 * conflict checks and renames are delegated to WorkspaceImportManager. The default name uses an
 * underscore postfix and a length limit of 35.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class OnImportWorkspaceAction extends OnImportSharedItemAction {

    public OnImportWorkspaceAction(ContextDescriptor cd, SharedConfigData sharedConfigData, String link) {
        // Passes "_%d" and an empty limit string instead of the base defaults of " (%d)" and an
        // ellipsis.
        super(cd, sharedConfigData, NAME_LENGTH_LIMIT, "_%d", "");
        this.link = link;
    }

    @Override
    public void save() throws Exception {
        String configString = SharedConfigData.decompressConfiguration(data.getCompressedConfiguration());
        WorkspaceImportManager.save(cd, getDefaultName(), configString, link);
    }

    @Override
    public String validateItemName(String name) {
        return ImportNameValidator.validateWorkspaceName(name);
    }

    @Override
    protected void rename(String oldName, String newName) throws Exception {
        WorkspaceImportManager.rename(cd, oldName, newName);
    }

    public void saveWithName(String name, boolean overwrite) throws Exception {
        String configString = SharedConfigData.decompressConfiguration(data.getCompressedConfiguration());
        if (overwrite) {
            // Because getDefaultName is cached, this is the same name that save would use.
            String defName = getDefaultName();
            // save under the default name first, then rename onto the existing one
            WorkspaceImportManager.save(cd, defName, configString, link);
            WorkspaceImportManager.rename(cd, defName, name);
        } else {
            // Without overwrite, the workspace is saved straight under the chosen name.
            WorkspaceImportManager.save(cd, name, configString, link);
        }
    }

    @Override
    public boolean checkOverwriteConflict(String name) {
        return WorkspaceImportManager.checkOverwriteConflict(cd, name);
    }

    private static final int NAME_LENGTH_LIMIT = 35;
    private final String link;
}
