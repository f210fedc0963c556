/*
 * Creates message controls for the admin interface and chooses the control class and background
 * from the item. Preview items get a plain control on a yellow background. Every other item gets
 * the admin control, with a red background when its status is POST_DISABLED and a white one
 * otherwise.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol.factory;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.homescreentab.HomeScreenColors;
import com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol.AdminNewsFeedEntityMessageControl;
import com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol.NewsFeedEntityMessageControl;

public class AdminGUINewsFeedEntityMessageControlFactory extends
        NewsFeedEntityMessageControlFactory {
    AdminGUINewsFeedEntityMessageControlFactory() {
    }

    @Override
    public NewsFeedEntityMessageControl create(ContextDescriptor cd, NewsFeedItem item) {
        // The preview check comes first, so a preview item stays yellow even if its status is
        // POST_DISABLED.
        if (isPreview(item, cd)) {
            return UIName.set(new NewsFeedEntityMessageControl(cd, item,
                            HomeScreenColors.YELLOW_BACKGROUND),
                    "AdminGUINewsFeedEntityMessageControlFactory." + 2);
        } else {
            // POST_DISABLED is the only status that gives a red background; every other status,
            // including a hidden post, stays white.
            ResourceGetter<ComponentColorScheme> background =
                    item.getStatus() == NewsFeedItem.Status.POST_DISABLED
                    ? HomeScreenColors.RED_BACKGROUND : HomeScreenColors.WHITE_BACKGROUND;
            return UIName.set(new AdminNewsFeedEntityMessageControl(cd, item, background),
                    "AdminGUINewsFeedEntityMessageControlFactory." + 1);
        }
    }
}
