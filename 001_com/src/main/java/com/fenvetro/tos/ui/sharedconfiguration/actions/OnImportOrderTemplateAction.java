/*
 * Imports a shared order template by storing its decompressed packed text in the context's saved
 * order types, first under a default name and later under a chosen one. Conflict checks, overwrite
 * and rename all go through the saved-types map keyed by template name. Names are limited to 60
 * characters.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.orders.template.ComplexOrderGroupTemplate;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.oeditor.SavedOrderTypes;

public class OnImportOrderTemplateAction extends OnImportSharedItemAction {

    private static final int NAME_LENGTH_LIMIT = 60;

    public OnImportOrderTemplateAction(ContextDescriptor cd, SharedConfigData sharedConfigData) {
        super(cd, sharedConfigData, NAME_LENGTH_LIMIT);
    }

    @Override
    public void save() throws Exception {
        String packedTemplate = SharedConfigData.decompressConfiguration(data.getCompressedConfiguration());
        SavedOrderTypes.add(cd, getDefaultName(), packedTemplate);
    }

    public void saveWithName(String name, boolean overwrite) throws Exception {
        String packedTemplate = SharedConfigData.decompressConfiguration(data.getCompressedConfiguration());

        if (overwrite) {
            // With overwrite set, an existing template of the same name is removed before the new
            // one is added.
            ComplexOrderGroupTemplate template = SavedOrderTypes.getMap(cd).get(name);
            if (template != null) {
                SavedOrderTypes.remove(cd, name);
            }
        }
        SavedOrderTypes.add(cd, name, packedTemplate);
    }

    @Override
    protected void rename(String oldName, String newName) throws Exception {
        // Moves the stored template object from the old key to the new one by a remove followed by
        // an add.
        ComplexOrderGroupTemplate template = SavedOrderTypes.getMap(cd).get(oldName);
        SavedOrderTypes.remove(cd, oldName);
        SavedOrderTypes.add(cd, newName, template);
    }

    @Override
    public boolean checkOverwriteConflict(String name) {
        return SavedOrderTypes.getMap(cd).keySet().contains(name);
    }

}
