/*
 * Builds the admin variant of a news feed message control. It reuses the parent control and places
 * a panel at BorderLayout.EAST that holds a hide/restore button for the item. The control passes
 * itself as the button's parent panel, so the button's request callbacks recolor this same control
 * after a post is hidden or restored.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class AdminNewsFeedEntityMessageControl extends NewsFeedEntityMessageControl {
    public AdminNewsFeedEntityMessageControl(ContextDescriptor cd, final NewsFeedItem item,
                                             ResourceGetter<ComponentColorScheme> backgroundColorGetter) {
        super(cd, item, backgroundColorGetter);

        JPanel adminPanel = UIName.set(new JPanel(), "AdminNewsFeedEntityMessageControl.2");
        adminPanel.add(UIName.set(new HideReturnPostButton(item, cd, this), "AdminNewsFeedEntityMessageControl.1"));
        add(adminPanel, BorderLayout.EAST);
    }
}
