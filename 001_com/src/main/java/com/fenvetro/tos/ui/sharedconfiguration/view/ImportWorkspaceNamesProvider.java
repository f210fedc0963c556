/*
 * Supplies the naming rules used when a shared workspace configuration is imported. The suggested
 * name is the item's share name passed through LayoutConfigurationManager.filterCongiName and cut
 * to 35 characters, and numbered alternatives append "-N" while staying within that limit. Typed
 * names are checked by the inherited validators plus ImportNameValidator.validateWorkspaceName.
 * The context's existing workspace configurations are offered as overwrite targets, and name
 * conflicts are checked by WorkspaceImportManager.
 */
package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLibrary;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ImportNameValidator;
import com.fenvetro.tos.ui.sharedconfiguration.actions.WorkspaceImportManager;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;

import java.util.Collection;
import java.util.List;

/**
 * Handles naming of imported workspaces.
 */
public class ImportWorkspaceNamesProvider extends ImportDefaultNamesProvider {
	/**
	 * Limit used both for truncating the suggested name and for fitting numbered names.
	 */
	private static final int MAX_NAME_LENGTH = 35;

	private static class BadFileNameValidator extends TextValidator {	
		@Override
		protected String getErrorMessage(String text) {
			// Returns the workspace-specific error text for the typed name.
			return ImportNameValidator.validateWorkspaceName(text);
		}
	}
		
	/**
	 * Constructor for importing workspaces.
	 */
	ImportWorkspaceNamesProvider(ContextDescriptor cd, SharedConfigLineageLibrary lineages, SharedConfigItem cfgItem) {
		super(cd, lineages, cfgItem);
	}
	
	@Override
	public boolean isNameable() {
		return true;
	}
		
	@Override
	public boolean checkForNameOverrideConflict(String name) {
		return WorkspaceImportManager.checkOverwriteConflict(cd, name);	
	}
	
	@Override
	protected String getNameFromConfig() {
		String importName = canonize(cfgItem.getShareName());
		// Example: a 40-character canonized share name keeps only its first 35 characters.
		if(importName.length() > getMaxTextLength()) {
			importName = importName.substring(0, getMaxTextLength());
		}
		return importName;
	}
	
	@Override
	public int getMaxTextLength() {
		return MAX_NAME_LENGTH;
	}
	
	private static String canonize(String name) {
		return LayoutConfigurationManager.filterCongiName(name);
	}
		
	@Override
	public Collection<TextValidator> getValidators() {
		Collection<TextValidator> validators = super.getValidators();
		// Adds the workspace check to the collection returned by the parent, so inherited checks
		// still run.
		validators.add(new BadFileNameValidator());
		return validators;
	}
	
	@Override
	protected void fillOverwriteTargets(List<SharedConfigNameTarget> targetList) {
		for(String name : LayoutConfigurationManager.getAvailableWorkspaceConfigurations(cd)) {
			// Existing workspaces are listed as non-editable, unlinked targets.
			targetList.add(new SharedConfigNameTarget(name, false, null));
		}
	}
	
	@Override
	protected String getNextName(int count) {
		String baseName = getNameFromConfig();
		String suffix = String.format("-%d", count);
		// Example: a 34-character base with count 12 gives suffix "-12"; 34 + 3 = 37 > 35, so the
		// base is cut to 32 characters and the result is exactly 35.
		if(baseName.length() + suffix.length() > getMaxTextLength()) {
			baseName = baseName.substring(0, getMaxTextLength() - suffix.length());
			
		}
		return baseName + suffix;
	}
}
