package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLibrary;
import com.fenvetro.tos.ui.user.oeditor.SavedOrderTypes;

import java.util.List;

/**
 * This class provides functionality for importing order templates.
 * It extends ImportDefaultNamesProvider.
 */
public class ImportOrderTemplateNamesProvider extends ImportDefaultNamesProvider {

    /**
     * Constructs a new object with the given context descriptor, lineages library, and shared configuration item.
     *
     * @param cd The context descriptor.
     * @param lineages The shared configuration lineages library.
     * @param cfgItem The shared configuration item.
     */
    ImportOrderTemplateNamesProvider(ContextDescriptor cd, SharedConfigLineageLibrary lineages, SharedConfigItem cfgItem) {
        super(cd, lineages, cfgItem);
    }

    /**
     * Determines if the order template is nameable.
     *
     * @return True if the order template is nameable, false otherwise.
     */
    @Override
    public boolean isNameable() {
        return true;
    }

    /**
     * Returns the maximum text length for the order template name.
     *
     * @return The maximum text length.
     */
    @Override
    public int getMaxTextLength() {
        // Overrides the default 50, so the truncation in getNameFromConfig and getNextName and the
        // too-long validator all use 60.
        return 60;
    }

    /**
     * Checks if the given name overrides an existing order template.
     *
     * @param name The name to be checked.
     * @return True if the name overrides an existing order template, false otherwise.
     */
    @Override
    public boolean checkForNameOverrideConflict(String name) {
        // Exact key lookup in a map fetched anew on each call. getDefaultName may call it once for
        // every candidate name.
        return SavedOrderTypes.getMap(cd).containsKey(name);
    }

    /**
     * Populates the target list with the names of all the saved order types.
     *
     * @param targetList The list to be populated.
     */
    @Override
    protected void fillOverwriteTargets(List<SharedConfigNameTarget> targetList) {
        // Every saved template is offered as an overwrite target, in the map's iteration order.
        for (String name : SavedOrderTypes.getMap(cd).keySet()) {
            targetList.add(new SharedConfigNameTarget(name, false, null));
        }
    }
}
