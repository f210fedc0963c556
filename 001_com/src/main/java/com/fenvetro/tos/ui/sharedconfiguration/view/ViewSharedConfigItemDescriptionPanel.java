package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.sharedconfiguration.controls.UserNamePanel;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import javax.swing.JPanel;

/**
 * A {@link JPanel} for viewing description of a {@link SharedConfigItem}:
 * share name, type, creator and time.
 */
public class ViewSharedConfigItemDescriptionPanel extends JPanel {
	
	private final SharedConfigItem item;
	
	/**
	 * A constructor
	 * @param item - {@link SharedConfigItem}
	 * @param twoLines - boolean to split the fields
	 */
	public ViewSharedConfigItemDescriptionPanel(SharedConfigItem item, boolean twoLines) {
		// With this constructor the update text is not used.
		this(item, twoLines, false);		
	}
	
	/** A constructor
	 * 
	 * @param item - {@link SharedConfigItem}
	 * @param twoLines - boolean to split the fields
	 * @param useUpdateText - boolean to use the update text
	 */
	public ViewSharedConfigItemDescriptionPanel(SharedConfigItem item, boolean twoLines, boolean useUpdateText) {
		this.item = item;
		createContent(twoLines, useUpdateText);
	}
	
	private void createContent(boolean twoLines, boolean useUpdateText) {
		CustomLabel shareNameField = UIName.set(new CustomLabel(item.getShareName()), 
				"ViewSharedConfigItemDescriptionPanel.5");
		// The share name is shown in big bold type above the user-name panel.
		shareNameField.setFontSettings(new FontSettings(FontSize.BIG, FontStyle.BOLD));
		UserNamePanel userNamePanel = buildUserNamePanel(twoLines, useUpdateText);
		
		setLayout(new VerticalFlowLayout());
		add(shareNameField);
		add(userNamePanel);
		
		// Fills the user-name panel once both rows are in place. Values are read from the item at
		// this call.
		userNamePanel.update();
	}

	private UserNamePanel buildUserNamePanel(boolean twoLines, boolean useUpdateText) {
		// Type name, timestamp and user name are passed as suppliers, so the panel reads them from
		// the item whenever it updates.
		UserNamePanel userNamePanel = UIName.set(new UserNamePanel(() -> item.getType().getGuiName(),
				item::getTimestamp, item::getUserName, null, twoLines, useUpdateText),
				"ShareConfigItemDescriptionPanel.4");
		userNamePanel.setBorder(new SeahorseEmptyBorder(0.6f, 0, 0, 0));
		return userNamePanel;
	}
}
