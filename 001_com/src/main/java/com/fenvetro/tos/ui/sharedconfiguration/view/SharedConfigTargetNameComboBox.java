/*
 * Shows where an imported shared item will go, listing the overwrite targets supplied by a
 * RelevantImportedItemNamesProvider. setRelevantImportedItemNamesProvider fills the list and
 * preselects a linked target. Picking the "Create new..." entry makes createEditableField rebuild
 * the list with an editable entry at index 0 that holds the default name. The loadingSelections
 * flag marks rebuilds so the item listener ignores the events they fire, and getSelectedItem maps
 * text typed into the editor back onto the entry at index 0.
 */
package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentListener;

/**
 * Extension of {@link CustomComboBox} that operates on items
 * of the {@link SharedConfigNameTarget} type. Supports creating
 * a new target which is done using separate editing text field
 * as a basis.
 */
public class SharedConfigTargetNameComboBox extends CustomComboBox<SharedConfigNameTarget> implements ItemListener{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Read by setDefaultPickedItem and createEditableField, so it must be set before an add-switch
	 * entry can be picked.
	 */
	private RelevantImportedItemNamesProvider relevantImportedItemNamesProvider;

	/**
	 * True while the model is being rebuilt, so that the item events fired by removeAllItems,
	 * addItem and setSelectedIndex do not trigger createEditableField again from inside a rebuild.
	 */
	private boolean loadingSelections;

	private final boolean versioningSharedItemsEnabled;

	SharedConfigTargetNameComboBox(boolean versioningSharedItemsEnabled) {
		setRenderer(new Renderer());
		this.versioningSharedItemsEnabled = versioningSharedItemsEnabled;
		addItemListener(this);
	}
	
	/**
	 * Listeners go on the editor text field, where typing actually happens, instead of on the
	 * combo box itself.
	 */
	@Override
	public synchronized void addKeyListener(KeyListener kl) {
		JTextField field = (JTextField)getEditor().getEditorComponent();
		field.addKeyListener(kl);
	}
	
	/** A method for adding a {@link DocumentListener}
	 * 
	 * @param dl - {@link DocumentListener}
	 */
	public void addDocumentListener(DocumentListener dl) {
		JTextField field = (JTextField)getEditor().getEditorComponent();
		field.getDocument().addDocumentListener(dl);
	}
	
	@Override
	public SharedConfigNameTarget getSelectedItem(){
		int selectedIndex = getSelectedIndex();
	    int itemCount = getItemCount();
	    // When the editor holds text matching no entry, the selected index is -1 and the parent
	    // returns the typed String. The entry at index 0 is then renamed to that text and
	    // returned; for example, with entry 0 named "Layout1" and "Layout2" typed, entry 0 becomes
	    // "Layout2".
	    if (selectedIndex < 0 && itemCount > 0){
	    	SharedConfigNameTarget retVal = getItemAt(0);
	    	String typedName = (String)super.getSelectedItem();
	        if (typedName != null &&
	            !typedName.contentEquals(retVal.getName())){
	            retVal.setName(typedName);
	        }
	        return retVal;

	    }else{
	    	return (SharedConfigNameTarget)super.getSelectedItem();
	    }

	}

	/**
	 * Sets a {@link RelevantImportedItemNamesProvider} to be used by this {@link SharedConfigTargetNameComboBox}.
	 * @param importedItemNamesProvider
	 */
	public void setRelevantImportedItemNamesProvider(RelevantImportedItemNamesProvider importedItemNamesProvider) {
		relevantImportedItemNamesProvider = importedItemNamesProvider;
		
		loadingSelections = true;
		removeAllItems();
			
		Collection<SharedConfigNameTarget> targets = importedItemNamesProvider.getOverwriteTargets();
		// With targets the list is "Create new...", a separator, then the targets. Without targets
		// there is a single editable entry with the default name, or no entries if the item is not
		// nameable.
		if (!targets.isEmpty()){
			addItem(SharedConfigNameTarget.CREATE_NEW_ITEM);
			addItem(SharedConfigNameTarget.SEPARATOR);
			for (SharedConfigNameTarget target :targets){
				addItem(target);
			}
		} else if(importedItemNamesProvider.isNameable()) {
			addItem(SharedConfigNameTarget.getEditableTarget(importedItemNamesProvider.getDefaultName()));
		}
		if (importedItemNamesProvider.isNameable() && versioningSharedItemsEnabled) {
			setDefaultPickedItem();
		} else {
			setVisible(false);
		}
		loadingSelections = false;
	}

	@Override
	public boolean selectWithKeyChar(char keyChar) {
		// Index 0 is the create or editable entry, so typing there edits text instead of jumping
		// selection.
		if (getSelectedIndex() == 0){
			return false;
		}else{
			return super.selectWithKeyChar(keyChar);
		}
	}
	
	/**
	 * Selects the target linked to the imported item, or else the most recent linked target.
	 */
	private void setDefaultPickedItem() {
		List<SharedConfigItem> orderedConfigItems = relevantImportedItemNamesProvider.getLineages()
    			.getAllItemsForLineage(relevantImportedItemNamesProvider.getConfigItem());
    	// Collectors.toMap throws on duplicate keys, so each lineage item needs a distinct link.
    	Map<String, SharedConfigItem> configsByLinkMap = orderedConfigItems.stream()
    			.collect(Collectors.toMap(SharedConfigItem::getLink, Function.identity()));
    	int latestTarget = 0;
    	long latestTimeInList = 0;
    	// Unlinked entries are skipped, and an entry linked to the imported item wins at once;
    	// otherwise the newest linked entry is kept. Example: linked entries at indexes 2
    	// (timestamp 100) and 3 (timestamp 200) with no match select index 3, and with no linked
    	// entries index 0 stays selected.
    	for(int compIndex = 0; compIndex < getModel().getSize(); compIndex++){
    		SharedConfigNameTarget target = getModel().getElementAt(compIndex);
	    	if (target.getLink() == null) {
	    		continue;
	    	}else if (relevantImportedItemNamesProvider.getConfigItem().getLink().contentEquals(target.getLink())) {
				latestTarget = compIndex;
				break;
			} else if (configsByLinkMap.get(target.getLink()).getTimestamp() > latestTimeInList) {
				latestTarget = compIndex;
				latestTimeInList = configsByLinkMap.get(target.getLink()).getTimestamp();
			}
    	}
    	setSelectedIndex(latestTarget);
    	if (getSelectedItem() != null) {
    		// The listener is suppressed during loading, so switching to the editable field is
    		// done here explicitly.
    		if(getSelectedItem().isAddSwitch()) {
        		createEditableField();
        	}
    		setEditable(getSelectedItem().getEditable());
    	}
	}
	
	private static class Renderer extends SeahorseComboBoxRenderer<Object>{
		
		/**
		 * One separator component is shared by every separator row.
		 */
		JSeparator separator = UIName.set(new JSeparator(SwingConstants.HORIZONTAL), "SharedConfigTargetComboBoxRenderer.1");
		
		@Override
		public Component getListCellRendererComponent(JList<?> list, 
                Object value, 
                int index, 
                boolean isSelected, 
                boolean cellHasFocus){
			// Compared by identity with the shared constant, not by name.
			if (value == SharedConfigNameTarget.SEPARATOR) {
				return separator;
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}


		@Override
		public void setValue(Object value) {
			SharedConfigNameTarget nameItem = (SharedConfigNameTarget) value;
			setText(((Component)value).getName());
			// The add icon takes precedence over the lineage link icon.
			if (nameItem.isAddSwitch()) {
				setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.ADD));
			} else if (nameItem.isInLineage()) {
				setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.LINK_BRACKET));
			} else {
				setIcon(null);
			}
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (getSelectedItem() != null) {
			// Editability follows the selected entry even during loading, so only the switch to
			// create-new mode is suppressed.
			setEditable(getSelectedItem().isEditable());
		}
		if (loadingSelections || getSelectedItem() == null || !getSelectedItem().isAddSwitch()) {
			return;
		} else {
			createEditableField();
		}
	}

	private void createEditableField() {
		loadingSelections = true;
		removeAllItems();
		Collection<SharedConfigNameTarget> targets = relevantImportedItemNamesProvider.getOverwriteTargets();
		// The editable entry takes index 0 in place of "Create new...", and the existing targets
		// stay after the separator.
		addItem(SharedConfigNameTarget.getEditableTarget(relevantImportedItemNamesProvider.getDefaultName()));
		addItem(SharedConfigNameTarget.SEPARATOR);
		for (SharedConfigNameTarget target :targets){
			addItem(target);
		}
		setSelectedIndex(0);
		loadingSelections = false;
	}
}
