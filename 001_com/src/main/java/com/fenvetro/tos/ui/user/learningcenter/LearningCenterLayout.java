/*
 * Main learning-center tab. It takes its home address from GlobalParameters.getLearningCenterUrl
 * and turns on the status panel and the back and home buttons. When its browser is initialized, it
 * publishes itself under THE_CENTER in its context so others can look it up.
 */
package com.fenvetro.tos.ui.user.learningcenter;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.browser.JXBrowserPanelBuilder;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.weblinks.UrlUtils;

public class LearningCenterLayout extends AbstractLearningCenterLayout {

    /**
     * Context key under which an initialized learning center registers itself.
     */
    public static final PropertyKey<LearningCenterLayout> THE_CENTER = new PropertyKey<>();

    public LearningCenterLayout(ContextDescriptor cd) {
        super(cd, LayoutType.LEARNING_CENTER, true, GlobalParameters::getLearningCenterUrl);
        if (browser.isInitialized()) { // Only an initialized instance registers itself in the context.
            cd.bind(THE_CENTER);
            THE_CENTER.setValue(cd, this);
        }
    }

    @Override
    protected JXBrowserPanelBuilder configureBrowser(JXBrowserPanelBuilder builder) {
        return builder.statusPanel(true).backButton(true).homeButton(true);
    }

    /**
     * Only origins are compared, so any path on the home address's origin counts as the learning
     * center.
     */
    public boolean isLearningCenter(String url) {
        String homeUrl = getHomeUrl();
        return UrlUtils.isSameOrigin(homeUrl, url);
    }

    @Override
    protected LearningCenterLayout createDetachedInstance(ContextDescriptor detachedCd) {
        // The copy goes through the same constructor, so it also registers itself in the detached
        // context when initialized.
        return new LearningCenterLayout(detachedCd);
    }
}
