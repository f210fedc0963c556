package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLibrary;

import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Interface that provides names and overwrite targets for imported shared items.
 */
public interface RelevantImportedItemNamesProvider {
	
	/**
	 * @return whether the configuration is nameable
	 */
	boolean isNameable();
	
	/**
	 * Checks whether importing into the specified overwrite target
	 * may cause mistaken overwriting of other user data.
	 * @param overwriteTarget is the target that manages the name.
	 */
	boolean riskOfMistakenOverwrite(SharedConfigNameTarget overwriteTarget);
	
	/**
	 * @return {@link String} the name of configuration type to import
	 */
	String getImportTypeName();
	
	/**
	 * @return {@link SharedConfigItem} the configuration to import
	 */
	SharedConfigItem getConfigItem();

	/**
	 * @return  {@link String} default name to use as new configuration name
	 */
	String getDefaultName();
	
	/**
	 * @return maximal length in characters of text to be put to name field as new user configuration name
	 */
	int getMaxTextLength();
	
	/**
	 * Gets a set of validators intended to check validity of name text before building a configuration with this name
	 * from the imported one.
	 * @return collection of validators for the name text
	 */
	Collection<TextValidator> getValidators();
	
	/**
	 * @return collection of user configurations that may be overwritten by the import.
	 */
	Collection<SharedConfigNameTarget> getOverwriteTargets();
	
	/**
	 * @return lineage library of shared configurations
	 */
	SharedConfigLineageLibrary getLineages();
	
	/**
	 * @return index of the script quote
	 */
	int getScriptQuoteIndex();
	
	/**
	 * @return whether the panel returned by {@link #getOwnNameChooser()} exists and is ready for use.
	 */
	boolean hasOwnNameChooser();
	
	/**
	 * Returns panel that selects name for new imported configuration items
	 * of the type handled by this provider.
	 * @return a panel that replaces name combo-box, or <code>null</code> if there is no such panel
	 */
	JPanel getOwnNameChooser();
	
	/**
	 * Sets the control button whose enabled state depends
	 * on validation of name and overwrite target.
	 */
	void setControlButton(JButton button);
	
	/**
	 * @return {@link SharedConfigNameTarget} representing the item selected in the overwrite target combo-box
	 */
	SharedConfigNameTarget getSelectedItem();
}
