package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.Component;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration name entry that is displayed in the combo-box for shared item import or overwriting.
 */
public class SharedConfigNameTarget extends Component{
	
	private static final long serialVersionUID = 1L;
	
	private static final String CREATE_NEW_ITEM_LABEL = LocalizerHook.getString_u(
			"userbase.sharedconfiguration.view.SharedConfigNameTarget.CreateNew", "Create new...");
	
	@NonNls
	private static final String TARGET_ITEM_SEPARATOR = "SEPARATOR";
	
	public static final SharedConfigNameTarget DEFAULT_NAME_SIZE = 
			new SharedConfigNameTarget("01234567890123456789012345678901234567890", false, null, true);
	public static final SharedConfigNameTarget CREATE_NEW_ITEM = 
			new SharedConfigNameTarget(CREATE_NEW_ITEM_LABEL, false, null, true);
	/**
	 * The renderer and the combo box recognise this constant by reference, not by its name text.
	 */
	public static final SharedConfigNameTarget SEPARATOR = new SharedConfigNameTarget(TARGET_ITEM_SEPARATOR, false, null, true);
	
	private String name;
	private final boolean editable;
	@Nullable
	private String link;
	
	/**
	 * Only the four-argument constructor sets this field, so the three-argument one leaves it
	 * false.
	 */
	private boolean isAddSwitch;

	/**
	 * A constructor
	 * @param name option name
	 * @param editable whether the option is editable
	 * @param link item link
	 * @param isAddSwitch whether the option switches to creating a new item
	 */
	SharedConfigNameTarget(String name, boolean editable, String link, boolean isAddSwitch) {
		this(name, editable, link);
		this.isAddSwitch = isAddSwitch;
	}
	
	/**
	 * A constructor
	 * @param name option name
	 * @param editable whether the option is editable
	 * @param link item link
	 */
	SharedConfigNameTarget(String name, boolean editable, @Nullable String link) {
		// This constructor always creates targets that are not add switches.
		this.name = name;
		this.editable = editable;
		this.link = link;
	}

	/**
	 * @param name option name to set
	 */ 
	@Override
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param link item link to set
	 */
	public void setLink(@Nullable String link) {
		this.link = link;
	}
	
	/**
	 * @return boolean if the option is editable
	 */
	public boolean isEditable() {
		return editable;
	}
	
	/**
	 * @return boolean if the option is from lineage
	 */
	public boolean isInLineage() {
		// A target counts as part of a lineage exactly when its link is non-null.
		return link != null;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public boolean getEditable() {
		return editable;
	}

	@Nullable
	public String getLink() {
		return link;
	}

	public boolean isAddSwitch() {
		return isAddSwitch;
	}
	
	@Override
	public String toString() {
		// Linked targets print with a leading "*", and unlinked ones print the bare name.
		return link == null ? name : ("*" + name);
	}

	public void setText(String text) {
		this.name = text;		
	}
	
	/**
	 * Builds the entry used for typing a new name: editable, with no link and not an add switch.
	 */
	public static SharedConfigNameTarget getEditableTarget(String name) {
		return new SharedConfigNameTarget(name, true, null, false);
	}
}
