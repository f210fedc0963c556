/*
 * Builds the main application panel. It creates the top-level tab groups and their sub-tabs,
 * places the order entry slider and an optional gadget side bar around them, and saves and
 * restores the whole workspace through a Preferences tree. Construction binds a child context, and
 * the tabs, properties and listeners created afterwards hang off it. The tab builders are queued
 * as Runnables and handed to StartupUtils.invokeLaterAndWait, while a startup frame shows progress
 * text. configure and loadConfiguration rebuild detached windows from child nodes whose names
 * start with DETACHED, hand each stored subsection to its owner, and loadConfiguration also picks
 * the tab to bring forward. storeConfiguration writes many of the same node names back. In
 * standalone mode a placeholder tab is added first and is removed once a restore has finished.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.analytics.reporters.TvPanelAction;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.permissions.account.QuotePermission;
import com.fenvetro.tos.permissions.account.QuoteSource;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.tabs.SeahorseTabbedPaneSupport;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigItemTableLayout;
import com.fenvetro.tos.ui.user.accntstmt.AccountStatementLayout;
import com.fenvetro.tos.ui.user.actaccnt.ActiveAccountHeadline;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.actions.TabTradeActionItem;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderMain;
import com.fenvetro.tos.ui.user.alert.AlertLayout;
import com.fenvetro.tos.ui.user.alert.AlertSoundModel;
import com.fenvetro.tos.ui.user.bookmap.config.BookMapInitializer;
import com.fenvetro.tos.ui.user.bookmap.grid.BookMapPanel;
import com.fenvetro.tos.ui.user.browser.DetachedFrameBrowser;
import com.fenvetro.tos.ui.user.calendar.layouts.CalendarLayout;
import com.fenvetro.tos.ui.user.ccroller.CoveredCallRollerLayout;
import com.fenvetro.tos.ui.user.ccroller.EligiblePositionsPanel;
import com.fenvetro.tos.ui.user.centrals.chat.ChatCentral;
import com.fenvetro.tos.ui.user.centrals.chat.ScreenShowCentral;
import com.fenvetro.tos.ui.user.centrals.chat.VoiceChatCentral;
import com.fenvetro.tos.ui.user.centrals.error.ErrorReportCentral;
import com.fenvetro.tos.ui.user.chat.ChatActivator;
import com.fenvetro.tos.ui.user.chat.DetachedSupportFAQsLayout;
import com.fenvetro.tos.ui.user.cnbc.VideosLayout;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.NewUserUtil;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.disclosures.DisclosuresListPanel;
import com.fenvetro.tos.ui.user.flex.FlexLayout;
import com.fenvetro.tos.ui.user.forex.rollover.OvernightRateLayout;
import com.fenvetro.tos.ui.user.fullquote.FullQuoteLayout;
import com.fenvetro.tos.ui.user.fullquote.NewsActionsPopupPanel;
import com.fenvetro.tos.ui.user.fullquote.SymbolColumnRenderer;
import com.fenvetro.tos.ui.user.gadgets.ScratchPadGadget;
import com.fenvetro.tos.ui.user.gadgets.audio.AudioModel;
import com.fenvetro.tos.ui.user.gadgets.games.lines.LinesModel;
import com.fenvetro.tos.ui.user.gadgets.games.minesweeper.MineSweeperModel;
import com.fenvetro.tos.ui.user.gadgets.games.tetris.TetrisModel;
import com.fenvetro.tos.ui.user.gadgets.tradertv.DetachedVideoPlayerFrame;
import com.fenvetro.tos.ui.user.gadgets.tradertv.SubtitlesSelector;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TraderTVPanel;
import com.fenvetro.tos.ui.user.gadgets.tradertv.VideoPanel;
import com.fenvetro.tos.ui.user.homescreentab.DetachedTickerTapeLayout;
import com.fenvetro.tos.ui.user.homescreentab.HomeScreenTab;
import com.fenvetro.tos.ui.user.homescreentab.HomeScreenTabProperty;
import com.fenvetro.tos.ui.user.homescreentab.TickerTape;
import com.fenvetro.tos.ui.user.homescreentab.widgets.economicdata.EconomicDataChartView;
import com.fenvetro.tos.ui.user.homescreentab.widgets.quote.QuoteWidgetChartView;
import com.fenvetro.tos.ui.user.investools.InvestoolsTab;
import com.fenvetro.tos.ui.user.learningcenter.LearningCenterLayout;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.tos.ui.user.news.combined.DetachedCombinedNewsLayout;
import com.fenvetro.tos.ui.user.oeditor.AllocationMode;
import com.fenvetro.tos.ui.user.oeditor.OrderConfirmationDialog;
import com.fenvetro.tos.ui.user.oeditor.QuantityDistributor;
import com.fenvetro.tos.ui.user.olist.OrderSheetLayout;
import com.fenvetro.tos.ui.user.pad.PadDocument;
import com.fenvetro.tos.ui.user.pad.PadHelper;
import com.fenvetro.tos.ui.user.pairstrading.PairsTraderGrid;
import com.fenvetro.tos.ui.user.pairstrading.PairsTradingGadget;
import com.fenvetro.tos.ui.user.pairstrading.PairsTradingState;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.productdepth.ProductDepthLayout;
import com.fenvetro.tos.ui.user.productdepth.heatmap.VisualizeLayout;
import com.fenvetro.tos.ui.user.pstate.ActivityAndPositionLayout;
import com.fenvetro.tos.ui.user.pstate.grouping.GridTraderPositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.InstrumentTypeAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionGroupManager;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns.IndividualSubgroupColumnOverrideManager;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns.MergedAlikeColumnOverrideManager;
import com.fenvetro.tos.ui.user.qsheet.ForexTraderTab;
import com.fenvetro.tos.ui.user.qsheet.FuturesTraderTab;
import com.fenvetro.tos.ui.user.qsheet.GridTraderPositionAcceptorPanel;
import com.fenvetro.tos.ui.user.qsheet.GridTraderTab;
import com.fenvetro.tos.ui.user.qsheet.LevelIIPanelContainer;
import com.fenvetro.tos.ui.user.qsheet.PositionsPanel;
import com.fenvetro.tos.ui.user.qsheet.QSheetPositionAcceptorPanel;
import com.fenvetro.tos.ui.user.qsheet.QuoteOrderLayout;
import com.fenvetro.tos.ui.user.scanner.OptionHackerLayout;
import com.fenvetro.tos.ui.user.scanner.StockHackerLayout;
import com.fenvetro.tos.ui.user.schwabmigration.SchwabAccountsMigrationController;
import com.fenvetro.tos.ui.user.schwabmigration.SchwabMigrationController;
import com.fenvetro.tos.ui.user.schwabmigration.SchwabProfessionalStatusController;
import com.fenvetro.tos.ui.user.screenshow.MediaPlayerUserSettings;
import com.fenvetro.tos.ui.user.simeditor.AnalysisLayout;
import com.fenvetro.tos.ui.user.spreads.SpreadScannerLayout;
import com.fenvetro.tos.ui.user.techchart.ChartLayout;
import com.fenvetro.tos.ui.user.techchart.DisabledMessageTypesModel;
import com.fenvetro.tos.ui.user.tface.ArchiveVideoPanel;
import com.fenvetro.tos.ui.user.tface.GadgetSidebarSplitPane;
import com.fenvetro.tos.ui.user.tface.GadgetStackPanel;
import com.fenvetro.tos.ui.user.tface.MainAreaMinSizeWrapper;
import com.fenvetro.tos.ui.user.tface.SwitchableTraderInterfacePanel;
import com.fenvetro.tos.ui.user.tface.mcenter.MessageCenterAtRequestProvider;
import com.fenvetro.tos.ui.user.tod.OnDemandInfoDialog;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.traderlog.TraderLogLayout;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.tvChart.TvChartTab;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.CompoundTab;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.ContextDescriptorTreePanel;
import com.fenvetro.tos.ui.user.util.DebugPanel;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;
import com.fenvetro.tos.ui.user.util.InvestoolsUtil;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.NamedIntervalLogger;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.dnd.ConfigDnDropUtil;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserManager;
import com.fenvetro.tos.ui.user.util.slide.orderentry.DetachedOrderEntryLayout;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntryTools;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntryToolsContainer;
import com.fenvetro.tos.ui.user.util.sselector.MRUSymbolProvider;
import com.fenvetro.tos.ui.user.weblinks.ContactUsLayout;
import com.fenvetro.tos.ui.util.SymbolsTitlePrefix;
import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.util.OsTypeProvider;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.text.html.ImageView;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Top-level desktop component. As a PropertyListener it reacts to headline and on-demand mode
 * changes, and as a ConfigurableLayout it is known by the name DESKTOP. The standalone flag is
 * fixed at construction. It decides whether the dummy, home screen, scan, watch, charts, tools,
 * education and help groups and the gadget stack exist. Without it, only the monitor, trade and
 * analysis groups are built and the account headline starts hidden.
 */
@NonNls
public class Desktop extends JPanel implements PropertyListener, ConfigurableLayout {

    /**
     * Single listener instance shared by every desktop; fixSplitPaneDividers registers it with the
     * AWT toolkit for mouse events.
     */
    private static final AWTEventListener AWT_EVENT_LISTENER = new DesktopEventListener();
    /**
     * Key at the root of the desktop node that holds the order confirmation dialog's
     * save-allocation flag.
     */
    private static final Node<Boolean> SAVE_ALLOCATION_MODE = Node.ofBoolean("SAVE_ALLOCATION_MODE");
    /**
     * Read and written under the CONFIGURABLE_TAB child node, not at the root.
     */
    private static final Node<Boolean> SLIDER_PINNED = Node.ofBoolean("SLIDER_PINNED");

    private static final Logging log = Logging.getLogging(Desktop.class);
    /**
     * Privacy flag key inside the CONFIG child node. On restore the key's presence is checked
     * first, so an absent key leaves the current privacy setting as it is.
     */
    private static final Node<Boolean> PRIVACY_MODE_PROPERTY = Node.ofBoolean("PRIVACY_MODE");
    /**
     * The codecs turn a LayoutType into its layout name and back. With a null default, a missing
     * entry reads back as null, and loadConfiguration relies on that to move on to the next
     * choice.
     */
    private static final Node<LayoutType> STARTUP_LAYOUT_PROPERTY =
        Node.withCodecs("STARTUP_LAYOUT", null, LayoutType::getLayoutName, LayoutType::findByName);

    /**
     * Written on every save unless the selected tab is the dummy placeholder. It is read only when
     * no explicit startup layout is stored.
     */
    private static final Node<LayoutType> LAST_USED_LAYOUT_PROPERTY =
        Node.withCodecs("LAST_USED_LAYOUT", null, LayoutType::getLayoutName, LayoutType::findByName);

    /**
     * Public key for the allocation mode at the root of the desktop node. A missing entry gives
     * single-order mode, here and at both read sites, which pass the same default.
     */
    public static final Node<AllocationMode> ALLOCATION_MODE =
        Node.withCodecs("ALLOCATION_MODE",
            AllocationMode.SINGLE_ORDER,
            AllocationMode::getConfigurationName,
            AllocationMode::fromConfiguration);

    /**
     * Context bound to this panel by ConfigurationPoint.bind. Tab groups build their own child
     * contexts from it, and most property reads and writes in this panel go through it.
     */
    private final ContextDescriptor cd;
    private final ActiveAccountHeadline activeAccountHeadline;
    /**
     * Tabbed pane taken from the MainAreaControl. Every top-level group goes into it through
     * addTab.
     */
    private final MainTabControl mainTabControl;
    /**
     * Assigned inside a queued builder in addMonitorLayout, so it stays null until that builder
     * has run.
     */
    private ActivityAndPositionLayout activityAndPositionLayout;
    private final SwitchableTraderInterfacePanel traderInterfacePanel;
    /**
     * Created only in standalone mode. storeConfiguration and configure check it for null before
     * using it.
     */
    private GadgetStackPanel gadgetStack;
    /**
     * Order entry container that wraps the main area. Detached ORDER BOOK windows take their
     * component from its tools.
     */
    private final OrderEntryToolsContainer slider;
    private final boolean standalone;
    /**
     * Maps each tab added through addTab to its layout name; removeTab drops the entry again.
     */
    private final Map<Component, String> reportMapping = new HashMap<>();
    /**
     * Stays null when the desktop is not standalone or the home screen permission is missing.
     */
    private HomeScreenTab homeScreenTab;
    /**
     * Placeholder tab added first in standalone mode. removeDummyLayout nulls it, so the tab is
     * removed at most once.
     */
    private DummyTab dummyTab;

    /**
     * The interval logger is stopped before addLayouts and restarted after it. That leaves tab
     * construction, which createSubtab times per sub-tab, out of this measurement. LayoutsMap and
     * the headline and panel keys are bound before any tab is built. mainTabControl must exist
     * before addLayouts, because addTab and the trade group's slide-up action both use it.
     */
    public Desktop(@NotNull ContextDescriptor parentCD, @Nullable StartUpFrame startUpFrame, boolean standalone) {
        NamedIntervalLogger creationTimeLogger =
            new NamedIntervalLogger("Desktop", NamedIntervalLogger.Stage.CONSTRUCTION);
        creationTimeLogger.start();
        cd = ConfigurationPoint.bind(parentCD, this);
        this.standalone = standalone;

        // Pushes progress text to the startup frame through StartupUtils.invokeLaterAndWait;
        // setStage does nothing for a null frame.
        StartupUtils.invokeLaterAndWait(() -> setStage(startUpFrame, DesktopMainConstants.CREATING_DESKTOP.getLocalized()));

        // setup properties
        cd.bind(LayoutsMap.KEY);
        // Each desktop gets a fresh LayoutsMap. getDetachedFrame and the compound tab migration in
        // configure look layouts up in it by name.
        LayoutsMap.KEY.setValue(cd, new LayoutsMap());
        cd.bind(DesktopUtils.DESKTOP_HEADLINE);
        cd.bind(DesktopUtils.PANEL_KEY);
        // Runs once per constructed desktop and changes process-wide Swing state. It runs before
        // the tabs create any menus, tool tips or popups.
        fixSwingBugs();

        // setup main tab control
        MainAreaControl mainAreaControl = UIName.set(new MainAreaControl(cd), "Desktop.6");
        mainTabControl = mainAreaControl.getTabbedPane();
        AnalyticsReporter reporter = new AnalyticsReporter(cd, AnalyticEvent.MENU, "tos:navigation");
        // Runs on every tab switch. When the home screen is permitted, it writes into
        // HomeScreenTabProperty whether the home tab is now selected. It reports a navigation
        // event with the group and layout names only while the tabbed pane reports itself armed.
        mainTabControl.addChangeListener(e -> {
            if (UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_HOMESCREEN_TAB))
                HomeScreenTabProperty.KEY.setValue(cd, mainTabControl.getSelectedComponent() == homeScreenTab);

            if (SeahorseTabbedPaneSupport.isArmed(mainTabControl))
                reporter.report(
                    "menu",
                    "navigation",
                    mainTabControl.getSelectedGroupName(),
                    mainTabControl.getSelectedLayout().getLayoutName());
        });
        // Enables pairs trading for the context; the trade group's pairs tab later follows
        // PairsTradingState for show and hide.
        PairsTradingState.enable(cd);

        // The notes-on-trade permission is read once here and passed on; this panel does not apply
        // it again later.
        UserNotesCommon.setPermission(UserPassportProperty.isAllowed(cd, FeaturePermission.NOTES_ON_TRADE));

        // setup order entry tools slider
        slider = UIName.set(new OrderEntryToolsContainer(
            cd, mainAreaControl, UIName.set(OrderEntryTools.create(cd), "Desktop.22")), "Desktop.9");
        mainTabControl.initPreview(slider);
        mainTabControl.setBorder(BorderFactory.createEmptyBorder());

        // Created only for what its constructor sets up; no reference is kept.
        new OrderFailureHandler(cd);
        // Bound to the parent context rather than this desktop's context, unlike the rest of the
        // construction.
        new MessageCenterAtRequestProvider(parentCD);

        creationTimeLogger.stop();

        // create and add tabs to tab control
        addLayouts(cd, startUpFrame);

        creationTimeLogger.start();

        // Shows the same progress text again after all tab groups have been built.
        StartupUtils.invokeLaterAndWait(() -> setStage(startUpFrame, DesktopMainConstants.CREATING_DESKTOP.getLocalized()));

        // The panel switches to BorderLayout only after the tabs exist. The headline goes north,
        // and either the side bar split pane or the bare slider fills the center.
        setLayout(new BorderLayout());
        traderInterfacePanel = UIName.set(new SwitchableTraderInterfacePanel(cd), "Desktop.1");
        // The gadget stack gets its own child context, separate from the tabs.
        if (standalone)
            gadgetStack = UIName.set(new GadgetStackPanel(new ContextDescriptor(cd)), "Desktop.38");
        activeAccountHeadline = UIName.set(new ActiveAccountHeadline(cd), "Desktop.26");
        add(activeAccountHeadline, BorderLayout.NORTH);
        // Outside standalone mode the headline starts hidden. In standalone mode, DESKTOP_HEADLINE
        // changes toggle it through propertyFired.
        activeAccountHeadline.setVisible(!standalone);

        if (standalone) {
            // Standalone layout: a side bar split pane holding the gadget stack and the slider,
            // with the slider wrapped in a minimum-size wrapper.
            GadgetSidebarSplitPane splitPane = UIName.set(new GadgetSidebarSplitPane(cd, gadgetStack, UIName.set(new MainAreaMinSizeWrapper(cd, slider), "Desktop.35")), "Desktop.29");
            add(splitPane, BorderLayout.CENTER);
        } else {
            add(slider, BorderLayout.CENTER);
        }

        // The headline and user property keys are observed only in standalone mode, the on-demand
        // key always. All of them go to propertyFired, which acts on the headline and on-demand
        // keys.
        if (standalone)
            cd.addListener(DesktopUtils.DESKTOP_HEADLINE, this);
        cd.addListener(OnDemandModeProperty.KEY, this);
        if (standalone)
            cd.addListener(UserProperties.KEY, this);

        if (standalone) {

            // One listener object handles both motion and click events on the tab strip.
            // ConfigurableTab.Activator is added as a second change listener, next to the
            // analytics listener above.
            TabbedPaneMouseListener listener = new TabbedPaneMouseListener(cd, mainTabControl);
            mainTabControl.addMouseMotionListener(listener);
            mainTabControl.addMouseListener(listener);
            mainTabControl.addChangeListener(new ConfigurableTab.Activator(cd, mainTabControl));

            cd.addListener(HomeScreenTabProperty.KEY, key -> { // enable and select the home screen tab when requested
                int homeScreenIndex = mainTabControl.indexOfComponent(homeScreenTab);
                // The tab-switch listener above writes this property on every switch. So moving to
                // another tab also runs this branch and disables the home tab, and selecting it
                // writes true again.
                if (HomeScreenTabProperty.KEY.getValue(cd) && UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_HOMESCREEN_TAB)) {
                    mainTabControl.setEnabledAt(homeScreenIndex, true);
                    mainTabControl.setSelectedIndex(homeScreenIndex);
                } else {
                    mainTabControl.setEnabledAt(homeScreenIndex, false);
                }
            });
        }

        // Lets configuration items be dropped onto the detached frame found for this context.
        if (standalone)
            ConfigDnDropUtil.installTarget(DetachedFrame.lookup(cd));

        // Registers the shared mouse listener once per constructed desktop, so it is added again
        // with every instance.
        fixSplitPaneDividers();
        cd.bind(SymbolColumnRenderer.NEWS_VIEWER);
        // The news viewer key is bound on every desktop, but it gets a value only when the
        // standalone property says so.
        if (DesktopStandaloneProperty.DESKTOP_STANDALONE.isDesktopStandalone(cd))
            SymbolColumnRenderer.NEWS_VIEWER.setValue(cd, new NewsActionsPopupPanel.NewsViewer(cd));

        creationTimeLogger.stop();
    }

    /**
     * Adds the shared static listener to the default toolkit for every mouse event in the
     * application, not only those on this panel.
     */
    private static void fixSplitPaneDividers() {
        Toolkit.getDefaultToolkit().addAWTEventListener(AWT_EVENT_LISTENER, AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Writes the desktop state into prefs, each owner into its own child node. The node names
     * match those read by configure and loadConfiguration, so renaming one here orphans the value
     * already stored. The scratch pad HTML passes through encodeXmlSymbols and is decoded with
     * decodeXmlSymbols on restore.
     */
    public void storeConfiguration(Preferences prefs) {
        PadDocument document = ScratchPadGadget.KEY.getValue(cd);
        String html = PadHelper.getInstance().getHTML(document);
        Preferences gadgets = prefs.node("GADGETS");
        gadgets.node("SCRATCHPAD").put("DOC", PadHelper.encodeXmlSymbols(html));
        // Allocation settings live in ALLOCATION; configure reads them back, loadConfiguration
        // does not.
        QuantityDistributor.KEY.getQuantityDistributor(cd).storeConfiguration(prefs.node("ALLOCATION"));
        VoiceChatCentral.KEY.getValue(cd).storeConfiguration(prefs.node("VOICE_CHAT"));
        ChatCentral.KEY.getValue(cd).storeConfiguration(prefs.node("CHAT"));
        // Shares the CONFIG child node with the file chooser settings written below.
        prefs.node("CONFIG").put(PRIVACY_MODE_PROPERTY, PrivacyModeProperty.KEY.isPrivacy(cd));
        prefs.put(DesktopUtils.SOUNDS, AlertSoundModel.KEY.getValue(cd));
        ThinkScriptEditorConfigurationProvider.storeConfiguration(cd, prefs);
        MRUSymbolProvider.getInstance().storeConfiguration(prefs);
        Preferences charting = prefs.node("CHARTING");
        // Chart group state is stored as one encoded string. Only loadConfiguration decodes it;
        // configure restores the corrections alone.
        charting.put("CHART_GROUP_MANAGER", ChartGroupManager.getInstance().encodeToString());
        charting.put("CORRECTIONS", Charting.getCorrections());
        DisabledMessageTypesModel.KEY.getValue(cd).storeConfiguration(charting);
        MediaPlayerUserSettings.INSTANCE.storeConfiguration(prefs.node("MEDIA_PLAYER"));
        ScreenShowCentral.KEY.getValue(cd).storeConfiguration(prefs.node("SCREEN_SHOW"));
        // The gadget stack is saved under a node named after its own layout name, the same node
        // configure reads.
        if (gadgetStack != null) {
            gadgetStack.storeConfiguration(prefs.node(gadgetStack.getLayoutName()));
        }
        FileChooserManager.INSTANCE.storeConfiguration(prefs.node("CONFIG"));
        // Both allocation values are written at the root of prefs, next to the sounds entry.
        prefs.put(ALLOCATION_MODE, OrderConfirmationDialog.ALLOCATION_MODE_KEY.getValue(cd));
        prefs.put(SAVE_ALLOCATION_MODE, OrderConfirmationDialog.SAVE_ALLOCATION_MODE_KEY.getValue(cd));

        PairsTradingGadget.MESSAGE.storeConfiguration(prefs.node("PT_MESSAGE"));
        ErrorReportCentral.KEY.getValue(cd).storeConfiguration(prefs.node("ERROR_REPORT"));

        // Pinned state of the order entry slider, kept under CONFIGURABLE_TAB.
        prefs.node("CONFIGURABLE_TAB").put(SLIDER_PINNED, OrderEntryTools.SLIDER_PINNED.getValue(cd));
        PositionGroupManager.lookup(cd).storeConfiguration(prefs.node("POSITION_GROUP_MANAGER"));
        IndividualSubgroupColumnOverrideManager.lookup(cd).storeConfiguration(prefs.node("INDIVIDUALS_COLUMN_MANAGER"));
        MergedAlikeColumnOverrideManager.lookup(cd).storeConfiguration(prefs.node("MERGEDALIKE_COLUMN_MANAGER"));
        SubtitlesSelector.storeConfiguration(prefs);

        // When no startup layout is set in the context, nothing is written here, and
        // loadConfiguration then falls back to the last used layout.
        LayoutType startupLayout = DesktopUtils.STARTUP_LAYOUT.getValue(cd);
        if (startupLayout != null) {
            prefs.put(STARTUP_LAYOUT_PROPERTY, startupLayout);
        }

        LayoutType selectedLayout = mainTabControl.getSelectedLayout();
        // During startup the selected tab can be the placeholder. Skipping it keeps a later
        // restore from trying to bring forward a tab that removeDummyLayout has taken away.
        if (selectedLayout != LayoutType.DUMMY){
            prefs.put(LAST_USED_LAYOUT_PROPERTY, selectedLayout);
        }

        // The migration controllers save state only in standalone mode, matching their initialize
        // calls in loadConfiguration.
        if (DesktopStandaloneProperty.DESKTOP_STANDALONE.isDesktopStandalone(cd)) {
            SchwabMigrationController.getInstance().storeConfiguration(prefs);
            SchwabProfessionalStatusController.getInstance().storeConfiguration(cd, prefs);
            SchwabAccountsMigrationController.getInstance().storeConfiguration(prefs);
        }
    }

    /**
     * Full restore. First it rewrites older layouts of prefs in place, so the readers that follow
     * find current node names. Then it configures the slider tools, gadget stack, headline and
     * detached windows, and after them the gadgets and the other owners. The finally block clears
     * the static FlexLayout.INITIALIZATION flag even if a step throws.
     */
    @Override
    public void configure(Preferences prefs) {
        try {
            DesktopMigration.migrateOrderEntry(prefs);
            // Runs after the order entry migration and before the detached trade page, compound
            // tab and gadget stack migrations, so those see the split trade nodes.
            splitTradePageConfiguration(prefs);
            DesktopMigration.supportDetachedTradePage(prefs);
            // Receives the live layout map filled during construction, so configure only works
            // after the constructor has built the tabs.
            DesktopMigration.migrateToCompoundTabs(prefs, LayoutsMap.KEY.getValue(cd).getMap());
            DesktopMigration.migrateToGadgetStackPanel(prefs);
            slider.getOrderEntryTools().configure(prefs);
            if (gadgetStack != null) {
                gadgetStack.configure(prefs.node(gadgetStack.getLayoutName()));
            }
            // The headline reads the child node named after its own layout name.
            activeAccountHeadline.configure(prefs.node(activeAccountHeadline.getLayoutName()));

            // Detached windows are rebuilt and configured before the scratch pad and gadget models
            // are restored.
            createDetachedWindows(prefs, true);
            // A fresh pad document replaces the one in the context on each restore. It receives
            // the decoded stored HTML at its end, or an empty string when SCRATCHPAD has no DOC
            // entry.
            PadDocument document = PadHelper.createInnerFormatDocument();
            ScratchPadGadget.KEY.setValue(cd, document);
            Preferences gadgets = prefs.node("GADGETS");
            String html = gadgets.node("SCRATCHPAD").get("DOC", "");
            PadHelper.getInstance().insertHTML(PadHelper.decodeXmlSymbols(html), document, document.getLength());
            // The game and audio gadget models are restored only on this path; loadConfiguration
            // leaves them untouched.
            MineSweeperModel.KEY.getValue(cd).configure(gadgets.node("MINESWEEPER"));
            AudioModel.KEY.getValue(cd).configure(gadgets.node("AUDIO"));
            TetrisModel.KEY.getValue(cd).configure(gadgets.node("TETRIS"));
            LinesModel.KEY.getValue(cd).configure(gadgets.node("LINES"));
            QuantityDistributor.KEY.getQuantityDistributor(cd).configure(prefs.node("ALLOCATION"));
            VoiceChatCentral.KEY.getValue(cd).loadConfiguration(prefs.node("VOICE_CHAT"));
            ChatCentral.KEY.getValue(cd).configure(prefs.node("CHAT"));
            AlertSoundModel.KEY.setValue(cd, prefs.get(DesktopUtils.SOUNDS));
            ThinkScriptEditorConfigurationProvider.configure(cd, prefs);
            MRUSymbolProvider.getInstance().configure(prefs);
            Charting.setCorrections(prefs.node("CHARTING").get("CORRECTIONS", ""));
            DisabledMessageTypesModel.KEY.getValue(cd).configure(prefs.node("CHARTING"));
            if (prefs.node("CONFIG").keys().contains(PRIVACY_MODE_PROPERTY.getName())) {
                PrivacyModeProperty.KEY.setPrivacy(cd, prefs.node("CONFIG").get(PRIVACY_MODE_PROPERTY));
            }
            MediaPlayerUserSettings.INSTANCE.configure(prefs.node("MEDIA_PLAYER"));
            ScreenShowCentral.KEY.getValue(cd).configure(prefs.node("SCREEN_SHOW"));
            FileChooserManager.INSTANCE.configure(prefs.node("CONFIG"));
            OrderConfirmationDialog.ALLOCATION_MODE_KEY.setValue(cd, prefs.get(ALLOCATION_MODE, AllocationMode.SINGLE_ORDER));
            OrderConfirmationDialog.SAVE_ALLOCATION_MODE_KEY.setValue(cd, prefs.get(SAVE_ALLOCATION_MODE));

            PairsTradingGadget.MESSAGE.loadConfiguration(prefs.node("PT_MESSAGE"));
            ErrorReportCentral.KEY.getValue(cd).configure(prefs.node("ERROR_REPORT"));

            // The saved value is read back from CONFIGURABLE_TAB, the same child node
            // storeConfiguration wrote it to.
            OrderEntryTools.SLIDER_PINNED.setValue(cd, prefs.node("CONFIGURABLE_TAB").get(SLIDER_PINNED));
            PositionGroupManager.lookup(cd).loadConfiguration(prefs.node("POSITION_GROUP_MANAGER"));
            IndividualSubgroupColumnOverrideManager.lookup(cd).loadConfiguration(prefs.node("INDIVIDUALS_COLUMN_MANAGER"));
            MergedAlikeColumnOverrideManager.lookup(cd).loadConfiguration(prefs.node("MERGEDALIKE_COLUMN_MANAGER"));
            // The placeholder tab is dropped once every owner has been configured.
            removeDummyLayout();
        } finally {
            FlexLayout.INITIALIZATION = false;
        }
    }

    /**
     * Lighter restore from a desktop node. It runs no migrations and leaves the slider tools,
     * gadget stack, headline, gadget games, allocation distributor and recent symbols untouched.
     * It does decode the chart group state and restore subtitles, which configure does not. It
     * also chooses the startup tab, and in standalone mode it starts the migration controllers.
     */
    public void loadConfiguration(Preferences node) {
        try {
            // Detached window nodes are read from the parent of node, and the frames are created
            // without being configured. Everything below reads node itself.
            createDetachedWindows(node.parent(), false);
            PadDocument document = PadHelper.createInnerFormatDocument();
            ScratchPadGadget.KEY.setValue(cd, document);
            String html = node.node("GADGETS").node("SCRATCHPAD").get("DOC", "");
            PadHelper.getInstance().insertHTML(PadHelper.decodeXmlSymbols(html), document, document.getLength());
            VoiceChatCentral.KEY.getValue(cd).loadConfiguration(node.node("VOICE_CHAT"));
            ChatCentral.KEY.getValue(cd).configure(node.node("CHAT"));
            AlertSoundModel.KEY.setValue(cd, node.get(DesktopUtils.SOUNDS));
            ThinkScriptEditorConfigurationProvider.configure(cd, node);
            // When CHART_GROUP_MANAGER is missing, null is passed to decodeFromString.
            ChartGroupManager.getInstance().decodeFromString(node.node("CHARTING").get("CHART_GROUP_MANAGER", null));
            Charting.setCorrections(node.node("CHARTING").get("CORRECTIONS", ""));
            DisabledMessageTypesModel.KEY.getValue(cd).loadConfiguration(node.node("CHARTING"));
            if (node.node("CONFIG").keys().contains(PRIVACY_MODE_PROPERTY.getName())) {
                PrivacyModeProperty.KEY.setPrivacy(cd, node.node("CONFIG").get(PRIVACY_MODE_PROPERTY));
            }
            ScreenShowCentral.KEY.getValue(cd).configure(node.node("SCREEN_SHOW"));
            OrderConfirmationDialog.ALLOCATION_MODE_KEY.setValue(cd, node.get(ALLOCATION_MODE, AllocationMode.SINGLE_ORDER));
            OrderConfirmationDialog.SAVE_ALLOCATION_MODE_KEY.setValue(cd, node.get(SAVE_ALLOCATION_MODE));
            SubtitlesSelector.loadConfiguration(node);

            PairsTradingGadget.MESSAGE.loadConfiguration(node.node("PT_MESSAGE"));
            ErrorReportCentral.KEY.getValue(cd).configure(node.node("ERROR_REPORT"));

            OrderEntryTools.SLIDER_PINNED.setValue(cd, node.node("CONFIGURABLE_TAB").get(SLIDER_PINNED));
            PositionGroupManager.lookup(cd).loadConfiguration(node.node("POSITION_GROUP_MANAGER"));
            IndividualSubgroupColumnOverrideManager.lookup(cd).loadConfiguration(node.node("INDIVIDUALS_COLUMN_MANAGER"));
            MergedAlikeColumnOverrideManager.lookup(cd).loadConfiguration(node.node("MERGEDALIKE_COLUMN_MANAGER"));

            // Startup tab choice, first match wins. An explicit startup layout comes first, and it
            // is also copied into the context so the next save writes it again. Next is the last
            // used layout. For a new user it is ALL_PRODUCTS on an empty account, otherwise
            // ACTIVITY_AND_POSITION. After that HOMESCREEN if permitted, else
            // ACTIVITY_AND_POSITION. Example: with no stored key, an existing user without the
            // home screen permission lands on ACTIVITY_AND_POSITION.
            LayoutType startupLayout = node.get(STARTUP_LAYOUT_PROPERTY);
            if (startupLayout != null) {
                DesktopUtils.STARTUP_LAYOUT.setValue(cd, startupLayout);
            } else {
                startupLayout = node.get(LAST_USED_LAYOUT_PROPERTY);
            }
            if (startupLayout == null) {
                if (NewUserUtil.isNewUser(cd)) {
                    startupLayout = calcNewUserLayout(cd);
                } else {
                    startupLayout = UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_HOMESCREEN_TAB) ?
                        LayoutType.HOMESCREEN : LayoutType.ACTIVITY_AND_POSITION;
                }
            }
            // The action key of the chosen layout is run later through Threads.invokeLater. The
            // placeholder tab is removed only after that action has run.
            ActionKey toFrontAction = startupLayout.getActionKey();
            Threads.invokeLater(() -> {
                ActionRegistry.executeAction(cd, toFrontAction, null);
                removeDummyLayout();
            });

            // The migration controllers are initialized from this node only in standalone mode,
            // matching where storeConfiguration saves them.
            if (DesktopStandaloneProperty.DESKTOP_STANDALONE.isDesktopStandalone(cd)) {
                SchwabMigrationController.getInstance().initialize(cd, node);
                SchwabProfessionalStatusController.getInstance().initialize(cd, node);
                SchwabAccountsMigrationController.getInstance().initialize(cd, node);
            }
        } finally {
            FlexLayout.INITIALIZATION = false;
        }
    }

    /**
     * For a new user, an empty account starts on all products and any other account on activity
     * and positions.
     */
    private static LayoutType calcNewUserLayout(ContextDescriptor cd) {
        return ActivityAndPositionLayout.isAccountEmpty(cd) ? LayoutType.ALL_PRODUCTS :
            LayoutType.ACTIVITY_AND_POSITION;
    }

    /**
     * Rebuilds one detached window for each child node whose name starts with DETACHED and skips
     * all other children. The frame index is the number after DETACHED_FRAME_, or after DETACHED
     * plus one separator character, and a non-numeric rest gives -1. Examples: DETACHED_FRAME_4
     * gives 4, DETACHED_7 gives 7, DETACHED_FRAME_X gives -1. A frame is configured from its node
     * only when it implements ConfigurableLayout and configure is true.
     */
    private void createDetachedWindows(Preferences prefs, boolean configure) {
        String[] nodes = prefs.childrenNames();
        for (String node : nodes) {
            if (node.startsWith("DETACHED")) {
                int index = -1;
                if (node.startsWith("DETACHED_FRAME_")) {
                    try {
                        index = Integer.parseInt(node.substring("DETACHED_FRAME_".length()));
                    } catch (NumberFormatException ignored) {
                        index = -1;
                    }
                } else if (node.startsWith("DETACHED")) {
                    try {
                        index = Integer.parseInt(node.substring("DETACHED".length() + 1));
                    } catch (NumberFormatException ignored) {
                        index = -1;
                    }
                }

                // FRAME_LAYOUT in the child node names the content. A missing value makes
                // getDetachedFrame return null, and that node creates nothing.
                Preferences detachPrefs = prefs.node(node);
                String layout = detachPrefs.get(DetachedFrame.FRAME_LAYOUT);
                Container frame = getDetachedFrame(detachPrefs, layout, index);
                if (frame instanceof ConfigurableLayout) {
                    if (log.debugEnabled()) {
                        log.debug("createDetachedWindows: " + node);
                    }
                    if (configure) {
                        ((ConfigurableLayout) frame).configure(detachPrefs);
                    }
                }
            }
        }
    }

    /**
     * For some layouts the detached content is created without the original tab component,
     * otherwise the tab would be present both in the detached window and in the original layout.
     *
     * @param layout layout id
     */
    private boolean isOriginalDetachableComponentNeeded(String layout) {
        // The ticker tape answer depends on its permission. When permitted, the method returns
        // false, so its detached content is built from scratch even if no original tab exists.
        // Otherwise the normal requirement for a detachable original applies.
        switch (layout) {
            case "ORDER_ENTRY":
            case "COMBINED_NEWS":
            case "SUPPORT FAQS":
                return false;
            case "TICKER_TAPE_LAYOUT":
                return !TickerTape.isTickerTapePermitted(cd);
            default:
                return true;
        }
    }

    /**
     * Rebuilds one detached window from its stored node. It maps a few legacy layout names to
     * current ones and lets chat and widget charts build their own frames. Then it finds the
     * source component for the layout and wraps it in a new frame with its own child context. The
     * content is detached in one of four ways, chosen by the source's type. Returns null when the
     * needed source is missing or a compound tab cannot restore its saved selection; otherwise
     * returns the frame, already made visible.
     */
    private Container getDetachedFrame(Preferences node, String layout, int frameIndex) {
        if (layout == null) {
            return null;
        }

        if (layout.equals("SCAN")) { // case link with custom name and layout field
            layout = "Scanner";
        }

        if (layout.equals("QUOTE")) { // like ScanLayout, case link with custom name and layout field
            layout = "QUOTES";
        }

        if (layout.equals("ACTION TRADER")) { // backward compatible layout name
            layout = "ACTIVE_TRADER";
        }

        // Chat layouts get a frame from the chat activator, and a non-null result ends the search.
        DetachedFrame chatFrame = ChatActivator.getDetachedFrameOnStartup(layout, cd, node);
        if (chatFrame != null)
            return chatFrame;

        if (layout.equals("QUOTE_WIDGET_CHART")) {
            return QuoteWidgetChartView.loadBigChart(node, cd);
        }
        if (layout.equals("ECONOMIC_WIDGET_CHART")) {
            return EconomicDataChartView.loadBigChart(this, node, cd);
        }

        // Despite its name, this holds the source component for any layout; only the first branch
        // is an order book. A name matching no special case is looked up in the layout map.
        Object orderBook;
        if (layout.equals("ORDER BOOK")) {
            orderBook = slider.getOrderEntryTools().getOrderBook();
        } else if (layout.equals("ALERT BOOK")) {
            LayoutsMap layoutsMap = LayoutsMap.KEY.getValue(cd);
            orderBook = ((AlertLayout)layoutsMap.get("ALERTS")).getAlertBook();
        } else if (layout.equals("TRADER INTERFACE")) {
            orderBook = traderInterfacePanel;
        } else if (layout.equals("GADGET_STACK_LAYOUT")) {
            orderBook = gadgetStack;
        } else if (layout.equals("LEVEL2 GRID")) {
            LayoutsMap layoutsMap = LayoutsMap.KEY.getValue(cd);
            orderBook = ((LevelIIPanelContainer) layoutsMap.get("TRADE")).getLevelIIPanel();
        } else if (layout.equals("MESSAGE_CENTER_LAYOUT")) {
            orderBook = MessageCenterAtRequestProvider.lookup(cd).getDetachableComponent();
        } else if (layout.equals("VIDEO_PANEL")) {
            orderBook = UIName.set(new ArchiveVideoPanel(cd, false, false), "Desktop.37");
        } else if (layout.equals("TRADER_TV_VIDEO_PANEL")) {
            orderBook = new TraderTVPanel(cd, false);
        } else if (layout.equals("SIMPLE_CHART") && UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_SIMPLIFIED_CHART)) {
            orderBook = new TvChartTab(cd, false);
        } else {
            LayoutsMap layoutsMap = LayoutsMap.KEY.getValue(cd);
            orderBook = layoutsMap.get(layout);
        }
        // A source that is not detachable stops here, except for layouts where
        // isOriginalDetachableComponentNeeded answers false; those go on to createDetachedContent
        // below.
        if (!(orderBook instanceof DetachableComponent) && isOriginalDetachableComponentNeeded(layout)) {
            return null;
        }

        // The new window gets a child context. It is detached from its parent again if a compound
        // tab cannot restore its saved selection further down.
        ContextDescriptor detachedContext = DetachedFrame.createDetachedContext(cd);
        Object o;
        // Video panels get a video player frame and all other content gets a ChildFrame.
        // Afterwards both are used through the DetachedFrame type.
        if (orderBook instanceof VideoPanel) {
            o = new DetachedVideoPlayerFrame(detachedContext);
        } else {
            o = UIName.set(new ChildFrame(detachedContext), "Desktop.17");
        }
        ((DetachedFrame) o).setFrameIndex(frameIndex);
        SymbolsTitlePrefix.bind(detachedContext);


        Container content;
        // A null source passes this cast unchanged; the layouts whose content is built from
        // scratch reach the last branch below without calling it.
        DetachableComponent detachableComp = (DetachableComponent) orderBook;
        // These two layouts detach a fresh instance and wrap it in a new compound tab. That
        // wrapper's selected tab then becomes the source for the steps below.
        if ("FUNDAMENTALS".equals(layout) || "THINK BACK".equals(layout)) {
            ConfigurableTab subTab = (ConfigurableTab) detachableComp;
            ConfigurableTab detachedInstance = (ConfigurableTab) detachableComp.detachComponent(detachedContext);
            CompoundTab compoundParent = UIName.set(new CompoundTab(
                cd, subTab.getLayoutName(), subTab.getTabTitle(),
                null, null, true, detachedInstance), "Desktop.52");
            orderBook = compoundParent.getSelectedTab();
        }

        // Finds the enclosing compound tab; Swing returns null when the source has none or is
        // null.
        Container container = SwingUtilities.getAncestorOfClass(CompoundTab.class, (Component) orderBook);
        // A plain sub-tab inside a compound tab is detached through its parent. The sub-tab is
        // shown if hidden and selected, then the whole compound tab is detached, and the old
        // selection and hidden state are put back. The frame records the parent's layout name, not
        // the sub-tab's.
        if (!(orderBook instanceof CompoundTab) && orderBook instanceof ConfigurableTab && container != null) { // handle simple ConfigurableTab
            CompoundTab tab = (CompoundTab) container;
            ConfigurableTab configurableTab = (ConfigurableTab) orderBook;
            boolean wasHidden = tab.isHidden(configurableTab); // detachComponent requires unhidden tab
            if (wasHidden)
                tab.showTab(configurableTab);

            LayoutType oldSelected = tab.getSelectedTab().getType();
            tab.setSelectedTab(configurableTab.getType());
            content = tab.detachComponent(detachedContext);
            layout = ((ConfigurableLayout) container).getLayoutName();
            tab.setSelectedTab(oldSelected);

            if (wasHidden)
                tab.hideTab(configurableTab);
        } else if (orderBook instanceof AnalysisLayout) {
            AnalysisLayout al = (AnalysisLayout) orderBook;
            al.performAllDelayed();
            // The selected sub-layout is read from the child of the stored node named after the
            // layout, and is null when absent.
            String confLayout = node.node(layout).get("SELECTED_LAYOUT", null);
            content = al.detachComponent(detachedContext, confLayout);
        } else if (orderBook instanceof CompoundTab) { // handle CompoundTab
            CompoundTab cTab = (CompoundTab) orderBook;
            ConfigurableTab oldLayout = cTab.getSelectedTab();
            String confLayout = node.node(layout).get("SELECTED_LAYOUT", null);
            // The compound tab is detached only when a sub-layout was saved and can be selected.
            // Otherwise the detached context is released and no window is created. After
            // detaching, the previously selected sub-tab is selected again.
            if (confLayout != null && cTab.setSelected(confLayout)) {
                cTab.setSelected(confLayout);
                content = cTab.detachComponent(detachedContext);
                cTab.setSelectedTab(oldLayout);
            } else {
                detachedContext.detachFromParent();
                return null;
            }
        } else {
            // Layouts with built-from-scratch content get it here. For every other layout, null
            // comes back and the source detaches itself into the new context.
            content = createDetachedContent(layout, detachedContext);
            if (content == null) {
                content = detachableComp.detachComponent(detachedContext);
            }
        }

        ((DetachedFrame) o).setContent(content);
        ((DetachedFrame) o).setContentLayoutName(layout);
        ((DetachedFrame) o).setBoundsOver(content);
        ((DetachedFrame) o).setVisible(true);

        // Closing the detached TV window reports a close action on the panel it was built from.
        if (layout.equals("TRADER_TV_VIDEO_PANEL")) {
            TraderTVPanel tvPanel = (TraderTVPanel) orderBook;
            ((DetachedFrame) o).addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    tvPanel.reportAction(TvPanelAction.CLOSE_DETACHED);
                }
            });
        }

        return (Container) o;
    }

    /**
     * Builds new content for the four layouts that do not reuse an existing tab; any other name
     * yields null. These are the same four names for which isOriginalDetachableComponentNeeded can
     * return false, so a rename must be made in both switches.
     */
    @Nullable
    private static Container createDetachedContent(String layout, ContextDescriptor detachedCd) {
        switch (layout) {
            case "ORDER_ENTRY":
                return new DetachedOrderEntryLayout(detachedCd, null).getContent();
            case "COMBINED_NEWS":
                return new DetachedCombinedNewsLayout(detachedCd).getContent();
            case "SUPPORT FAQS":
                return new DetachedSupportFAQsLayout(detachedCd).getContent();
            case "TICKER_TAPE_LAYOUT":
                return new DetachedTickerTapeLayout(detachedCd).getContent();
        }
        return null;
    }

    @Override
    public String getLayoutName() {
        return "DESKTOP";
    }

    /**
     * Queues one builder per top-level group and runs the list with
     * StartupUtils.invokeLaterAndWait, so the groups are added in the order the builders run.
     * Monitor, trade and analysis are always built; the others only when standalone, and education
     * also needs a supported OS version. The dummy tab is added directly, before the list runs,
     * and so takes the first slot.
     */
    private void addLayouts(@NotNull ContextDescriptor cd, @Nullable StartUpFrame startUpFrame) {
        if (standalone)
            addDummyLayout(cd);
        List<Runnable> actions = new ArrayList<>();
        if (standalone)
            actions.add(() -> addHomeScreenLayout(cd, startUpFrame));
        actions.add(() -> addMonitorLayout(cd, startUpFrame));
        actions.add(() -> addTradeLayout(cd, startUpFrame));
        actions.add(() -> addAnalysisLayout(cd, startUpFrame));
        if (standalone) {
            actions.add(() -> addScanLayout(cd, startUpFrame));
            actions.add(() -> addWatchLayout(cd, startUpFrame));
            actions.add(() -> addChartsLayout(cd, startUpFrame));
            actions.add(() -> addToolsLayout(cd, startUpFrame));
            if (InvestoolsUtil.isOsVersionSupported()) {
                actions.add(() -> addEducationLayout(cd, startUpFrame));
            }
            actions.add(() -> addHelpLayout(cd, startUpFrame));
        }
        StartupUtils.invokeLaterAndWait(actions);
    }

    /**
     * Adds the placeholder through addTab, so it is also recorded in reportMapping.
     */
    private void addDummyLayout(@NotNull ContextDescriptor cd) {
        dummyTab = new DummyTab(cd);
        addTab(dummyTab);
    }

    /**
     * Called from configure and from the deferred startup action; after the first call it does
     * nothing.
     */
    private void removeDummyLayout() {
        if (dummyTab != null) {
            removeTab(dummyTab);
            dummyTab = null;
        }
    }

    /**
     * Without the home screen permission no tab is created and homeScreenTab stays null.
     */
    private void addHomeScreenLayout(@NotNull ContextDescriptor cd, @Nullable StartUpFrame startUpFrame) {
        if (UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_HOMESCREEN_TAB)) {
            setStage(startUpFrame, LayoutType.HOMESCREEN.getTitle());
            homeScreenTab = UIName.set(new HomeScreenTab(cd), "Desktop.33");
            addTab(homeScreenTab);
        }
    }

    /**
     * Monitor group, whose sub-tabs all share one child context tagged with the monitor origin
     * branch. The builders fill one-element arrays because a lambda cannot assign a local
     * variable. MonitorTab is constructed only after invokeLaterAndWait returns, once those
     * holders are filled. The rolling strategies sub-tab exists only with its permission, and that
     * also picks which MonitorTab constructor is used.
     */
    private void addMonitorLayout(@NotNull ContextDescriptor cd, @Nullable StartUpFrame startUpFrame) {
        ContextDescriptor monitorCd = new ContextDescriptor(cd);
        OrderOriginPathManager.saveOriginBranch(monitorCd, "monitor_group");

        List<Runnable> actions = new ArrayList<>();
        actions.add(() -> activityAndPositionLayout = createSubtab(startUpFrame, LayoutType.ACTIVITY_AND_POSITION,
            () -> UIName.set(new ActivityAndPositionLayout(monitorCd , true), "Desktop.48")));
        final ConfigurableTab[] accountStatementLayout = new ConfigurableTab[1];

        actions.add(() -> accountStatementLayout[0] = createSubtab(
            startUpFrame, LayoutType.ACCOUNT_STATEMENT,
            () -> UIName.set(new AccountStatementLayout(new ContextDescriptor(monitorCd), true), "Desktop.2")));

        MonitorTab monitorTab;
        if (UserPassportProperty.lookup(monitorCd).isAllowed(FeaturePermission.COVERED_CALL_ROLLING)) {
            CoveredCallRollerLayout[] coveredCallRollerLayout = new CoveredCallRollerLayout[1];
            actions.add(() -> {
                coveredCallRollerLayout[0] = createSubtab(startUpFrame, LayoutType.ROLLING_STRATEGIES, () ->
                    UIName.set(new CoveredCallRollerLayout(monitorCd, EligiblePositionsPanel::new, false), "Desktop.15"));
                // Gives the rolling strategies tab the largest possible weight value.
                coveredCallRollerLayout[0].setWeight(Integer.MAX_VALUE);
            });

            StartupUtils.invokeLaterAndWait(actions);
            monitorTab = UIName.set(new MonitorTab(monitorCd,
                activityAndPositionLayout,
                accountStatementLayout[0],
                coveredCallRollerLayout[0]), "Desktop.10");
        } else {
            StartupUtils.invokeLaterAndWait(actions);
            monitorTab = UIName.set(new MonitorTab(monitorCd,
                activityAndPositionLayout,
                accountStatementLayout[0]), "Desktop.18");
        }

        addTab(monitorTab);
    }

    /**
     * Trade group. It registers the slide-up action for the slider on the detached context anchor,
     * then queues sub-tab builders. They fill tabs in the order all products, forex, futures,
     * active trader, giving positions 0 to 3, which are the indices splitTradePageConfiguration
     * writes. The last builder reads that list, so it has to stay last.
     */
    private void addTradeLayout(@NotNull ContextDescriptor cd, @Nullable StartUpFrame startUpFrame) {
        ContextDescriptor tradeContext = new ContextDescriptor(cd, "trade");
        OrderOriginPathManager.saveOriginBranch(tradeContext, "trade_group");
        ContextDescriptor quoteOrderContext = new ContextDescriptor(tradeContext, "quote-order");

        // Reads the slider from the context key rather than from this object's field.
        OrderEntryToolsContainer slider = OrderEntryToolsContainer.SLIDER.getValue(cd);
        ActionRegistry.registerAction(
            DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(cd),
            SymbolActionItem.SLIDER_UP,
            new TabTradeActionItem(
                tradeContext,
                slider,
                DesktopMainConstants.SLIDE_UP.getLocalized(),
                mainTabControl));

        List<ConfigurableTab> tabs = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();

        QuoteOrderLayout[] quoteOrderLayout = new QuoteOrderLayout[1];
        actions.add(() -> {
            quoteOrderLayout[0] = createSubtab(
                startUpFrame, LayoutType.ALL_PRODUCTS, () ->
                    UIName.set(new QuoteOrderLayout(quoteOrderContext, QSheetPositionAcceptorPanel::new, true), "Desktop.21"));
            tabs.add(quoteOrderLayout[0]);
        });

        actions.add(() -> {
            ForexTraderTab forexTraderTab =
                createSubtab(startUpFrame, LayoutType.FOREX_TRADER, () -> createForexTrader(tradeContext));
            tabs.add(forexTraderTab);
        });

        actions.add(() -> {
            GridTraderTab futuresTab = createSubtab(startUpFrame, LayoutType.FUTURES_TRADER,
                () -> createFuturesTrader(tradeContext));
            tabs.add(futuresTab);
        });

        actions.add(() -> {
            ActiveTraderMain activeTraderMain = createSubtab(startUpFrame, LayoutType.ACTIVE_TRADER,
                () -> createActiveTrader(tradeContext));
            tabs.add(activeTraderMain);
        });

        // Builds the trade compound tab from the collected sub-tabs, then adds the pairs tab
        // separately, with true as its second argument.
        actions.add(() -> {
            CompoundTab tab = UIName.set(
                new CompoundTab(new ContextDescriptor(tradeContext, "trade"),
                    "TRADE_GROUP", DesktopMainConstants.TRADE.getLocalized(), tabs), "Desktop.24");

            PairsTraderGrid pairsTraderGrid =
                createSubtab(startUpFrame, LayoutType.PAIR_TRADER, () -> createPairsTrader(cd));
            tab.addTab(pairsTraderGrid, true);
            addTab(tab);

            // The all-products sub-tab is given the whole trade compound tab as its detachable
            // component.
            quoteOrderLayout[0].setDetachableComponent(tab);

            // addAndFireListener applies the current state at once. UNDEFINED leaves the pairs tab
            // as it is, ENABLED shows it and DISABLED hides it.
            cd.addAndFireListener(PairsTradingState.KEY, k -> {
                PairsTradingState state = PairsTradingState.KEY.getValue(cd);
                if (state == PairsTradingState.UNDEFINED)
                    return;

                if (state == PairsTradingState.ENABLED)
                    tab.showTab(pairsTraderGrid);
                else if (state == PairsTradingState.DISABLED)
                    tab.hideTab(pairsTraderGrid);
            });
        });
        StartupUtils.invokeLaterAndWait(actions);
    }

    /**
     * Futures grid in its own child context, with position panels limited to futures.
     */
    private static FuturesTraderTab createFuturesTrader(ContextDescriptor parentCd) {
        ContextDescriptor cd = new ContextDescriptor(parentCd, "grid-trader");
        Function<ContextDescriptor, Component> acceptorProvider =
            createAcceptorProvider(InstrumentTypeAcceptor.FUTURE);
        return UIName.set(new FuturesTraderTab(cd, acceptorProvider, true), "Desktop.39");
    }

    /**
     * Forex grid in its own child context, with position panels limited to forex. The allocator
     * initializer gets a fixed starting symbol list and grid parameters.
     */
    private static ForexTraderTab createForexTrader(ContextDescriptor parentCd) {
        ContextDescriptor cd = new ContextDescriptor(parentCd, "forex-trader");
        Function<ContextDescriptor, Component> acceptorProvider =
            createAcceptorProvider(InstrumentTypeAcceptor.FOREX);
        return UIName.set(new ForexTraderTab(cd, acceptorProvider,
            new GridPanelAllocator.Initializer("EUR/USD,AUD/USD,USD/JPY,GBP/USD,EUR/JPY,GBP/JPY", 2, 3), true), "Desktop.54");
    }

    /**
     * The pairs grid uses the given context directly and shows positions for its current symbols.
     */
    private static PairsTraderGrid createPairsTrader(ContextDescriptor cd) {
        Function<ContextDescriptor, Component> acceptorProvider =
            createAcceptorProvider(GridTraderPositionAcceptorPanel.CURRENT_SYMBOLS_ACCEPTOR);
        return UIName.set(new PairsTraderGrid(cd, acceptorProvider, true), "Desktop.8");
    }

    /**
     * The active trader gets a provider typed to GridTraderPositionAcceptor and two fixed default
     * symbols.
     */
    private static ActiveTraderMain createActiveTrader(ContextDescriptor parentCd) {
        ContextDescriptor cd = new ContextDescriptor(parentCd, "active-trader");
        Function<ContextDescriptor, GridTraderPositionAcceptor> acceptorProvider =
            providerCd ->
                new GridTraderPositionAcceptorPanel(providerCd, GridTraderPositionAcceptorPanel.CURRENT_SYMBOLS_ACCEPTOR);
        return UIName.set(new ActiveTraderMain(cd, acceptorProvider, true,
                "/ES", "/NQ"), "Desktop.5");
    }

    /**
     * Returns a factory, so each tab can build position panels for contexts it creates later.
     */
    private static Function<ContextDescriptor, Component> createAcceptorProvider(PositionAcceptor acceptor) {
        return providerCd -> new GridTraderPositionAcceptorPanel(providerCd, acceptor);
    }

    private void addAnalysisLayout(@NotNull ContextDescriptor cd, @Nullable StartUpFrame startUpFrame) {
        setStage(startUpFrame, DesktopMainConstants.ANALYSIS_TOOLS.getLocalized());
        // Unlike the grouped layouts, the analysis layout is built directly, outside createSubtab,
        // so it is not timed.
        addTab(UIName.set(new AnalysisLayout(cd, false, true), "Desktop.36"));
    }

    /**
     * Scan group. The scanner tabs share a context where the symbol lookup action is hidden, while
     * both spread books are created under cd instead. The option scanner is added only with its
     * permission, and it is built without createSubtab, so it gets no progress stage or timing.
     */
    private void addScanLayout(@NotNull ContextDescriptor cd, @Nullable StartUpFrame startUpFrame) {
        List<ConfigurableTab> tabs = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        ContextDescriptor hackersContextDescriptor = new ContextDescriptor(cd);
        ActionRegistry.hideAction(hackersContextDescriptor, SymbolActionItem.LOOKUP);

        actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.STOCK_HACKER,
            () -> UIName.set(new StockHackerLayout(new ContextDescriptor(hackersContextDescriptor), true), "Desktop.13"))));
        if (UserPassportProperty.isAllowed(hackersContextDescriptor, FeaturePermission.SINGLE_OPTION_HACKER)) {
            actions.add(() -> tabs.add(UIName.set(new OptionHackerLayout(
                new ContextDescriptor(hackersContextDescriptor), true), "Desktop.42")));

        }
        actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.SPREAD_HACKER,
            () -> UIName.set(new SpreadScannerLayout(new ContextDescriptor(hackersContextDescriptor), true), "Desktop.27"))));

        actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.SPREAD_BOOK,
            () -> UIName.set(new OrderSheetLayout(new ContextDescriptor(cd), LayoutType.SPREAD_BOOK, true), "Desktop.14"))));

        if (isAllowedISESpreadBook()) {
            actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.ISE_SPREAD_BOOK,
                () -> UIName.set(new OrderSheetLayout(new ContextDescriptor(cd), LayoutType.ISE_SPREAD_BOOK, true, true), "Desktop.43"))));
        }

        StartupUtils.invokeLaterAndWait(actions);

        addTab(UIName.set(new CompoundTab(new ContextDescriptor(cd), "SCAN_GROUP",
            DesktopMainConstants.SCAN.getLocalized(), tabs), "Desktop.3"));
    }

    /**
     * All five quote-source permissions and the spread book feature permission are required; a
     * single missing one leaves that tab out.
     */
    private boolean isAllowedISESpreadBook() {
        return UserPassportProperty.isAllowed(cd, QuotePermission.get(QuoteSource.AMEX)) &&
            UserPassportProperty.isAllowed(cd, QuotePermission.get(QuoteSource.NYSE)) &&
            UserPassportProperty.isAllowed(cd, QuotePermission.get(QuoteSource.NASDAQ)) &&
            UserPassportProperty.isAllowed(cd, QuotePermission.get(QuoteSource.STOCK)) &&
            UserPassportProperty.isAllowed(cd, QuotePermission.get(QuoteSource.OPTIONS)) &&
            UserPassportProperty.isAllowed(cd, FeaturePermission.ISE_SPREAD_BOOK);
    }

    /**
     * Watch group, with symbol lookup hidden in its shared context. The alert layout is kept in an
     * array so the compound tab can become its detachable component once it is built.
     */
    private void addWatchLayout(@NotNull ContextDescriptor cd, @Nullable StartUpFrame startUpFrame) {
        List<ConfigurableTab> tabs = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();

        ContextDescriptor watchContextDescriptor = new ContextDescriptor(cd);
        ActionRegistry.hideAction(watchContextDescriptor, SymbolActionItem.LOOKUP);

        actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.QUOTE,
            () -> UIName.set(new FullQuoteLayout(watchContextDescriptor, true, true), "Desktop.50"))));

        AlertLayout[] alertLayout = new AlertLayout[1];

        actions.add(() -> {
            alertLayout[0] = createSubtab(startUpFrame, LayoutType.ALERTS,
                () -> UIName.set(new AlertLayout(watchContextDescriptor, PositionsPanel::new, true), "Desktop.46"));
            tabs.add(alertLayout[0]);
        });

        actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.VISUALIZE,
            () -> UIName.set(new VisualizeLayout(watchContextDescriptor, true), "Desktop.56"))));

        actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.OVERNIGHT_RATES,
            () -> UIName.set(new OvernightRateLayout(watchContextDescriptor, true), "Desktop.30"))));

        actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.CALENDAR,
            () -> UIName.set(new CalendarLayout(new ContextDescriptor(watchContextDescriptor), true), "Desktop.19"))));

        StartupUtils.invokeLaterAndWait(actions);

        final CompoundTab marketWatchTab = UIName.set(new CompoundTab(watchContextDescriptor, "MARKET_WATCH_GROUP",
            DesktopMainConstants.MARKET_WATCH.getLocalized(), tabs), "Desktop.31");

        addTab(marketWatchTab);

        alertLayout[0].setDetachableComponent(marketWatchTab);
    }

    /**
     * Charts group. The BOOK_MAP sub-tab is queued only when an initializer is present for the
     * context.
     */
    private void addChartsLayout(@NotNull ContextDescriptor cd, @Nullable StartUpFrame startUpFrame) {
        List<ConfigurableTab> tabs = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();

        actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.CHARTS,
            () -> UIName.set(new ChartLayout(cd, true), "Desktop.11"))));
        actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.FLEXIBLE_GRID,
            () -> UIName.set(new FlexLayout(new ContextDescriptor(cd), true), "Desktop.23"))));
        actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.PRODUCT_DEPTH,
            () -> UIName.set(new ProductDepthLayout(new ContextDescriptor(cd), true), "Desktop.16"))));
        BookMapInitializer.lookup(cd).ifPresent(__ ->
                actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.BOOK_MAP,
                    () -> UIName.set(new BookMapPanel(cd, true), "Desktop.58"))))
        );

        StartupUtils.invokeLaterAndWait(actions);

        addTab(UIName.set(new CompoundTab(
            new ContextDescriptor(cd), "CHARTS_GROUP", DesktopMainConstants.CHARTS.getLocalized(), tabs), "Desktop.51"));
    }

    /**
     * Tools group. The trader log is always added. Videos need either of two video permissions,
     * shared configs either of two sharing permissions, and the script IDE its own permission.
     */
    private void addToolsLayout(@NotNull ContextDescriptor cd, @Nullable StartUpFrame startUpFrame) {
        List<ConfigurableTab> tabs = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        OsTypeProvider.INSTANCE.getCurrentOsType();
        actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.TRADER_LOG,
            () -> UIName.set(new TraderLogLayout(cd, true), "Desktop.57"))));

        if (UserPassportProperty.isAllowed(cd, FeaturePermission.WATCH_CNBC_VIDEO) || UserPassportProperty.isAllowed(cd, FeaturePermission.WATCH_REUTERS_VIDEO)) {
            actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.VIDEOS,
                () -> UIName.set(new VideosLayout(cd, true), "Desktop.25"))));
        }
        if (UserPassportProperty.isAllowed(cd, FeaturePermission.SHARE_CONFIG) || UserPassportProperty.isAllowed(cd, FeaturePermission.SHARE_ORDER_TO_TOSMX)) {
            actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.SHARED_CONFIGS,
                () -> UIName.set(new SharedConfigItemTableLayout(cd, true), "Desktop.47"))));
        }

        if (UserPassportProperty.isAllowed(cd, FeaturePermission.THINKSCRIPT_IDE)) {
            actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.THINK_SCRIPT_IDE,
                () -> UIName.set(new ThinkScriptIDELayout(cd, true), "Desktop.59"))));
        }

        StartupUtils.invokeLaterAndWait(actions);
        CompoundTab tab = UIName.set(new CompoundTab(new ContextDescriptor(cd),
            "TOOLS_GROUP", DesktopMainConstants.TOOLS.getLocalized(), tabs.toArray(new ConfigurableTab[tabs.size()])), "Desktop.12");
        addTab(tab);
    }

    /**
     * Education group. Each builder logs the milliseconds since this method started, so a later
     * entry includes the time of earlier ones. The group is added only when at least one sub-tab
     * was permitted.
     */
    private void addEducationLayout(@NotNull ContextDescriptor cd, @Nullable StartUpFrame startUpFrame) {
        long startTime = System.currentTimeMillis();
        List<ConfigurableTab> tabs = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        if (UserPassportProperty.isAllowed(cd, FeaturePermission.INVESTOOLS)) {
            actions.add(() -> {
                tabs.add(createSubtab(startUpFrame,
                    LayoutType.INVESTOOLS, () -> new InvestoolsTab(cd, true)));
                log.info("Time Taken to " + LayoutType.INVESTOOLS.getLayoutName() + " = " + (System.currentTimeMillis() - startTime) + " ms");
            });
        }
        if (UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_LEARNING_CENTER)) {
            actions.add(() -> {
                tabs.add(createSubtab(startUpFrame,
                    LayoutType.LEARNING_CENTER, () -> new LearningCenterLayout(cd)));

                log.info("Time Taken to " + LayoutType.LEARNING_CENTER.getLayoutName() + " = " + (System.currentTimeMillis() - startTime) + " ms");
                // register special browsers for lc
                Browser.registerSpecialBrowser(new DetachedFrameBrowser(cd));

                // open learning center urls in the learning center tab
                Browser.registerSpecialBrowser(url -> {
                    // Claims the URL only when a learning center is registered in the context and
                    // recognises it: it navigates there, raises the tab and returns true.
                    // Otherwise it returns false and leaves the URL unhandled here.
                    LearningCenterLayout learningCenter = LearningCenterLayout.THE_CENTER.getValue(cd);
                    if (learningCenter != null && learningCenter.isLearningCenter(url)) {
                        learningCenter.navigate(url);
                        Util.toFront(learningCenter);
                        return true;
                    }
                    return false;
                });
            });
        }

        StartupUtils.invokeLaterAndWait(actions);

        if (!tabs.isEmpty()) {
            addTab(new CompoundTab(
                new ContextDescriptor(cd), "EDUCATION_GROUP", DesktopMainConstants.EDUCATION.getLocalized(), tabs.toArray(new ConfigurableTab[tabs.size()])));
        }

        log.info("Time Taken to Desktop.addEducationLayout :  = " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * Help group, with contact, system and disclosures sub-tabs.
     */
    private void addHelpLayout(@NotNull ContextDescriptor cd, @NotNull StartUpFrame startUpFrame) {
        List<ConfigurableTab> tabs = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.HELP,
            () -> UIName.set(new ContactUsLayout(cd, true), "Desktop.7"))));
        actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.SYSTEM,
            () -> UIName.set(new DebugPanel(cd, true), "Desktop.4"))));
        actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.DISCLOSURES,
            () -> UIName.set(new DisclosuresListPanel(cd, true), "Desktop.20"))));
        // The context tree tab appears only when the system property debug.cd is set to true.
        if (Boolean.getBoolean("debug.cd")) {
            actions.add(() -> tabs.add(createSubtab(startUpFrame, LayoutType.CD_TREE,
                () -> UIName.set(new ContextDescriptorTreePanel(cd, true), "Desktop.49"))));
        }

        StartupUtils.invokeLaterAndWait(actions);

        addTab(UIName.set(new CompoundTab(
            cd, "HELP_GROUP", DesktopMainConstants.HELP.getLocalized(), tabs), "Desktop.45"));
    }


    /**
     * Every top-level tab goes through here, so the tab pane and reportMapping stay in step. Title
     * and icon come from the tab itself.
     */
    private void addTab(ConfigurableTab tab) {
        mainTabControl.addTab(tab.getTabTitle(), tab.getTabIcon(), tab);
        reportMapping.put(tab, tab.getLayoutName());
    }

    private void removeTab(ConfigurableTab tab) {
        mainTabControl.remove(tab);
        reportMapping.remove(tab);
    }

    /**
     * Shows the layout's title on the startup frame, then times only the supplier call, logged
     * under the layout name.
     */
    private static <T> T createSubtab(@Nullable StartUpFrame startUpFrame, LayoutType type, Supplier<T> supplier) {
        setStage(startUpFrame, type.getTitle());
        NamedIntervalLogger logger = new NamedIntervalLogger(type.getLayoutName(), NamedIntervalLogger.Stage.CONSTRUCTION);
        logger.start();
        T result = supplier.get();
        logger.stop();
        return result;
    }

    /**
     * The parameter type is the indicator interface. Callers pass a StartUpFrame, so that class
     * has to implement it.
     */
    private static void setStage(@Nullable StartUpFrameIndicator startUpFrameIndicator, String stage) {
        if (startUpFrameIndicator != null)
            startUpFrameIndicator.nextStage(stage);
    }

    /**
     * Warms up process-wide Swing state once per constructed desktop: shared menu actions, tool
     * tips, popup menus, font hint listeners and the image view loading icon.
     */
    private static void fixSwingBugs() {
        // force AWT actions activator to initialize properly (creates and registers "sharedActionMap")
        if (UIManager.get("Menu.sharedActionMap") == null) {
            // The menu is created only to register the shared action map, and is then dropped.
            UIName.set(new JMenu(DesktopMainConstants.CREATE_DEFAULT_ACTIONS.getLocalized()), "Desktop.34");
            UIManager.put("Menu.sharedActionMap", UIManager.get("MenuUI.sharedActionMap"));
        }

        // pre-create a tool tip
        UIName.set(new JToolTip(), "Desktop.40");

        // initialize tool tip manager with a fake enter/exit pair
        ToolTipManager ttm = ToolTipManager.sharedInstance();
        JPanel panel = UIName.set(new JPanel(), "Desktop.32");
        // Sends a synthetic enter and exit pair on a throwaway panel, with zero coordinates and no
        // modifiers.
        ttm.mouseEntered(new MouseEvent(panel, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 0, 0, 0, false));
        ttm.mouseExited(new MouseEvent(panel, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));

        // make sure first visible menu works ok
        JPopupMenu popup = UIName.set(new JPopupMenu(DesktopMainConstants.RESET_CACHE_TO_FAKE_COMPONENT.getLocalized()), "Desktop.55");
        // Hide, show, hide, so the popup ends up hidden after going through a visible state once.
        popup.setVisible(false);
        popup.setVisible(true);
        popup.setVisible(false);

        // remove desktop font hints listeners
        String fontsProperty = "awt.font.desktophints";
        Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
        // Removes every listener for the desktop font hints property from the default toolkit, not
        // only listeners this code added.
        for (PropertyChangeListener listener : defaultToolkit.getPropertyChangeListeners(fontsProperty))
            defaultToolkit.removePropertyChangeListener(fontsProperty, listener);

        // preload the image view loading icon
        new ImageView(null).getLoadingImageIcon();
    }

    //================================= property change support =================================

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // The headline visibility follows DESKTOP_HEADLINE. Keys other than the headline and
        // on-demand keys are ignored here.
        if (key == DesktopUtils.DESKTOP_HEADLINE) {
            boolean headline_visible = DesktopUtils.DESKTOP_HEADLINE.getValue(cd);
            activeAccountHeadline.setVisible(headline_visible);
        } else if (key == OnDemandModeProperty.KEY) {
            // The on-demand info dialog is built at once but shown later through
            // Threads.invokeLater. That happens only when on-demand mode is on and the user
            // property asks for the dialog.
            if (OnDemandModeProperty.KEY.isOnDemand(cd) &&
                UserProperties.get(cd, UserProperty.SHOW_ONDEMAND_INFO_DIALOG)) {
                JDialog dialog = (JDialog) UIName.set(new OnDemandInfoDialog(cd, DesktopUtils.DESKTOP_FRAME.getValue(cd)), "Desktop.44");
                Threads.invokeLater(() -> Dialogs.showDialog(dialog));
            }
        }
    }

    /**
     * Returns the context bound in the constructor, not the parent context passed in.
     */
    public ContextDescriptor getCd() {
        return cd;
    }

    /**
     * Migrates the old single trade page, and an empty TRADE node is removed. Otherwise
     * ACTIVE_TRADER, FOREX_TRADER and FUTURES_TRADER are filled from the matching QSHEET children,
     * but only while still empty, so settings already present win. A non-empty TRADE node stays in
     * place.
     */
    private static void splitTradePageConfiguration(Preferences prefs) {
        Preferences trade = prefs.node("TRADE");
        if (trade.isEmpty()) {
            trade.removeNode();
        } else {
            Preferences qsheetNodeOld = trade.node("QSHEET");
            Preferences activeTraderNode = prefs.node("ACTIVE_TRADER");
            if (activeTraderNode.isEmpty()) {
                Preferences.Util.copyNodeContent(qsheetNodeOld.node("ACTIVE_TRADER"), activeTraderNode);
            }
            Preferences forexTraderNode = prefs.node("FOREX_TRADER");
            if (forexTraderNode.isEmpty()) {
                Preferences.Util.copyNodeContent(qsheetNodeOld.node("TRADE_GRID_FOREX"), forexTraderNode);
            }

            Preferences futuresTraderNode = prefs.node("FUTURES_TRADER");
            if (futuresTraderNode.isEmpty()) {
                Preferences.Util.copyNodeContent(qsheetNodeOld.node("TRADE_GRID_FUTURES"), futuresTraderNode);
            }

            // TRADE_MODE becomes TRADE_GROUP's SELECTED_INDEX: ACTIVE gives 3, FUTURES 2, FOREX 1,
            // any other non-empty value 0, and an empty mode writes nothing. Example: TRADE_MODE
            // FUTURES stores the string 2, which selects the futures sub-tab.
            String mode = qsheetNodeOld.get("TRADE_MODE", "");
            if (!mode.isEmpty()) {
                int index = 0;
                if ("ACTIVE".equals(mode)) {
                    index = 3;
                } else if ("FUTURES".equals(mode)) {
                    index = 2;
                } else if ("FOREX".equals(mode)) {
                    index = 1;
                }
                prefs.node("TRADE_GROUP").put("SELECTED_INDEX", Integer.toString(index));
            }
        }
    }
}
