/*
 * Builds the monitor content as a split pane with the trade activity panel in one part and a lower
 * component in the other. If the context allows personalized news, the lower component is a scroll
 * pane that stacks the position list above a news section. Each child of that stack gets a section
 * handle, and scrolling to a section reports an analytics event. Without that permission, the
 * position list is used directly. The panel binds its own context as a configuration point,
 * registers a symbol selector adapter, and sends configure, store and load calls to the trade
 * panel, the news section and the position list.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.scroll.ComponentSectionHandle;
import com.fenvetro.tos.ui.seahorselaf.controls.scroll.ContainerSectionModel;
import com.fenvetro.tos.ui.seahorselaf.controls.scroll.SmartScrollPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurableLayoutAdapter;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.news.PersonalizedNewsSection;
import com.fenvetro.tos.ui.user.news.analytics.PNewsAnalyticsReporter;
import com.fenvetro.tos.ui.user.news.analytics.RegularPNewsAnalyticsReporter;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tactivity.TradeActivityPanel;
import com.fenvetro.tos.ui.user.util.SmartSplit;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Aggregation of position list and trade panel.
 */
public class MonitorLayoutContentPanel extends MonitorLayoutPanel implements LAFAware, ConfigurableLayout {

    @NonNls
    private static final String SYMBOL_SELECTOR = "SYMBOL_SELECTOR";
    @NonNls
    private static final String MONITOR_CONTENT = "MONITOR_CONTENT";

    /**
     * Minimum trade panel height in font-size units, not pixels.
     */
    private static final float TRADE_PANEL_MIN_HEIGHT_FS = 12f;
    /**
     * Scroll step in font-size units; lookAndFeelUpdated converts it to pixels.
     */
    private static final float SCROLL_UNIT_INCREMENT = 0.5f;

    private final ContextDescriptor cd;
    private final TradeActivityPanel tactivity;
    private final PositionListCardPanel positionListCardPanel;
    /**
     * Stays null when personalized news is not permitted, so every use checks for null.
     */
    @Nullable
    private JScrollPane lowerScrollPane;
    /**
     * Assigned only inside createLowerPanel, so it is null in the same case as lowerScrollPane;
     * storeConfiguration and loadConfiguration check for that.
     */
    @Nullable
    private PersonalizedNewsSection personalizedNewsSection;

    public MonitorLayoutContentPanel(ContextDescriptor parentCD) {
        super(new BorderLayout());
        // cd is this panel's own context, returned by the configuration point binding; the child
        // components and the analytics reporter hang off it.
        cd = ConfigurationPoint.bind(parentCD, this);

        // analytics reporter bound to this panel's context, used when sections are scrolled to
        cd.bind(PNewsAnalyticsReporter.KEY);
        // Bound before any section handle exists, because MonitorLayoutSectionHandle.goTo reads
        // the reporter from cd.
        PNewsAnalyticsReporter.KEY.setValue(cd, new RegularPNewsAnalyticsReporter(cd));

        // The trade activity panel gets a child context of cd, not cd itself.
        final ContextDescriptor tradeActivityCd = new ContextDescriptor(cd);
        tactivity = UIName.set(new TradeActivityPanel(tradeActivityCd), "MonitorLayoutContentPanel.4");
        // Fixed size scheme: no width constraint and a minimum height of TRADE_PANEL_MIN_HEIGHT_FS
        // font-size units.
        tactivity.setLayoutSizeSchemeGetter(new FixedResourceGetter(
                new LayoutSizeSchemeImpl(null,
                        new FontSizeDimension(null, TRADE_PANEL_MIN_HEIGHT_FS))));

        // The symbol key and group are bound on cd first, because the adapter below stores and
        // restores the selector group from cd.
        SymbolProperty.bindKeyAndGroup(cd);
        // configure simply delegates to loadConfiguration, so both paths restore the symbol group
        // the same way.
        ConfigurationPoint.registerChildComponent(cd, new ConfigurableLayoutAdapter(SYMBOL_SELECTOR) {
            @Override
            public void configure(Preferences node) {
                loadConfiguration(node);
            }

            @Override
            public void storeConfiguration(Preferences node) {
                SymbolSelector.storeGroup(MonitorLayoutContentPanel.this.cd, node);
            }

            @Override
            public void loadConfiguration(Preferences node) {
                SymbolSelector.restoreGroup(MonitorLayoutContentPanel.this.cd, node);
            }
        });

        final JComponent lowerComponent;
        // The permission is read once, in the constructor; a later change does not rebuild the
        // lower component.
        if (isPersonalizedNewsPermitted()) {
            positionListCardPanel = new PositionListCardPanel(cd, true);
            lowerScrollPane = UIName.set(createLowerScrollPane(positionListCardPanel), "MonitorLayoutContentPanel.6");
            lowerComponent = lowerScrollPane;
        } else {
            positionListCardPanel = new PositionListCardPanel(cd);
            lowerComponent = positionListCardPanel;
        }

        // Named after the branch, so the position list gets the same name whether or not it is
        // wrapped.
        UIName.set(positionListCardPanel, "MonitorLayoutContentPanel.2");

        JSplitPane splitPane = UIName.set(new SmartSplitPane(
                SwingConstants.HORIZONTAL, tactivity, lowerComponent), "MonitorLayoutContentPanel.3");
        SmartSplit.install(splitPane, 1.0);
        add(splitPane, BorderLayout.CENTER);
    }

    @Override
    public void cleanup() {
        //PN AnalyticsReporter is bound to this cd
        cd.detachFromParent();
    }

    /**
     * Side effect: creates personalizedNewsSection. The preferred width is copied from the trade
     * activity panel and the height comes from the vertical layout, so the lower stack does not
     * ask for more width than the upper panel.
     */
    private JPanel createLowerPanel(Component positionListCardPanel) {
        JPanel lowerPanel = new JPanel(new VerticalLineLayout() {
            @Override
            public Dimension preferredLayoutSize(Container parent) {
                return new Dimension(tactivity.getPreferredSize().width,
                        super.preferredLayoutSize(parent).height);
            }
        });
        lowerPanel.add(positionListCardPanel);

        personalizedNewsSection = new PersonalizedNewsSection(cd);
        lowerPanel.add(personalizedNewsSection);
        return lowerPanel;
    }

    private JScrollPane createLowerScrollPane(Component positionListCardPanel) {
        JPanel lowerPanel = UIName.set(createLowerPanel(positionListCardPanel), "MonitorLayoutContentPanel.5");
        // The section model wraps the lower panel's components in MonitorLayoutSectionHandle,
        // which supplies titles and analytics for smart scrolling.
        JScrollPane scrollPane = new SmartScrollPane(lowerPanel,
                new ContainerSectionModel(lowerPanel, component -> new MonitorLayoutSectionHandle(component,
                        SwingConstants.VERTICAL)));

        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // No horizontal scrolling, so the stacked content is laid out to the viewport width.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        return scrollPane;
    }

    private boolean isPersonalizedNewsPermitted() {
        return UserPassportProperty.isAllowed(cd, FeaturePermission.PERSONALIZED_NEWS);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Only the news layout has a scroll pane; without it there is nothing to adjust.
        if (lowerScrollPane != null) {
            // need to recalculate scroll increment pixels in current font size
            int unitIncrement = laf.getFontSizeResolver().convertFontSizeToPixels(SCROLL_UNIT_INCREMENT);
            lowerScrollPane.getVerticalScrollBar().setUnitIncrement(unitIncrement);
        }
    }

    /**
     * Only the trade activity panel is configured here; the symbol selector is handled by its
     * registered adapter.
     */
    @Override
    public void configure(Preferences preferences) {
        // TODO TradeActivityPanel should behave like ConfigurableLayout itself
        tactivity.configure(preferences);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        if (personalizedNewsSection != null) {
            personalizedNewsSection.storeConfiguration(node);
        }
    }

    @Override
    public void loadConfiguration(Preferences node) {
        if (personalizedNewsSection != null) {
            personalizedNewsSection.loadConfiguration(node);
        }
        // An empty preferences node in the user GUI module counts as a workspace reset, and the
        // position list grouping is reset. A non-empty node, or another module, leaves the
        // grouping alone.
        if (isUserWorkspaceReset(node)) {
            positionListCardPanel.resetGroupingPositionList();
        }
    }

    private static boolean isUserWorkspaceReset(Preferences node) {
        return CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI) && node.isEmpty();
    }

    @Override
    public String getLayoutName() {
        return MONITOR_CONTENT;
    }

    @Override
    public PositionListCommons getPositionsList() {
        return positionListCardPanel.getPositionList();
    }

    /**
     * A section handle for one child of the lower stack. It uses the position list's own title and
     * sends analytics events when a section is scrolled to.
     */
    private class MonitorLayoutSectionHandle extends ComponentSectionHandle {

        public MonitorLayoutSectionHandle(Component component, int orientation) {
            super(component, orientation);
        }

        @Override
        public String getTitle() {
            // Compared by identity with the position list panel; any other section falls back to
            // the default title.
            if (component == positionListCardPanel) {
                return positionListCardPanel.getTitle();
            } else {
                return super.getTitle();
            }
        }

        @Override
        public void goTo() {
            // Scrolls first, then reports. Only the position list and the news section produce
            // events; other components report nothing.
            super.goTo();
            if (component == positionListCardPanel) {
                PNewsAnalyticsReporter.get(cd).reportPositionStatementSmartScroll();
            } else if (component == personalizedNewsSection) {
                PNewsAnalyticsReporter.get(cd).reportPersonalizedNewsSmartScroll();
            }
        }
    }
}
