/*
 * Builds a note panel for removing shared item links, and its wording depends on whether
 * shared-item versioning is on.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SharedConfigRemoveLinkPanel extends JPanel {

    public SharedConfigRemoveLinkPanel(boolean versioningSharedItemsEnabled) {
        initLayout(versioningSharedItemsEnabled);
    }

    private void initLayout(boolean versioningSharedItemsEnabled) {
        setLayout(new MigLayout());
        // Without versioning the panel shows two rows: a double-click preview hint and the delete
        // disclaimer. With versioning it shows only the remove disclaimer. The constraints left,
        // wrap, span give each label its own left-aligned row across all columns.
        if (!versioningSharedItemsEnabled) {
            add(UIName.set(new JLabel(DOUBLE_CLICK_AN_ITEM_TO_PREVIEW_IT), "SharedConfigRemoveLinkPanel.1"), "left, wrap, span");
            add(UIName.set(new JLabel(DELETE_DISCLAIMER), "SharedConfigRemoveLinkPanel.2"), "left, wrap, span");
        } else {
            add(UIName.set(new JLabel(REMOVE_DISCLAIMER), "SharedConfigRemoveLinkPanel.3"), "left, wrap, span");
        }
    }

    /**
     * These are localized texts with the English strings as fallbacks. Because they are static,
     * they are initialized with the class, before the constructor reads them.
     */
    private static final String DOUBLE_CLICK_AN_ITEM_TO_PREVIEW_IT = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigRemoveLinkPanel.DoubleClickAnItemToPreviewIt", "Double-click an item to preview it.");
    private static final String DELETE_DISCLAIMER = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigRemoveLinkPanel.DeleteDisclaimer", "Please note: if you delete an item from this list, people who have received the link will still be able to access it.");
    private static final String REMOVE_DISCLAIMER = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigRemoveLinkPanel.RemoveDisclaimer", "Please note: if you remove an item from this list, people who have received the link will still be able to access it.");
}
