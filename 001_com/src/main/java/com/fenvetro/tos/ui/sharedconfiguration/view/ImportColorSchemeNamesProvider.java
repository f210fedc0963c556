package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLibrary;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ImportNameValidator;
import com.fenvetro.tos.ui.user.TosLookAndFeelCreator;
import com.fenvetro.tos.ui.user.TosLookAndFeelManager;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Provides names for importing color schemes.
 */
public class ImportColorSchemeNamesProvider extends ImportDefaultNamesProvider {
    private final TosLookAndFeelManager lafManager;

    /**
     * Constructs a new instance of the provider.
     *
     * @param cd      The context descriptor.
     * @param lineages The shared configuration lineage library.
     * @param cfgItem  The shared configuration item.
     */
    ImportColorSchemeNamesProvider(ContextDescriptor cd, SharedConfigLineageLibrary lineages, SharedConfigItem cfgItem) {
        super(cd, lineages, cfgItem);
        // Shared singleton. All conflict checks and overwrite targets come from its current
        // look-and-feel list.
        lafManager = TosLookAndFeelManager.getInstance();
    }

    /**
     * Returns true if the imported color scheme can be named.
     *
     * @return True if nameable, false otherwise.
     */
    @Override
    public boolean isNameable() {
        return true;
    }

    /**
     * Retrieves the name from the configuration item.
     *
     * @return The canonized name.
     */
    @Override
    protected String getNameFromConfig() {
        // Unlike the base version, this does not cut the name to getMaxTextLength. The filtered
        // name is also the base for the numbered suffixes in getNextName.
        return canonize(cfgItem.getShareName());
    }

    /**
     * Returns the collection of text validators used for validating the names provided by this provider.
     *
     * @return The collection of text validators.
     */
    @Override
    public Collection<TextValidator> getValidators() {
        // Relies on the base returning a mutable collection. The file-name check is added after
        // the empty-text and too-long checks.
        Collection<TextValidator> res = super.getValidators();
        res.add(new BadFileNameValidator());
        return res;
    }

    /**
     * Checks if there is a conflict with an existing color scheme name.
     *
     * @param name The name to check.
     * @return True if there is a conflict, false otherwise.
     */
    @Override
    public boolean checkForNameOverrideConflict(String name) {
        // Drives both the numbering loop in getDefaultName and riskOfMistakenOverwrite.
        return lafManager.checkOverwriteConflict(name);
    }

    /**
     * Fills the list of shared configuration name targets for overwriting.
     *
     * @param targetList The list to fill.
     */
    @Override
    protected void fillOverwriteTargets(List<SharedConfigNameTarget> targetList) {
        // Rebuilt on every call and matched by GUI name, so built-in schemes are never offered as
        // overwrite targets even when getLookAndFeels lists them.
        Set<String> predefinedNames = TosLookAndFeelManager.PREDEFINED_LAFS.stream()
                .map(TosLookAndFeelCreator::getGuiName)
                .collect(Collectors.toSet());
        Collection<TosLookAndFeelCreator> lafs = lafManager.getLookAndFeels();
        for(TosLookAndFeelCreator laf : lafs){
            if (!predefinedNames.contains(laf.getGuiName())) targetList.add(new SharedConfigNameTarget(laf.getGuiName(), false, null));
        }
    }

    /**
     * Text validator that validates color scheme names.
     */
    private static class BadFileNameValidator extends TextValidator {
        /**
         * Returns the error message for validating the given text.
         *
         * @param text The text to validate.
         * @return The error message.
         */
        @Override
        protected String getErrorMessage(String text) {
            return ImportNameValidator.validateColorSchemeName(text);
        }
    }

    /**
     * Canonizes the given name.
     *
     * @param name The name to canonize.
     * @return The canonized name.
     */
    private static String canonize(String name) {
        return LayoutConfigurationManager.filterCongiName(name);
    }
}
