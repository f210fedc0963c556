/*
 * Creates message controls for the user interface, where every item gets a plain control on a
 * white background.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol.factory;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.homescreentab.HomeScreenColors;
import com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol.NewsFeedEntityMessageControl;

public class UserGUINewsFeedEntityMessageControlFactory extends NewsFeedEntityMessageControlFactory {
    UserGUINewsFeedEntityMessageControlFactory() {
    }

    @Override
    public NewsFeedEntityMessageControl create(ContextDescriptor cd, NewsFeedItem item) {
        // Items are not checked for preview or status here, so the admin-only backgrounds never
        // show in the user interface.
        return UIName.set(new NewsFeedEntityMessageControl(cd, item,
                        HomeScreenColors.WHITE_BACKGROUND),
                "UserGUINewsFeedEntityMessageControlFactory." + 1);
    }
}
