/*
 * Builds the home tab's main area as a split pane. The widget dashboard sits on the left. The
 * right column holds featured content above a news feed. The divider position and the dashboard's
 * own settings are saved to and restored from Preferences. Featured slides are requested again
 * when a slides-updated message arrives, and again when the user passport changes while connected.
 * The model's change events then push the slides into the featured panel.
 */
package com.fenvetro.tos.ui.user.homescreentab;

import com.fenvetro.tos.analytics.reporters.WidgetSplitPaneReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.newsfeed.featured.FeaturedSlidesUpdatedMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.splitpane.FatSplitPane;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.feature.FeatureContentModel;
import com.fenvetro.tos.ui.user.homescreentab.feature.FeaturedContentPanel;
import com.fenvetro.tos.ui.user.homescreentab.news.NewsFeedTabbedPane;
import com.fenvetro.tos.ui.user.homescreentab.widgets.dashboard.WidgetDashboardContainer;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.BorderLayout;

import org.jetbrains.annotations.NonNls;

/**
 * Central panel of new home screen tab
 */
public class CentralPanel extends CustomPanel implements Configurable {
    /**
     * Preferences key for the divider's pixel position; loadConfiguration passes its own computed
     * fallback when reading it.
     */
    @NonNls
    private static final Node<Integer> DIVIDER_LOCATION = Node.ofInteger("DIVIDER_LOCATION", 0);
    /**
     * Widths are counted in characters, so the right pane scales with the current font size rather
     * than with fixed pixels.
     */
    private static final float MINIMUM_RIGHT_PANE_WIDTH = 25; // chars
    // default value for featured content panel width in preferred chars
    private static final float DEFAULT_RIGHT_PANE_WIDTH = 36;
    /**
     * Size scheme for the right column: preferred width 36 chars, minimum 25 chars, with both
     * heights left null.
     */
    private static final ResourceGetter<LayoutSizeScheme> SIZE_SCHEME_GETTER = new FixedResourceGetter<>(
            new LayoutSizeSchemeImpl(
                    new FontSizeDimension(DEFAULT_RIGHT_PANE_WIDTH, null),
                    new FontSizeDimension(MINIMUM_RIGHT_PANE_WIDTH, null)));

    private final WidgetDashboardContainer dashboard;
    private final FatSplitPane splitPane;

    public CentralPanel(ContextDescriptor cd) {
        super(new BorderLayout());

        dashboard = UIName.set(new WidgetDashboardContainer(cd), "CentralPanel.2");

        CustomPanel rightPanel = UIName.set(new CustomPanel(new BorderLayout()), "CentralPanel.1");
        rightPanel.setColorSchemeGetter(HomeScreenColors.BACKGROUND_COLOR);
        rightPanel.setLayoutSizeSchemeGetter(SIZE_SCHEME_GETTER);
        rightPanel.add(createFeaturedContentPanel(cd), BorderLayout.NORTH);
        rightPanel.add(UIName.set(new NewsFeedTabbedPane(cd), "CentralPanel.4"), BorderLayout.CENTER);

        splitPane = UIName.set(new FatSplitPane(false, false, dashboard, rightPanel), "CentralPanel.5");
        splitPane.setCollapsed(false); // override
        splitPane.setResizeWeight(1.); // give more space to left
        // Reports divider and split-pane activity for this context through the analytics reporter.
        new WidgetSplitPaneReporter(cd).listen(splitPane);

        add(splitPane, BorderLayout.CENTER);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // Turns the default 36-character width into pixels with the current look-and-feel font
        // resolver, so the fallback divider follows the font size.
        int rightPaneWidth = LAFUtil.getCurrent(this).getFontSizeResolver().convertFontSizeToPixels(DEFAULT_RIGHT_PANE_WIDTH);

        // Without a stored value, the divider is placed so the right pane gets its default width;
        // for example, a parent 1200 px wide and 300 px for the right pane give 900. This needs
        // the panel to already have a parent.
        splitPane.setDividerLocation(node.get(DIVIDER_LOCATION, getParent().getWidth() - rightPaneWidth));

        dashboard.loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        node.put(DIVIDER_LOCATION, splitPane.getDividerLocation());

        dashboard.storeConfiguration(node);
    }

    /**
     * Ties one FeatureContentModel to both its refresh triggers and its panel; the model and agent
     * live on only through these listeners.
     */
    private static FeaturedContentPanel createFeaturedContentPanel(ContextDescriptor cd) {
        FeatureContentModel model = new FeatureContentModel();
        MessageAgent messenger = new MessageAgent(cd);
        messenger.setSubscription(MessageCategory.FEATURED_SLIDES);
        // Only FeaturedSlidesUpdatedMessage triggers a refresh (with true); other messages in the
        // category are ignored.
        messenger.setListener(message -> {
            if (message instanceof FeaturedSlidesUpdatedMessage)
                model.requestFeaturedSlides(cd, true);
        });
        // Fires at once and on each passport change, but requests slides (with false) only while
        // the root context is connected.
        cd.addAndFireListener(UserPassportProperty.KEY, key -> {
            if (SystemContext.ROOT.isConnected(cd)) {
                model.requestFeaturedSlides(cd, false);
            }
        });
        FeaturedContentPanel panel = UIName.set(new FeaturedContentPanel(cd), "CentralPanel.3");
        // Each model change replaces the panel's content with the model's current slide list.
        model.addChangeListener(e -> panel.setFeatures(model.getFeaturedSlides()));
        return panel;
    }
}
