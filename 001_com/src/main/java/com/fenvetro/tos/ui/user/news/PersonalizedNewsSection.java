/*
 * A drop-down section, collapsed by default, that hosts personalized news in its own child
 * context. The model it creates calls back into newsListUpdated and newsBodiesUpdated. Those push
 * the lists, the sort mode and the list timestamp into the news panel, the sort control and the
 * title label. Expanding or collapsing swaps the border and reports the new state to analytics.
 * Detaching builds a combined news layout seeded with a copy of this panel's view state, the
 * account and the sort mode.
 */
package com.fenvetro.tos.ui.user.news;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.centrals.personalizednews.PersonalizedNewsListener;
import com.fenvetro.tos.ui.user.centrals.personalizednews.PersonalizedNewsModel;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.news.analytics.PNewsAnalyticsReporter;
import com.fenvetro.tos.ui.user.news.combined.CombinedNewsPanel;
import com.fenvetro.tos.ui.user.news.combined.DetachedCombinedNewsLayout;
import com.fenvetro.tos.ui.user.news.combined.DetachedNewsViewStrategy;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.VisibilityTracker;
import com.fenvetro.tos.util.Suspension;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class PersonalizedNewsSection extends ConfigurableDropDownPanel
        implements LAFAware, PersonalizedNewsListener, Configurable, DetachableComponent {
    private static final String PERSONALIZED_NEWS_CONFIGURATION = "PERSONALIZED_NEWS";

    /**
     * Bottom padding, applied only while the section is collapsed.
     */
    private static final float BORDER_TO_AVOID_OETOOLS = 1.7f;
    /**
     * The share of the parent window's width given to the detached frame when detaching while
     * collapsed.
     */
    @SuppressWarnings("WeakerAccess")
    public static final double DETACH_WINDOW_WIDTH_FACTOR = 0.7;

    private final PersonalizedNewsModel newsModel;
    private final PersonalizedNewsPanel newsPanel;
    private final PNewsSortingModeControl sortingModeControl;
    private final PNewsTimestampComponent timestampComponent;
    /**
     * This is set by lookAndFeelUpdated and is null before the first call; detachComponent passes
     * it to calculateDetachedMinSize.
     */
    private SeahorseLookAndFeel currentLaf;

    public PersonalizedNewsSection(ContextDescriptor parentCd) {
        // Its own context: collapsing or hiding the section suspends its subscriptions, not those of
        // the panel it sits in (Monitor's position statement).
        super(new ContextDescriptor(parentCd, "personalized_news"), CombinedNewsPanel.TITLE,
            PERSONALIZED_NEWS_CONFIGURATION);
        // This is the child context created in the super call, not parentCd.
        ContextDescriptor cd = getContextDescriptor();
        setExpandedByDefault(false);
        VisibilityTracker.hook(cd, this);
        Suspension.addPanelCollapseListener(cd, this);

        // The model gets this section as its listener, and it must exist before the panel and sort
        // control, which both take it.
        newsModel = new PersonalizedNewsModel(cd, this);
        newsPanel = new PersonalizedNewsPanel(cd, newsModel, false);
        sortingModeControl = new PNewsSortingModeControl(cd, newsModel);
        // All four fields must be assigned before createTitle runs on the next lines, or the title
        // would add a null timestamp label and sort control.
        timestampComponent = new PNewsTimestampComponent(cd);

        setContent(newsPanel);
        setTitle(createTitle());
        addPropertyChangeListener("DropDownPanel.expanded.property", e -> {
            updateBorder();
            reportExpanded();
        });
        // The expansion listener fires only on changes, so the initial collapsed border is set
        // explicitly here.
        updateBorder();
    }

    private void updateBorder() {
        if (isExpanded())
            setBorder(new SeahorseEmptyBorder(0f));
        else
            setBorder(new SeahorseEmptyBorder(0f, 0f, BORDER_TO_AVOID_OETOOLS, 0f));
    }

    private void reportExpanded() {
        PNewsAnalyticsReporter.get(getContextDescriptor()).reportExpand(isExpanded());
    }

    private JComponent createTitle() {
        DefaultTitlePanel titlePanel = new DefaultTitlePanel(false, true, false);
        titlePanel.addToTheLeft(CombinedNewsPanel.createPersonalizedLabel());
        titlePanel.addToTheLeft(timestampComponent);
        ContextDescriptor cd = getContextDescriptor();
        titlePanel.addToTheRight(sortingModeControl);
        // The detach label receives this section as the DetachableComponent that supplies
        // detachComponent.
        titlePanel.addToTheRight(TitlePanel.createDetachLabel(cd, this));
        return titlePanel;
    }

    @Override
    public Container detachComponent(ContextDescriptor cd) {
        DetachedCombinedNewsLayout layout = new DetachedCombinedNewsLayout(cd);
        Dimension minSize = DetachedNewsViewStrategy.calculateDetachedMinSize(currentLaf);
        // When expanded, the detached layout is placed over this section using the computed
        // minimum size. When collapsed, the frame is sized from the parent window and aligned to
        // its right edge.
        if (isExpanded()) {
            layout.setBoundsOver(this, minSize);
        } else {
            DetachedFrame frame = DetachedFrame.lookup(cd);
            Window parentWindow = SwingUtilities.getWindowAncestor(this);
            Point parentLoc = parentWindow.getLocationOnScreen();
            // For a parent window 1000 wide at x=100, the width is 700 and deltaX is 300, so the
            // frame sits at x=400 with the parent's y and height.
            int width = (int) (parentWindow.getWidth() * DETACH_WINDOW_WIDTH_FACTOR);
            int deltaX = parentWindow.getWidth() - width;
            frame.setBounds(parentLoc.x + deltaX, parentLoc.y, width, parentWindow.getHeight());
            frame.setMinimumSize(minSize);
        }
        CombinedNewsPanel mainPanel = layout.getMainComponent();
        // The copied view state is built under the detached context cd, not this section's
        // context.
        mainPanel.setPreferredView(PersonalizedNewsPanel.copyPanelViewState(cd, newsPanel));
        mainPanel.setSelectedAccountId(newsModel.getAccountId());
        mainPanel.setPersonalizedNewsSortMode(newsModel.getSortMode());
        mainPanel.setExpanded(true);

        // The detach event is reported on the section's own context, not on the cd passed in.
        ContextDescriptor componentCd = getContextDescriptor();
        PNewsAnalyticsReporter.get(componentCd).reportDetach();
        return layout.getContent();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        this.currentLaf = laf;
    }

    @Override
    public void newsListUpdated() {
        // The lists go to the panel first, then the sort control is synced to the model's mode,
        // then the title timestamp is updated.
        newsPanel.setNewsList(newsModel.getSymbolNewsList(), newsModel.getIndustryNewsList());
        sortingModeControl.select(newsModel.getSortMode());
        timestampComponent.setValue(newsModel.getNewsListTimestamp());
    }

    @Override
    public void newsBodiesUpdated() {
        newsPanel.newsBodiesUpdated();
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // Only the sort control's settings are read, and they come from the "PERSONALIZED_NEWS"
        // child node of the given preferences.
        sortingModeControl.loadConfiguration(node.node(PERSONALIZED_NEWS_CONFIGURATION));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // This writes to the same child node that loadConfiguration reads, so saved settings
        // round-trip.
        sortingModeControl.storeConfiguration(node.node(PERSONALIZED_NEWS_CONFIGURATION));
    }
}
