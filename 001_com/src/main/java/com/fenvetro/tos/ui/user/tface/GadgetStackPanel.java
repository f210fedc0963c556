/*
 * Arranges a sidebar of gadget panels in three containers stacked top to bottom: a fixed container
 * for the active-account panel, a pane of locked gadgets, and a scrollable pane shown through a
 * viewport with glare overlays at its top and bottom edges. Layout is saved to and read from
 * Preferences child nodes named by index, where index 0 is the active-account panel and the others
 * carry a stored height; an older layout with weights and a separate active-account node is also
 * read. Scrolling moves the viewport by pixel deltas kept inside the stack, and the scroll-bar
 * value decides which glare overlays and control-panel scroll buttons are on. In desktop contexts
 * it registers symbol, order, position and watchlist actions that open or reuse a gadget. Panels
 * are destroyed on clear, delete or a failed load, and a passport change deletes panels whose
 * gadget type is no longer permitted.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderDataFactory;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.bookmap.utils.SymbolToBookMapActionItem;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.earnings.SymbolToEarningsActionItem;
import com.fenvetro.tos.ui.user.fundamentals.SymbolToFundamentalsActionItem;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.GadgetTypePermissionResolver;
import com.fenvetro.tos.ui.user.gadgets.MarketDepthSubscription;
import com.fenvetro.tos.ui.user.mticker.SymbolQuickQuoteActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderRegionalQuotesActionItem;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.SmoothScrollViewport;
import com.fenvetro.tos.ui.user.pstate.PositionRegionalQuotesActionItem;
import com.fenvetro.tos.ui.user.tface.mcenter.MessageCenterToGadgetsActionItem;
import com.fenvetro.tos.ui.user.trefis.CompanyProfileActionItem;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.SymbolNewsActionItem;
import com.fenvetro.tos.ui.user.util.flexgrid.DividerPainterImpl;
import com.fenvetro.tos.ui.user.util.multisplit.MultiSplitPane;
import com.fenvetro.tos.ui.user.watchlist.SymbolWatchListActionItem;
import com.fenvetro.tos.ui.user.watchlist.WatchListActionItem;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;

/**
 * Each panel built by createPanel, except the active-account panel, receives this stack as its
 * second constructor argument; the active-account panel receives null.
 */
public class GadgetStackPanel extends CustomPanel implements LAFAware, ConfigurableLayout,
        SwitchableTraderInterfacePanel.DeleteListener, Resettable
{
    /**
     * Compared only with the component count of the scrollable pane, so the active-account and
     * locked panels are not counted; once the count is reached the control panel's add button is
     * disabled and addNewGadget shows a warning.
     */
    private static final int MAX_USER_GADGET_COUNT = 15;
    /**
     * Passed, together with DEFAULT_PANE_WIDTH, as the minimum and default dimensions of the fixed
     * layout size scheme.
     */
    private static final float MINIMUM_PANE_WIDTH = 20;
    public static final float DEFAULT_PANE_WIDTH = 27;
    private static final ResourceGetter<LayoutSizeScheme> SIZE_SCHEME_GETTER =
            new FixedResourceGetter<LayoutSizeScheme>(new LayoutSizeSchemeImpl(
                    new FontSizeDimension(DEFAULT_PANE_WIDTH, null),
                    new FontSizeDimension(MINIMUM_PANE_WIDTH, null)));

    /**
     * The raw cast lets the background-panel getter be stored as the color scheme getter that
     * setColorSchemeGetter receives.
     */
    private static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER =
            (ResourceGetter) new SimpleBackgroundPanelResourceGetter(ColorKey.D_CONTENT_BACKGROUND, ColorKey.B_CONTENT_BACKGROUND);
    private static final String SHOW_IN_SIDEBAR = LocalizerHook.getString_u("userbase.tface.GadgetStackPanel.ShowInSidebar", "Show in sidebar");
    private static final Integer SCROLL_PANE_LAYER_ID = JLayeredPane.DEFAULT_LAYER;
    /**
     * One layer above the scroll pane, so both glare overlays paint over the scrolled gadgets.
     */
    private static final Integer GLARE_LAYER_ID = SCROLL_PANE_LAYER_ID + 1;

    @NonNls
    private static final Node<Integer> SCROLL_POSITION_PROPERTY = Node.ofInteger("SCROLL_POSITION", 0);
    @NonNls
    private static final Node<Integer> HEIGHT_PROPERTY = Node.ofInteger("HEIGHT", 0);
    @NonNls
    private static final String GADGET_LAYOUT_PREFIX = "GADGET";
    @NonNls
    private static final String OLD_ACTIVE_ACCOUNT_LAYOUT_NAME = "ACTIVE_ACCOUNT_PANEL";

    private static final String UNABLE_TO_ADD_NOTIFICATION_TITLE
            = LocalizerHook.getString_u("userbase.tface.GadgetStackPanel.UnableToAddNotificationTitle", "Unable to add gadget");
    private static final String UNABLE_TO_ADD_NOTIFICATION_BODY
            = LocalizerHook.getString_u("userbase.tface.GadgetStackPanel.UnableToAddNotificationBody",
                    "You have reached maximum allowed number of gadgets");
    private static final String ACTION_FOR_SYMBOL_TEMPLATE
            = LocalizerHook.getString_u("userbase.tface.GadgetStackPanel.ActionForSymbolTemplate", "%1$s for %2$s");

    private static final int ACTIVE_ACCOUNT_INDEX = 0;
    /**
     * NaN is the default, so a child node without a weight makes the old-format load fail.
     */
    private static final Node<Double> WEIGHT = Node.ofDouble("WEIGHT", Double.NaN);
    /**
     * No default is given; the load reads it with the panel's WEIGHT as fallback and only for
     * collapsed panels.
     */
    private static final Node<Double> REAL_WEIGHT = Node.ofDouble("REAL_WEIGHT", null);

    private final ContextDescriptor cd;
    private final JPanel activeAccountContainer;
    /**
     * Set only when a load could not reach its stored scroll position; removed at the start of the
     * next load and by the corrector itself once it is done.
     */
    private DeferredScrollCorrector accountComponentListener;
    private final MultiSplitPane lockedGadgets;
    /**
     * getMultiSplitPaneFor chooses between this pane and lockedGadgets by the panel's locked flag.
     */
    private final MultiSplitPane scrollableGadgets;
    private final JScrollPane scrollPane;
    private final SmoothScrollViewport scrollViewport;
    private final GadgetStackControlPanel configPanel;
    private final GadgetGlareComponent topGlare = new GadgetGlareComponent(GadgetGlareComponent.Orientation.TOP);
    private final GadgetGlareComponent bottomGlare = new GadgetGlareComponent(GadgetGlareComponent.Orientation.BOTTOM);
    /**
     * One listener is shared by every panel built through createPanel.
     */
    private final ResizeEvent.ResizeEventListener resizeEventListener;

    public GadgetStackPanel(ContextDescriptor cd) {
        super(new BorderLayout());

        // Applied to the descriptor passed in, before it is bound to this stack.
        ActionRegistry.hideAction(cd, SymbolActionItem.LOOKUP);
        // The descriptor returned by the binding, not the argument, is kept; it is the one handed
        // to the control panel and used as parent for every panel's own descriptor.
        this.cd = ConfigurationPoint.bind(cd, this);

        setLayoutSizeSchemeGetter(SIZE_SCHEME_GETTER);
        setColorSchemeGetter(COLOR_SCHEME_GETTER);

        // initialize gadget containers
        activeAccountContainer = new JPanel(new BorderLayout());
        // Sits below the active-account container and outside the scroll pane, so locked gadgets
        // never scroll out of view.
        lockedGadgets = new MultiSplitPane(new DividerPainterImpl());

        JPanel arctic = new JPanel(new BorderLayout());
        arctic.add(activeAccountContainer, BorderLayout.CENTER);

        // Disabled so it cannot be dragged; it only draws a separating divider below the
        // active-account container.
        JSplitPane divider = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        divider.setEnabled(false);
        arctic.add(divider, BorderLayout.SOUTH);

        JPanel north = new JPanel(new BorderLayout());
        north.add(arctic, BorderLayout.NORTH);
        north.add(lockedGadgets, BorderLayout.CENTER);

        add(north, BorderLayout.NORTH);

        // Overriding add attaches a drag listener to each gadget panel put into the scrollable
        // pane, including those added through addPanel and addNewGadget; panels in the locked pane
        // get none.
        scrollableGadgets = new MultiSplitPane(new DividerPainterImpl()) {
            @Override
            public Component add(Component comp) {
                if (comp instanceof SwitchableTraderInterfacePanel) {
                    ((SwitchableTraderInterfacePanel)comp).addDragListener(new GadgetDragListener(GadgetStackPanel.this));
                }
                return super.add(comp);
            }
        };
        JPanel backgroundPanel = new BackgroundPanel();
        backgroundPanel.setLayout(new BorderLayout());
        // Placed at NORTH so the gadget pane keeps its preferred height while the background panel
        // fills any space left below it.
        backgroundPanel.add(scrollableGadgets, BorderLayout.NORTH);

        // initialize scroll container
        scrollPane = UIName.set(new JScrollPane(), "GadgetStackPanel.1");
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // The same listener watches the view and the scroll pane, so glare and scroll buttons are
        // updated when the view is moved by scrolling or when either is resized.
        ComponentAdapter svl = new ScrollViewListener();
        backgroundPanel.addComponentListener(svl);
        scrollPane.addComponentListener(svl);
        // With both scroll bars hidden, scrolling happens only through this class's scroll
        // methods.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollViewport = new SmoothScrollViewport();
        scrollViewport.setView(backgroundPanel);
        scrollPane.setViewport(scrollViewport);
        // JLayeredPane has no layout manager, so setBounds sizes the children itself: the scroll
        // pane and top glare fill the whole area and the bottom glare starts IMAGE_HEIGHT pixels
        // above the bottom edge.
        JLayeredPane glaringPane = new JLayeredPane() {
            @Override
            public void setBounds(int x, int y, int width, int height) {
                super.setBounds(x, y, width, height);
                scrollPane.setBounds(0, 0, width, height);
                topGlare.setBounds(0, 0, width, height);
                bottomGlare.setBounds(0, height - GadgetGlareComponent.IMAGE_HEIGHT, width, height);
            }
        };
        glaringPane.add(scrollPane, SCROLL_PANE_LAYER_ID);
        // Both overlays share the glare layer; the third argument only orders them within it.
        glaringPane.add(topGlare, GLARE_LAYER_ID, 0);
        glaringPane.add(bottomGlare, GLARE_LAYER_ID, 1);
        add(glaringPane, BorderLayout.CENTER);

        add(configPanel = new GadgetStackControlPanel(this.cd, this), BorderLayout.SOUTH);

        if (DesktopUtils.isDesktop(this.cd)) {
            // Actions are registered on the descriptor found under the detached-frame anchor, not
            // on this stack's descriptor.
            initMainFrameActions(DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(this.cd));
        }

        // Every panel resize revalidates the gadget pane; a SWITCH resize also scrolls to the
        // source panel with animation, queued through Threads.invokeLater so it runs after the
        // revalidation.
        resizeEventListener = resizeEvent -> {
            scrollableGadgets.revalidate();

            if (resizeEvent.getReason() == ResizeEvent.Reason.SWITCH) {
                Threads.invokeLater(() -> scrollToPanel((SwitchableTraderInterfacePanel)resizeEvent.getSource(), true));
            }
        };
        // Uses the constructor argument, not the bound field; once a passport with a defined user
        // key is present, every panel from getGadgetPanels whose active gadget type the resolver
        // rejects is deleted.
        cd.addListener((PropertyKey)UserPassportProperty.KEY, key -> {
            if (key != UserPassportProperty.KEY)
                return;
            UserPassport passport = UserPassportProperty.lookup(cd);
            if (passport == null || !passport.getUserKey().isDefined())
                return;

            GadgetTypePermissionResolver permissionResolver = GadgetTypePermissionResolver.KEY.getValue(cd);
            for (SwitchableTraderInterfacePanel panel : getGadgetPanels())
                if (!permissionResolver.isPermitted(cd, panel.getActiveGadgetType()))
                    delete(panel);
        });
    }

    private void initMainFrameActions(ContextDescriptor cd) {
        ActionRegistry.registerAction(cd, SymbolActionItem.QUICK_QUOTE, new SymbolQuickQuoteActionItem(this));
        ActionRegistry.registerAction(cd, SymbolActionItem.FAVORITE, new SymbolWatchListActionItem());
        ActionRegistry.registerAction(cd, OrderActionItem.REGIONAL_QUOTES, new OrderRegionalQuotesActionItem(this));
        ActionRegistry.registerAction(cd, PositionActionItem.POSITION_REGIONAL_QUOTES,
            new PositionRegionalQuotesActionItem(this));
        ActionRegistry.registerAction(cd, SymbolActionItem.NEWS, new SymbolNewsActionItem(this));
        ActionRegistry.registerAction(cd, SymbolActionItem.REGIONAL, new SymbolActionItem(
                GadgetType.MARKET_DEPTH.getVisibleName(), true)
        {
            @Override
            protected void executeSymbolAction(String symbol, ActionContext actionContext) {
                // When the context carries no full-quote entities, one is built per context
                // symbol; only the first entity is used afterwards.
                List<FullQuoteEntity> entities = actionContext.getFullQuoteEntities();
                if (entities.isEmpty()) {
                    entities = new ArrayList<>();
                    final List<String> symbols = actionContext.getSymbols();
                    for (String s : symbols)
                        entities.add(new FullQuoteEntity(FullQuoteAgent.getFullQuote(cd, s)));
                }
                FullQuoteEntity fqe = entities.get(0);
                List<OrderLeg> legs = fqe.getFullQuote().getLegs(InstrumentAgent.getInstrumentSource(cd), Utils.isSchwabPlatform(cd));
                // Four cases: legs forming a spread give a limit order over those legs; no anchor
                // instrument subscribes the symbol plus its composite parts directly; an option
                // anchor with a template order copies the template; any other anchor gets a fresh
                // order for the instrument.
                Spread spread = SpreadUtil.getSpread(legs);
                OrderData order = null;
                if (spread != null) {
                    order = new OrderData(spread, OrderType.LIMIT, legs);
                } else if (fqe.getAnchorInstrument() == null) {
                    List<String> items = new ArrayList<>();
                    items.add(fqe.getSymbol());
                    items.addAll(CompositeSymbolUtils.parseCompositeToSymbols(fqe.getSymbol()));
                    MarketDepthSubscription.KEY.getValue(cd).subscribe(items);
                } else if (fqe.getAnchorInstrument().isOption() && fqe.getTemplateOrder() != null) {
                    order = fqe.getTemplateOrder().createNewSimilarOrder();
                } else {
                    order = OrderDataFactory.createOrderForInstrument(fqe.getAnchorInstrument(), Utils.isSchwabPlatform(cd)).createNewSimilarOrder();
                }
                // Stays null only in the composite-symbol case, which already subscribed by symbol
                // above.
                if (order != null)
                    MarketDepthSubscription.KEY.getValue(cd).subscribe(Collections.singleton(order));
                // Runs in all four cases, opening or reusing the market depth gadget after the
                // subscription.
                showGadget(GadgetType.MARKET_DEPTH);
            }

            @Override
            public JMenuItem createActionMenu(ActionContext actionContext) {
                JMenuItem menu = super.createActionMenu(actionContext);
                String visibleSymbol = getVisibleSymbol(actionContext);
                // The symbol is added to the label only when both a symbol and a menu exist.
                if (visibleSymbol != null && menu != null)
                    menu.setText(String.format(ACTION_FOR_SYMBOL_TEMPLATE, menu.getText(), visibleSymbol));
                return menu;
            }
        });
        ActionRegistry.registerAction(cd, SymbolActionItem.QUICK_CHART,
                new SymbolActionItem(GadgetType.QUICK_CHART.getVisibleName(), true) {
                    @Override
                    protected void executeSymbolAction(String symbol, ActionContext actionContext) {
                        // showGadget returns null when the gadget limit stopped a new panel from
                        // being added, so the symbol is then not applied.
                        SwitchableTraderInterfacePanel panel = showGadget(GadgetType.QUICK_CHART);
                        if (panel != null) {
                            panel.changeActiveSymbol(symbol);
                        }
                    }

                    @Override
                    public JMenuItem createActionMenu(ActionContext actionContext) {
                        JMenuItem menu = super.createActionMenu(actionContext);
                        if (menu != null) {
                            menu.setIcon(LayoutType.CHARTS.getIcon());
                        }
                        return menu;
                    }
                });
        ActionRegistry.registerAction(cd, WatchListActionItem.SHOW_IN_SIDEBAR,
                new WatchListActionItem(SHOW_IN_SIDEBAR) {
                    @Override
                    public void executeAction(ActionContext actionContext) {
                        SwitchableTraderInterfacePanel panel = showGadget(GadgetType.WATCHLIST);
                        if (panel != null) {
                            // Only the first watchlist id of the context is shown.
                            int id = actionContext.getWatchlistIds().get(0);
                            panel.changeWatchListId(id);
                        }
                    }
                });
        ActionRegistry.registerAction(cd, SymbolActionItem.COMPANY_PROFILE, new CompanyProfileActionItem());
        ActionRegistry.registerAction(cd, MessageCenterToGadgetsActionItem.KEY, new MessageCenterToGadgetsActionItem(this));
        ActionRegistry.registerAction(cd, SymbolActionItem.FUNDAMENTALS, new SymbolToFundamentalsActionItem());
        ActionRegistry.registerAction(cd, SymbolActionItem.EARNINGS, new SymbolToEarningsActionItem());
        ActionRegistry.registerAction(cd, SymbolActionItem.BOOK_MAP, new SymbolToBookMapActionItem());
    }

    /**
     * Reuses the first panel already showing the type by expanding it, validating the pane so its
     * bounds are current, and scrolling it into view; otherwise adds a new panel. Returns null
     * when the gadget limit prevents adding.
     */
    public SwitchableTraderInterfacePanel showGadget(GadgetType gadgetType) {
        SwitchableTraderInterfacePanel panel = findGadgetPanel(gadgetType);
        if (panel == null)
            panel = addNewGadget(gadgetType, false);
        else {
            panel.setExpanded(true);
            scrollableGadgets.validate();
            scrollToPanel(panel, true);
        }

        return panel;
    }

    /**
     * Searches in getGadgetPanels order, so a match in the active-account or locked containers
     * wins over one in the scrollable pane.
     */
    private SwitchableTraderInterfacePanel findGadgetPanel(GadgetType gadgetType) {
        for (SwitchableTraderInterfacePanel panel : getGadgetPanels())
            if (panel.getActiveGadgetType() == gadgetType)
                return panel;
        return null;
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    /**
     * An empty node or a failed load schedules a reset to the default layout instead of leaving
     * the stack empty; the add button is set from the gadget count either way.
     */
    public void loadConfiguration(Preferences node) {
        if (node.isEmpty()) {
            scheduleReset();
            return;
        }
        boolean loaded;
        if (node.parent() != null && node.parent().hasNode(OLD_ACTIVE_ACCOUNT_LAYOUT_NAME))
            loaded = doLoadOldConfiguration(node);
        else
            loaded = doLoadConfiguration(node);
        configPanel.setAddEnabled(!isMaxCountOfGadgets());
        if (!loaded)
            scheduleReset();
    }

    private void scheduleReset() {
        // Threads.invokeLater runs the reset later rather than inside the caller.
        Threads.invokeLater(this::reset);
    }

    /**
     * Reads child nodes by consecutive index until the first missing one, so a gap ends the list.
     * An empty child or no children at all destroys the panels built so far and returns false; the
     * old panels are already gone through clear.
     */
    private boolean doLoadConfiguration(Preferences node) {
        // Drops any corrector left by an earlier load so it cannot scroll the new layout.
        activeAccountContainer.removeComponentListener(accountComponentListener);

        clear();

        List<SwitchableTraderInterfacePanel> panels = new ArrayList<>();
        Map<SwitchableTraderInterfacePanel, Integer> heights = new HashMap<>();

        for (int i = 0; node.hasNode(gadgetLayoutName(i)); i++) {
            Preferences childNode = node.node(gadgetLayoutName(i));
            if (childNode.isEmpty())
                return falseAfterCleanup(panels);
            // The panel at index 0 is built as the active-account panel; all others go to the
            // optional panes.
            SwitchableTraderInterfacePanel panel = createPanel(i, i == ACTIVE_ACCOUNT_INDEX);
            panel.configure(childNode);
            // The first panel never has a stored height, so its default is recorded, but the map
            // is only read for the optional panels.
            heights.put(panel, childNode.get(HEIGHT_PROPERTY, panel.getDefaultHeight()));
            panels.add(panel);
        }
        if (panels.isEmpty())
            return falseAfterCleanup(panels);

        addActiveAccountGadgetPanel(panels.get(ACTIVE_ACCOUNT_INDEX));
        addOptionalPanelsWithHeights(panels.subList(1, panels.size()), heights);

        // Validating and laying out here gives the viewport real sizes before the stored scroll
        // position is replayed.
        scrollViewport.validate();
        doLayout();
        validate();

        // scroll works by relative delta, so the view first jumps to the top without animation and
        // the stored value is then applied from zero.
        if (scrollViewport.getViewPosition().y > 0) {
            setScrollPosition(new Point(), false);
        }
        int configurationScrollPosition = node.get(SCROLL_POSITION_PROPERTY);
        scroll(configurationScrollPosition);
        // needed to be sure that next step is applied to correct position
        scrollViewport.validate();
        // Stored 500 but the view only reached 320 gives a residual of 180, which is handed to a
        // corrector that keeps scrolling as the active-account container resizes.
        int residuaryScrollDelta = configurationScrollPosition - scrollViewport.getViewPosition().y;
        if (residuaryScrollDelta > 0) {
            accountComponentListener = new DeferredScrollCorrector(activeAccountContainer.getHeight(), residuaryScrollDelta);
            activeAccountContainer.addComponentListener(accountComponentListener);
        }
        return true;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // do nothing if there was no initialization
        if (activeAccountContainer == null || scrollableGadgets == null)
            return;
        softReset();
    }

    /**
     * Builds the active-account panel under index -1, stores its fresh configuration into a
     * temporary node and copies the old sibling node's content over it, so stored keys replace
     * fresh values. Each old child must have a weight; collapsed panels prefer their real weight.
     */
    private boolean doLoadOldConfiguration(Preferences node) {
        clear();
        List<SwitchableTraderInterfacePanel> panels = new ArrayList<>();
        Map<SwitchableTraderInterfacePanel, Double> weights = new HashMap<>();

        SwitchableTraderInterfacePanel activeAccountPanel = createPanel(-1, true);
        activeAccountPanel.changeActiveGadget(GadgetType.ACTIVE_ACCOUNT, false);
        activeAccountPanel.setExpanded(true);
        activeAccountPanel.setLocked(true);
        Preferences activeAccountNode = new LayoutPreferences();
        activeAccountPanel.storeConfiguration(activeAccountNode);
        Preferences.Util.copyNodeContent(
                node.parent().node(OLD_ACTIVE_ACCOUNT_LAYOUT_NAME), activeAccountNode);
        panels.add(activeAccountPanel);

        for (int i = 0; node.hasNode(gadgetLayoutName(i)); i++) {
            Preferences childNode = node.node(gadgetLayoutName(i));
            if (childNode.isEmpty())
                return falseAfterCleanup(panels);
            double weight = childNode.get(WEIGHT);
            if (Double.isNaN(weight))
                return falseAfterCleanup(panels);

            // Non-active panels keep their old index, and so their old layout name.
            SwitchableTraderInterfacePanel panel = createPanel(i, false);
            panel.configure(childNode);
            panels.add(panel);

            if (!panel.isExpanded())
                weight = childNode.get(REAL_WEIGHT, weight);
            weights.put(panel, weight);
        }

        // Configuring the active-account panel and adding all panels is queued, so the method
        // returns true before anything is in the stack and the heights come from getHeight at the
        // time the task runs.
        Threads.invokeLater(() -> {
            activeAccountPanel.configure(activeAccountNode);
            addActiveAccountGadgetPanel(panels.get(ACTIVE_ACCOUNT_INDEX));
            addOptionalPanelsWithWeights(panels.subList(1, panels.size()), weights);
        });

        return true;
    }

    /**
     * Destroys only the panels built in the failing load and returns false so loadConfiguration
     * schedules a reset.
     */
    private static boolean falseAfterCleanup(Collection<SwitchableTraderInterfacePanel> panels) {
        for (SwitchableTraderInterfacePanel panel : panels)
            panel.destroy();
        return false;
    }

    /**
     * Panels with no gadget type get an empty layout name and take no index, keeping the stored
     * indices consecutive as the loader needs: panels A, undefined, B are stored as GADGET0 and
     * GADGET1. The first stored panel gets no HEIGHT.
     */
    @Override
    public void storeConfiguration(Preferences node) {
        int i = 0;
        for (SwitchableTraderInterfacePanel panel : getGadgetPanels()) {
            if (panel.isGadgetTypeUndefined()) {
                panel.setLayoutName("");
                continue;
            }

            Preferences childNode = node.node(gadgetLayoutName(i));
            panel.setLayoutName(gadgetLayoutName(i));
            panel.storeConfiguration(childNode);
            if (i != 0)
                childNode.put(HEIGHT_PROPERTY, getPanelConfigurationHeight(panel));
            i++;
        }
        node.put(SCROLL_POSITION_PROPERTY, getScrollPosition());
    }

    /**
     * A collapsed panel stores the expanded height its split pane model remembers, so it reopens
     * at that size after a reload.
     */
    private Integer getPanelConfigurationHeight(SwitchableTraderInterfacePanel panel) {
        return panel.isExpanded() ? panel.getHeight()
                : getMultiSplitPaneFor(panel).getModel().getExpandedHeight(panel);
    }

    @Override
    public String getLayoutName() {
        return "GADGET_STACK_LAYOUT";
    }

    private void addActiveAccountGadgetPanel(SwitchableTraderInterfacePanel panel) {
        activeAccountContainer.add(panel, BorderLayout.CENTER);
    }

    /**
     * Each panel gets its stored height both as its expanded size and as the height to use once it
     * is expanded; every panel must have an entry, as the int unboxing would fail on a missing
     * one.
     */
    private void addOptionalPanelsWithHeights(List<SwitchableTraderInterfacePanel> panels,
            Map<SwitchableTraderInterfacePanel, Integer> heights)
    {
        for (SwitchableTraderInterfacePanel panel : panels) {
            int height = heights.get(panel);
            addPanel(panel, height, height);
        }
    }

    /**
     * Each panel's share is its weight times the visible height; an expanded panel is capped at
     * the height still free, while a collapsed panel keeps the full share for later. With 600
     * pixels and weights 0.5 and 0.75, the first gets 300 and the second is capped at the
     * remaining 300.
     */
    private void addOptionalPanelsWithWeights(List<SwitchableTraderInterfacePanel> panels,
        Map<SwitchableTraderInterfacePanel, Double> weights)
    {
        // Dividers are counted for the optional panels plus one.
        int fullHeight = visibleHeightForOptionalPanels(activeAccountContainer.getPreferredSize().height, panels.size() + 1);
        int availableHeight = fullHeight;
        for (SwitchableTraderInterfacePanel panel : panels) {
            int heightFromWeight = heightFromWeight(weights.get(panel), fullHeight, panel);
            addPanel(panel, Math.min(heightFromWeight, availableHeight), heightFromWeight);
            // Subtracts the size actually given, which for a collapsed panel is its collapsed
            // height.
            availableHeight -= panel.getHeight();
        }
    }

    /**
     * Width is the pane's width minus its left and right insets. An expanded panel gets its height
     * clamped to its minimum; a collapsed panel gets its collapsed height, and the pane's model
     * records the clamped height for when it expands.
     */
    private void addPanel(SwitchableTraderInterfacePanel panel, int heightIfExpanded, int heightAfterExpand) {
        MultiSplitPane msPane = getMultiSplitPaneFor(panel);
        int width = msPane.getWidth() - msPane.getInsets().left - msPane.getInsets().right;
        if (panel.isExpanded()) {
            panel.setSize(width, preventLessThanMinHeight(heightIfExpanded, panel));
            msPane.add(panel);
        } else {
            panel.setSize(width, panel.getCollapsedHeight());
            msPane.add(panel);
            msPane.getModel().setExpandedHeight(panel, preventLessThanMinHeight(heightAfterExpand, panel));
        }
    }

    /**
     * A weight equal to zero under TosMath.equals gives the panel's default height; otherwise the
     * share is rounded, so 0.25 of 600 gives 150.
     */
    private static int heightFromWeight(double weight, int fullHeight, SwitchableTraderInterfacePanel panel) {
        if (TosMath.equals(weight, 0.0))
            return panel.getDefaultHeight();
        return (int)Math.round(weight * fullHeight);
    }


    /**
     * Raises the height to the panel's minimum height but never lowers it.
     */
    private static int preventLessThanMinHeight(int height, SwitchableTraderInterfacePanel panel) {
        return Math.max(height, panel.getMinimumHeight());
    }

    /**
     * Height 900, active-account panel 200, control panel 40 and 5 dividers of 4 pixels leave 640.
     */
    private int visibleHeightForOptionalPanels(int activeAccountPanelHeight, int totalPanels) {
        return getHeight() - activeAccountPanelHeight - configPanel.getPreferredSize().height
                - totalPanels * scrollableGadgets.getDividerSize();
    }

    /**
     * Rebuilds the default stack: a locked, expanded active-account panel, live news, live video
     * only if permitted, the favorites watchlist with default columns and a quick chart, both tied
     * to YELLOW_KEY. Indices are taken in order, so without live video the watchlist becomes index
     * 2.
     */
    @Override
    public void reset() {
        clear();
        List<SwitchableTraderInterfacePanel> panels = new ArrayList<>(5);
        Map<SwitchableTraderInterfacePanel, Integer> heights = new HashMap<>(5);

        int index = 0; // ACTIVE_ACCOUNT_INDEX = 0
        SwitchableTraderInterfacePanel activeAccountPanel = createPanel(index++, true);
        activeAccountPanel.changeActiveGadget(GadgetType.ACTIVE_ACCOUNT, false, false);
        activeAccountPanel.setLocked(true);
        activeAccountPanel.setExpanded(true);
        panels.add(activeAccountPanel);

        SwitchableTraderInterfacePanel newsPanel = createPanel(index++, false);
        newsPanel.changeActiveGadget(GadgetType.LIVE_NEWS, false, false);
        newsPanel.setExpanded(true);
        heights.put(newsPanel, newsPanel.getDefaultHeight());
        panels.add(newsPanel);

        // trader TV is added only if the user is permitted to see it
        GadgetTypePermissionResolver permissionResolver = GadgetTypePermissionResolver.KEY.getValue(cd);
        if (permissionResolver.isPermitted(cd, GadgetType.LIVE_VIDEO)) {
            SwitchableTraderInterfacePanel traderTvPanel = createPanel(index++, false);
            traderTvPanel.changeActiveGadget(GadgetType.LIVE_VIDEO, false, false);
            traderTvPanel.setExpanded(true);
            heights.put(traderTvPanel, traderTvPanel.getDefaultHeight());
            panels.add(traderTvPanel);
        }
        SwitchableTraderInterfacePanel watchlistPanel = createPanel(index++, false);
        watchlistPanel.showWatchList(WatchListGadget.DEFAULT_FAVORITES_WL_NAME,
            ConfiguredEntityColumn.storeColumnList(WatchListGadget.DEFAULT_GADGET_COLUMNS), SymbolProperty.YELLOW_KEY);
        watchlistPanel.setExpanded(true);
        heights.put(watchlistPanel, watchlistPanel.getDefaultHeight());
        panels.add(watchlistPanel);

        SwitchableTraderInterfacePanel quickChartGadget = createPanel(index++, false);
        quickChartGadget.showQuickChart(SymbolProperty.YELLOW_KEY);
        quickChartGadget.setExpanded(true);
        heights.put(quickChartGadget, quickChartGadget.getDefaultHeight());
        panels.add(quickChartGadget);

        addActiveAccountGadgetPanel(panels.get(ACTIVE_ACCOUNT_INDEX));
        addOptionalPanelsWithHeights(panels.subList(1, panels.size()), heights);
    }

    /**
     * Invoked on look-and-feel update.
     */
    private void softReset() {
        // Active-account height is passed as zero because that panel is in the list and its height
        // is taken off in the loop. Each panel gets the larger of its current height and the
        // smaller of its default and the height left: current 120, default 200, 150 left gives
        // 150.
        List<SwitchableTraderInterfacePanel> panels = getGadgetPanels();
        int fullHeight = visibleHeightForOptionalPanels(0, panels.size());
        for (SwitchableTraderInterfacePanel panel : panels) {
            MultiSplitPane msPane = getMultiSplitPaneFor(panel);
            // Collapsed panels get their component tree UI updated here.
            if (!panel.isExpanded())
                SwingUtilities.updateComponentTreeUI(panel);
            int height = Math.max(panel.getSize().height, Math.min(panel.getDefaultHeight(), fullHeight));
            int width = msPane.getWidth() - msPane.getInsets().left - msPane.getInsets().right;
            if (panel.isExpanded())
                panel.setSize(width, preventLessThanMinHeight(height, panel));
            else {
                panel.setSize(width, panel.getCollapsedHeight());
                msPane.getModel().setExpandedHeight(panel, preventLessThanMinHeight(height, panel));
            }
            fullHeight -= panel.getHeight();
        }
        scrollableGadgets.doLayout();
        // After layout the view scrolls to the last panel still in menu state, if any.
        scrollToLastMenuPanel();
    }

    /**
     * Picks the last menu-state panel in getGadgetPanels order and scrolls to it without
     * animation; the return value tells DeferredScrollCorrector whether it did.
     */
    private boolean scrollToLastMenuPanel() {
        List<SwitchableTraderInterfacePanel> panels = getGadgetPanels();
        SwitchableTraderInterfacePanel last = null;
        for (SwitchableTraderInterfacePanel panel : panels)
            if (panel.isInMenuState())
                last = panel;
        if (last != null) {
            scrollToPanel(last, false);
            return true;
        }
        return false;
    }

    private SwitchableTraderInterfacePanel createPanel(int index, boolean activeAccountGadget) {
        return createPanel(index, false, activeAccountGadget);
    }

    /**
     * Each panel gets its own descriptor built from this stack's descriptor and a layout name from
     * its index; for the active-account panel the listener argument is null and the last flag is
     * false.
     */
    private SwitchableTraderInterfacePanel createPanel(int index, boolean createAsNewGadget, boolean activeAccountGadget) {
        return new SwitchableTraderInterfacePanel(
                new ContextDescriptor(cd),
                activeAccountGadget ? null : this,
                resizeEventListener,
                gadgetLayoutName(index),
                createAsNewGadget,
                !activeAccountGadget);

    }

    /**
     * Panels are destroyed before the containers are emptied, because getGadgetPanels reads them
     * from the containers. Add is re-enabled since the scrollable pane is then empty.
     */
    private void clear() {
        for (SwitchableTraderInterfacePanel panel : getGadgetPanels())
            panel.destroy();
        activeAccountContainer.removeAll();
        lockedGadgets.removeAll();
        scrollableGadgets.removeAll();
        configPanel.setAddEnabled(true);
    }

    /**
     * Scrolls the gadget stack.
     *
     * @param delta the distance to scroll in pixels. A positive value scrolls down and a negative one scrolls up.
     * The resulting position is kept within the bounds of the gadget stack.
     */
    public void scroll(int delta) {
        scroll(delta, false);
    }

    /**
     * Zero is ignored, and so is any delta when the view already shows the whole gadget pane.
     * Clamping runs only in the direction of travel: view y 100 and height 300 over a 500-pixel
     * pane with delta 200 goes to 300, overshoots the bottom by 100, and ends at 200.
     */
    public void scroll(int delta, boolean useAnimation) {
        if (delta == 0)
            return;
        Rectangle viewRect = new Rectangle(scrollViewport.getViewRect());
        if (viewRect.contains(scrollableGadgets.getBounds()))
            return;
        viewRect.y += delta;
        if (delta < 0 && viewRect.y < 0)
            viewRect.y = 0;
        int bottomDiff = rectBottom(viewRect) - scrollableGadgets.getHeight();
        if (delta > 0 && bottomDiff > 0)
            viewRect.y -= bottomDiff;
        setScrollPosition(viewRect.getLocation(), useAnimation);
    }

    private void setScrollPosition(Point position, boolean useAnimation) {
        //needed for the viewport to correctly display the panel after resize
        scrollPane.getVerticalScrollBar().getModel().setValue(position.y);
        scrollViewport.setViewPosition(position, useAnimation);
    }

    public int getScrollPosition() {
        // The viewport's current y offset, which storeConfiguration saves and scrollToPanel
        // measures from.
        return scrollViewport.getViewPosition().y;
    }

    private static int rectBottom(Rectangle rect) {
        return rect.y + rect.height;
    }

    /**
     * Scrolls the gadget stack by the smallest distance that aligns the view with the edge
     * of the nearest gadget above or below the view.
     *
     * @param up scroll towards the top if <code>true</code>,
     *           or towards the bottom if <code>false</code>
     */
    private void scrollBlock(boolean up) {
        // Picks the smallest non-zero delta over all components of the gadget pane and scrolls by
        // it with animation. Going up with tops at 0, 250 and 400 and the view at 300 gives deltas
        // -300, -50 and 0, so it scrolls by -50.
        Rectangle viewRect = scrollViewport.getViewRect();
        if (viewRect.contains(scrollableGadgets.getBounds()))
            return;

        Integer delta = null;
        for (Component comp : scrollableGadgets.getComponents()) {
            int deltaToComponent = deltaToComponent(comp, up, viewRect);
            if (deltaToComponent != 0 && (delta == null || Math.abs(deltaToComponent) < Math.abs(delta)))
                delta = Integer.valueOf(deltaToComponent);
        }
        if (delta != null)
            scroll(delta, true);
    }

    /**
     * A panel starting below the current offset has its bottom, from getFinalHeight, brought to
     * the view's bottom; otherwise its top is brought to the view's top. Offset 100, view 400,
     * panel at 450 with final height 120 gives 570 minus 500, a delta of 70.
     */
    private void scrollToPanel(SwitchableTraderInterfacePanel panel, boolean useAnimation) {
        Rectangle viewRect = scrollPane.getViewport().getViewRect();
        if (viewRect.contains(panel.getBounds()))
            return;

        int delta;

        int panelY = panel.getBounds().y;
        if (panelY > getScrollPosition()) {
            int panelBottom = panelY + panel.getFinalHeight();
            int viewBottom = getScrollPosition() + viewRect.height;
            delta = panelBottom - viewBottom;
        } else {
            delta = panelY - getScrollPosition();
        }

        scroll(delta, useAnimation);
    }

    /**
     * Up yields zero or a negative distance to the component's top; down yields zero or a positive
     * distance to its bottom plus one divider, so the divider below it comes into view as well.
     */
    private int deltaToComponent(Component panel, boolean up, Rectangle viewRect) {
        if (up) {
            int delta = panel.getBounds().y - viewRect.y;
            return Math.min(delta, 0);
        } else {
            int delta = rectBottom(panel.getBounds()) - rectBottom(viewRect) + scrollableGadgets.getDividerSize();
            return Math.max(delta, 0);
        }
    }

    /**
     * When a selection is asked for and the last panel is already in menu state, that panel is
     * scrolled to and returned instead of adding another. The new panel's index is the pane's
     * component count and it starts expanded with zero height.
     */
    public SwitchableTraderInterfacePanel addNewGadget(GadgetType gadgetType, boolean showGadgetSelection) {
        if (showGadgetSelection) {
            SwitchableTraderInterfacePanel last = (SwitchableTraderInterfacePanel)
                    getScrollableGadgetPane().getModel().getLastComponent();
            if (last != null && last.isInMenuState()) {
                scrollToPanel(last, true);
                return last;
            }
        }
        if (isMaxCountOfGadgets()) {
            Dialogs.showWarning(SwingUtilities.getWindowAncestor(this),
                    UNABLE_TO_ADD_NOTIFICATION_BODY, UNABLE_TO_ADD_NOTIFICATION_TITLE);
            return null;
        }
        SwitchableTraderInterfacePanel panel = createPanel(scrollableGadgets.getComponentCount(), showGadgetSelection, false);
        if (gadgetType != null)
            panel.changeActiveGadget(gadgetType, false, false);
        panel.setExpanded(true);
        scrollableGadgets.add(panel);
        panel.setSize(new Dimension(panel.getWidth(), 0));
        panel.setState(showGadgetSelection ? SwitchableTraderInterfacePanel.State.MENU : SwitchableTraderInterfacePanel.State.GADGET);
        configPanel.setAddEnabled(!isMaxCountOfGadgets());
        return panel;
    }

    public boolean isMaxCountOfGadgets() {
        return scrollableGadgets.getComponentCount() >= MAX_USER_GADGET_COUNT;
    }

    @Override
    public void delete(SwitchableTraderInterfacePanel panel) {
        getMultiSplitPaneFor(panel).remove(panel);
        panel.destroy();
        validate();
        configPanel.setAddEnabled(true);
    }

    public void scrollUp() {
        scrollBlock(true);
    }

    public void scrollDown() {
        scrollBlock(false);
    }

    public void setCursorOnScrollable(Cursor cursor) {
        scrollableGadgets.setCursor(cursor);
    }

    /**
     * Order is active-account container, locked pane, then scrollable pane; storeConfiguration
     * relies on this order for its indices, and non-panel components are skipped.
     */
    private List<SwitchableTraderInterfacePanel> getGadgetPanels() {
        List<SwitchableTraderInterfacePanel> result = new ArrayList<>(activeAccountContainer.getComponentCount()
                + lockedGadgets.getComponentCount() + scrollableGadgets.getComponentCount());
        for (Component c : activeAccountContainer.getComponents())
            if (c instanceof SwitchableTraderInterfacePanel)
                result.add((SwitchableTraderInterfacePanel)c);
        for (Component c : lockedGadgets.getComponents())
            if (c instanceof SwitchableTraderInterfacePanel)
                result.add((SwitchableTraderInterfacePanel)c);
        for (Component c : scrollableGadgets.getComponents())
            if (c instanceof SwitchableTraderInterfacePanel)
                result.add((SwitchableTraderInterfacePanel)c);
        return result;
    }

    private MultiSplitPane getMultiSplitPaneFor(SwitchableTraderInterfacePanel panel) {
        return panel.isLocked() ? lockedGadgets : scrollableGadgets;
    }

    @NonNls
    private static String gadgetLayoutName(int index) {
        // Index 3 gives "GADGET3" and the old-format active-account index -1 gives "GADGET-1".
        return GADGET_LAYOUT_PREFIX + index;
    }

    Container getFixedGagetsContainer() {
        return activeAccountContainer;
    }

    MultiSplitPane getScrollableGadgetPane() {
        return scrollableGadgets;
    }

    /**
     * Top glare and scroll-up are on whenever the view is scrolled at all; bottom glare and
     * scroll-down are on while the value is below pane height minus visible height. With an
     * 800-pixel pane, 500 visible and value 300, only the top side is on.
     */
    private class ScrollViewListener extends ComponentAdapter {

        @Override
        public void componentResized(ComponentEvent e) {
            super.componentResized(e);
            checkGlareVisibility();
        }

        @Override
        public void componentMoved(ComponentEvent e) {
            super.componentMoved(e);
            checkGlareVisibility();
        }

        private void checkGlareVisibility() {
            int verticalScrollBarValue = scrollPane.getVerticalScrollBar().getValue();
            boolean isTopGlareVisible = verticalScrollBarValue > 0;
            boolean isBottomGlareVisible = verticalScrollBarValue < scrollableGadgets.getBounds().height -
                    scrollViewport.getVisibleRect().height;

            topGlare.setVisible(isTopGlareVisible);
            bottomGlare.setVisible(isBottomGlareVisible);

            GadgetStackPanel.this.configPanel.setScrollUpEnabled(isTopGlareVisible);
            GadgetStackPanel.this.configPanel.setScrollDownEnabled(isBottomGlareVisible);
        }
    }

    /**
     * Registered on the active-account container after a load that fell short of its stored scroll
     * position.
     */
    private class DeferredScrollCorrector extends ComponentAdapter {
        private final DeferredScrollDeltaCalculator calculator;

        public DeferredScrollCorrector(int accountComponentHeight, int residuaryScrollDelta) {
            calculator = new DeferredScrollDeltaCalculator(accountComponentHeight, residuaryScrollDelta);
        }

        @Override
        public void componentResized(ComponentEvent e) {
            // A menu-state panel takes priority; otherwise the calculator, given the container's
            // new height, yields how far to scroll. The listener removes itself once the
            // calculator reports nothing left.
            if (!scrollToLastMenuPanel())
                scroll(calculator.decreaseScrollDelta(e.getComponent().getHeight()));
            if (calculator.isDeferredScrollEmpty())
                activeAccountContainer.removeComponentListener(this);
        }
    }

    /**
     * Tracking the viewport width but not its height makes the view as wide as the viewport while
     * keeping its own preferred height, so it can be taller than the viewport and scroll. Zero
     * increments and a null preferred size leave scrolling to this class's scroll methods.
     */
    private static class BackgroundPanel extends JPanel implements Scrollable {
        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return null;
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 0;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 0;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }
}
