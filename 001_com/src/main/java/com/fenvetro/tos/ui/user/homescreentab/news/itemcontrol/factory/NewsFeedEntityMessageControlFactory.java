/*
 * Supplies the message control factory that fits the running module. The first call to getInstance
 * checks whether the admin module is running and creates the matching subclass. Every later call
 * returns that same object. Subclasses decide the control type and background for each item, and
 * can share the preview check on the item's source id.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol.factory;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.homescreentab.news.PreviewConfigurationsCache;
import com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol.NewsFeedEntityMessageControl;

public abstract class NewsFeedEntityMessageControlFactory {
    private static NewsFeedEntityMessageControlFactory instance;
    /**
     * The module is checked only on the first call, so the factory chosen then is kept for all
     * later calls.
     */
    public static NewsFeedEntityMessageControlFactory getInstance(){
        if (instance == null) {
            if (CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI)) {
                instance = new AdminGUINewsFeedEntityMessageControlFactory();
            } else {
                instance = new UserGUINewsFeedEntityMessageControlFactory();
            }
        }
        return instance;
    }

    NewsFeedEntityMessageControlFactory() {
    }

    public abstract NewsFeedEntityMessageControl create(ContextDescriptor cd, NewsFeedItem item);

    /**
     * Looks up the cached preview configurations in the given context and asks whether the item's
     * source id is a preview.
     */
    protected static boolean isPreview(NewsFeedItem item, PropertyContext cd) {
        return (PreviewConfigurationsCache.KEY.getValue(cd))
                .isPreview(item.getSourceId());
    }
}
