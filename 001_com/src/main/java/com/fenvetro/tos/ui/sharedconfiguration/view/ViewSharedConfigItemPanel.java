/*
 * Builds the read-only view of one shared configuration item: an image panel on the west side and,
 * in the center, a description stack placed above a lineage component that the caller supplies.
 * The constructor reads the user's shared-item versioning permission once and passes that flag to
 * the description panel. When versioning is off, it also adds a localized hint label below the
 * description. The image is loaded only when the item has a link, so an item without one shows the
 * image panel as constructed.
 */
package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigItemImagePanel;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.Component;

import javax.swing.JPanel;

class ViewSharedConfigItemPanel extends JPanel {
    /**
     * Looked up once, when the class initializes, from the key and the English text given here, so
     * every panel shows the same string.
     */
    private static final String DESCRIPTION = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.view.ViewSharedConfigItemPanel.Description",
            "Click Open to import this shared item into thinkorswim.");

    /**
     * Covers the usual case by delegating with switchedToUpdate set to false.
     */
    public ViewSharedConfigItemPanel(ContextDescriptor cd, SharedConfigItem item, Component lineageComponent) {
        this(cd, item, lineageComponent, false);
    }

    /**
     * switchedToUpdate goes unchanged to the description panel. Swing moves a component added here
     * out of any previous parent, so lineageComponent should not be shown anywhere else at the
     * same time.
     */
    public ViewSharedConfigItemPanel(ContextDescriptor cd, SharedConfigItem item, Component lineageComponent, boolean switchedToUpdate) {
        super(new SeahorseBorderLayout(2, 0));
        setBorder(new SeahorseEmptyBorder(2, 0, 2, 0));

        // Read once per panel, this flag decides both what the description panel shows and whether
        // the hint label is added below it.
        boolean versioningSharedItemsEnabled = UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.ENABLE_SHARED_ITEM_VERSIONING);
        ShareConfigItemImagePanel itemImagePanel = UIName.set(new ShareConfigItemImagePanel(), "ViewSharedConfigItemPanel.3");
        ViewSharedConfigItemDescriptionPanel descriptionPanel = UIName.set(new ViewSharedConfigItemDescriptionPanel(item, versioningSharedItemsEnabled, switchedToUpdate), "ViewSharedConfigItemPanel.4");
        add(itemImagePanel, "West");

        JPanel description = UIName.set(new JPanel(new SeahorseVerticalLineLayout(1)), "ViewSharedConfigItemPanel.1");
        description.add(descriptionPanel);
        // With versioning allowed, only the description panel appears in this stack.
        if (!versioningSharedItemsEnabled)
            description.add(UIName.set(new MultilineLabel(DESCRIPTION), "ViewSharedConfigItemPanel.2"));

        // The First and Last positions put the description stack above the lineage component.
        JPanel descriptionAndLineage = UIName.set(new JPanel(new SeahorseBorderLayout(2, 0)), "ViewSharedConfigItemPanel.3");
        descriptionAndLineage.add(description, "First");
        descriptionAndLineage.add(lineageComponent, "Last");
        add(descriptionAndLineage, "Center");
        // With a null link, the image panel is left as constructed and nothing is fetched.
        if (item.getLink() != null) {
            itemImagePanel.loadImageFromItem(cd, item);
        }
    }
}
