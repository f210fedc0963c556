/*
 * Sets up the desktop client's context descriptors on top of ClientBaseInitializer. Each
 * overridden step first calls the superclass, then binds desktop keys, stores default values and
 * constructs centrals, managers and listeners against the descriptor it was given. Root setup adds
 * layout tabs, UI locking and suspension. Common binding adds error handling, sound, time and
 * quote columns. The pivot anchor gets frames, gadget models, dialogs, actions and a one-shot
 * session-info listener, and shared models and centrals are then added per anchor. A static error
 * dialog serves all instances, and a static hook runs environment checks once the main frame is
 * visible.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ccalendar.CustomCalendarUtils;
import com.fenvetro.tos.clientbase.util.ClientErrorHandler;
import com.fenvetro.tos.data.MultiAccountFees;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.locking.AutoLock;
import com.fenvetro.tos.ui.locking.Lockable;
import com.fenvetro.tos.ui.locking.UILocker;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.SessionAttributesHolder;
import com.fenvetro.tos.ui.selfmonitoring.MemoryWatchDog;
import com.fenvetro.tos.ui.sharedconfiguration.BackgroundOrderSharingManagerImpl;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigurationReciever;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.accntstmt.FeesBreakdownPanel;
import com.fenvetro.tos.ui.user.accntstmt.MultiAccountFeesBreakdownProvider;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderActionItemWithOrderGroupTemplate;
import com.fenvetro.tos.ui.user.acttrader.BracketTemplateHolder;
import com.fenvetro.tos.ui.user.acttrader.OrderSetupPanel;
import com.fenvetro.tos.ui.user.alert.AlertLayout;
import com.fenvetro.tos.ui.user.alert.LastSoundTagKey;
import com.fenvetro.tos.ui.user.bookmap.config.BookMapInitializer;
import com.fenvetro.tos.ui.user.browser.JXBrowserQaSwitcher;
import com.fenvetro.tos.ui.user.centrals.AWTSoundCentral;
import com.fenvetro.tos.ui.user.centrals.ExecutionScannerCentral;
import com.fenvetro.tos.ui.user.centrals.TradingIconsCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAlertCentral;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.RealCalendarActivityHub;
import com.fenvetro.tos.ui.user.centrals.ccalendar.CustomCalendarCentral;
import com.fenvetro.tos.ui.user.centrals.chat.ChatCentral;
import com.fenvetro.tos.ui.user.centrals.chat.ChatNotificationCentral;
import com.fenvetro.tos.ui.user.centrals.chat.ChatSupportHoursCentral;
import com.fenvetro.tos.ui.user.centrals.chat.RemoteAssistCentral;
import com.fenvetro.tos.ui.user.centrals.chat.ScreenShowCentral;
import com.fenvetro.tos.ui.user.centrals.chat.VoiceChatCentral;
import com.fenvetro.tos.ui.user.centrals.config.CitiTradeRestrictionsCentral;
import com.fenvetro.tos.ui.user.centrals.error.ErrorReportCentral;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenTabCentral;
import com.fenvetro.tos.ui.user.centrals.homescreentab.TickerTapeCentral;
import com.fenvetro.tos.ui.user.centrals.news.MTCentral;
import com.fenvetro.tos.ui.user.centrals.newsfeed.NewsFeedCentral;
import com.fenvetro.tos.ui.user.centrals.newsfeed.NewsFeedConfigurationsCentral;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresCentral;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsCentral;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarCentral;
import com.fenvetro.tos.ui.user.chat.ClientChatActivator;
import com.fenvetro.tos.ui.user.chat.ClientSupportActivator;
import com.fenvetro.tos.ui.user.chat.actions.ChatActionItem;
import com.fenvetro.tos.ui.user.chat.seminar.SeminarPlayer;
import com.fenvetro.tos.ui.user.columns.DecoratedFullQuoteColumnAcceptor;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.GuiPreferencesLoadListener;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteConfiguration;
import com.fenvetro.tos.ui.user.frame.topbar.HomeScreenButton;
import com.fenvetro.tos.ui.user.frame.topbar.SetupButton;
import com.fenvetro.tos.ui.user.gadgets.GadgetTypePermissionResolver;
import com.fenvetro.tos.ui.user.gadgets.GadgetTypePermissionResolverImpl;
import com.fenvetro.tos.ui.user.gadgets.MarketDepthSubscription;
import com.fenvetro.tos.ui.user.gadgets.ScratchPadGadget;
import com.fenvetro.tos.ui.user.gadgets.audio.AudioModel;
import com.fenvetro.tos.ui.user.gadgets.games.lines.LinesModel;
import com.fenvetro.tos.ui.user.gadgets.games.minesweeper.MineSweeperModel;
import com.fenvetro.tos.ui.user.gadgets.games.tetris.TetrisModel;
import com.fenvetro.tos.ui.user.gadgets.tradertv.DetachedVideoPlayerFrame;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TastyTradeConfirmationHolder;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TraderTVPanel;
import com.fenvetro.tos.ui.user.gadgets.tradertv.VideoPlayerWithControlsPanel;
import com.fenvetro.tos.ui.user.homescreentab.news.MarketEventNewsFeedManager;
import com.fenvetro.tos.ui.user.homescreentab.news.PreviewConfigurationsCache;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.tos.ui.user.login.javavalidation.EnvironmentChecker;
import com.fenvetro.tos.ui.user.login.javavalidation.PreferredJreUpdater;
import com.fenvetro.tos.ui.user.oeditor.OrderConfirmationDialog;
import com.fenvetro.tos.ui.user.oeditor.QuantityDistributor;
import com.fenvetro.tos.ui.user.pad.PadHelper;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.prefs.SessionAttributesDisplayPanel;
import com.fenvetro.tos.ui.user.pstate.VolatilityUtil;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupingBalanceEntityColumn;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupingPositionHeaderEntityColumn;
import com.fenvetro.tos.ui.user.pstate.grouping.InstrumentAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.InstrumentTypeAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.MoveSymbolActionItem;
import com.fenvetro.tos.ui.user.pstate.grouping.MoveSymbolActionRegistrar;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionGroupManager;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns.IndividualSubgroupColumnOverrideManager;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns.MergedAlikeColumnOverrideManager;
import com.fenvetro.tos.ui.user.qsheet.OrderTemplateEntity;
import com.fenvetro.tos.ui.user.shortcuts.GlobalShortcuts;
import com.fenvetro.tos.ui.user.techchart.DisabledMessageTypesModel;
import com.fenvetro.tos.ui.user.tface.GadgetsFactoryImpl;
import com.fenvetro.tos.ui.user.tface.mcenter.MessageCenterFrameNotifier;
import com.fenvetro.tos.ui.user.tface.mcenter.MessageCenterPopupPanel;
import com.fenvetro.tos.ui.user.tface.mcenter.MessageCenterViewTracker;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.PerformanceMonitor;
import com.fenvetro.tos.ui.user.util.SoundHelper;
import com.fenvetro.tos.ui.user.util.StopStreamsProperty;
import com.fenvetro.tos.ui.user.util.SystemErrorDialog;
import com.fenvetro.tos.ui.user.util.UIErrorHandler;
import com.fenvetro.tos.ui.user.util.screenshot.ScreenshotBuilder;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntryTools;
import com.fenvetro.tos.ui.user.util.slookup.SymbolLookupDialog;
import com.fenvetro.tos.ui.user.util.sselector.MRUSymbolProvider;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.util.Suspension;
import com.fenvetro.tos.widgets.ModifierKeysAdapter;
import com.torbevel.tos.ui.user.techchart.TosDrawingsMigrator;

import java.awt.Component;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class DesktopMainInitializer extends ClientBaseInitializer {

    /**
     * One dialog instance held statically, so every initializer and every anchor shares it;
     * initPivotContextImpl hooks it up to each anchor separately.
     */
    @NotNull
    public static final SystemErrorDialog SYSTEM_ERROR_LISTENER;

    static {
        SYSTEM_ERROR_LISTENER = new SystemErrorDialog();
    }

    /**
     * Runs the base live-context setup first, so the order-sharing manager is attached to a live
     * descriptor the superclass has already prepared.
     */
    @Override
    public void initLiveContext(ContextDescriptor liveCD, boolean userGui, Set<String> volatilityLoggingSymbols,
                                @NotNull Supplier<Lockable> lockableSupplier)
    {
        super.initLiveContext(liveCD, userGui, volatilityLoggingSymbols, lockableSupplier);
        // Created only for its constructor's effect on liveCD; no reference is kept here.
        new BackgroundOrderSharingManagerImpl(liveCD);
    }

    /**
     * Root-level setup: after the base root work, binds keys shared by the whole application,
     * registers one tab key and one action per layout type, and wires UI locking and suspension.
     */
    @Override
    protected void initRootContext(ContextDescriptor rootCD, UserLanguage language, boolean isAdmin) {
        super.initRootContext(rootCD, language, isAdmin);
        // Template entities and the gadgets factory are initialized against the root, so anything
        // built from them later can find them there.
        OrderTemplateEntity.init(rootCD);
        GadgetsFactoryImpl.init(rootCD);
        rootCD.bind(ScreenshotBuilder.SCREENSHOT_PROCESS_KEY);
        rootCD.bind(SharedConfigBuilder.SHARING_IN_PROGRESS_KEY);
        rootCD.bind(SharedConfigBuilder.HIDE_USER_INDICATORS_KEY);
        rootCD.bind(DesktopUtils.DESKTOP_FRAME);
        rootCD.bind(VideoPlayerWithControlsPanel.VIDEO_VOLUME_KEY);
        // Each layout type's own key, under which ConfigurableTab publishes that type's tab, and
        // its action, which brings that tab to front.
        for (LayoutType type : LayoutType.values()) {
            rootCD.bind(type.getKey());
            ActionRegistry.registerAction(rootCD, type.getActionKey(), type.getActionItem());
        }
        // UILocker must be initialized before AutoLock is created and before lookup below, which
        // reads the locker back from rootCD.
        UILocker.init(rootCD);
        new AutoLock(rootCD);
        // UI_LOCKED has to be bound before the anonymous Lockable can write it; locking sets it to
        // true and unlocking to false, so the key mirrors the locker's state.
        rootCD.bind(Lockable.UI_LOCKED);
        UILocker.lookup(rootCD).registerLockable(new Lockable() {
            public void lock() {
                Lockable.UI_LOCKED.setValue(rootCD, true);
            }
            public void unlock() {
                Lockable.UI_LOCKED.setValue(rootCD, false);
            }
        });

        // SUSPENDED is bound first so the locker listener added next has a key to write.
        rootCD.bind(Suspension.SUSPENDED);
        Suspension.addLockerListener(rootCD);
    }

    /**
     * Wraps the fees in a breakdown provider and returns the panel built on it;
     * registerSharedModels hands this method over as a factory.
     */
    private static JPanel createMultiAccountFeesBreakdownPanel(MultiAccountFees fees) {
        MultiAccountFeesBreakdownProvider feesBreakdownProvider = new MultiAccountFeesBreakdownProvider(fees);
        return new FeesBreakdownPanel(feesBreakdownProvider);
    }

    /**
     * Binds services common to all modules. The preferences-load listener is set up before
     * super.commonBinding runs, and everything else after it.
     */
    @Override
    public void commonBinding(@NotNull ContextDescriptor rootCD, UserLanguage language, boolean administrative) {
        // Resolves the root descriptor through SystemContext.ROOT rather than trusting the passed
        // descriptor, and initializes the preferences-load listener on that result.
        final ContextDescriptor surelyTheRootCd = SystemContext.ROOT.get(rootCD);
        GuiPreferencesLoadListener.init(surelyTheRootCd);
        super.commonBinding(rootCD, language, administrative);
        new PreviewConfigurationsCache(rootCD);
        // Replaces the process-wide client error handler with the UI one, so errors reported after
        // this point go through UIErrorHandler.
        ClientErrorHandler.setInstance(new UIErrorHandler());
        new AWTSoundCentral(rootCD, SoundHelper.createStoppablePlayerProvider());
        new TimeZoneManager(rootCD);
        new NicknameManager(rootCD);
        new ServerTimeManager(rootCD);
        ModifierKeysAdapter.bind(rootCD);
        OrderConfirmationDialog.init(rootCD);
        // Both acceptors are method references, so every decorated full-quote column is added to
        // the position-header grouping column and to the balance grouping column.
        FullQuoteColumn.init(rootCD, new DecoratedFullQuoteColumnAcceptor[] {
            GroupingPositionHeaderEntityColumn::addDecoratedFullQuoteColumn,
            GroupingBalanceEntityColumn::addDecoratedFullQuoteColumn
        });

        new BracketTemplateHolder(rootCD);
        // Binds the confirmation holder through its static getInstance(), so a single holder is
        // shared by every root this runs on.
        ConfigurationPoint.bind(rootCD, TastyTradeConfirmationHolder.getInstance());
        rootCD.bind(SharedConfigurationReciever.IS_SHARED_CONFIGURATION);
        rootCD.bind(TosDrawingsMigrator.MIGRATION_IN_PROGRESS);
        rootCD.bind(TosDrawingsMigrator.NODE_MIGRATION_COMPLETED);

        // The central receives the user language only when the running module is USERGUI; for any
        // other module, such as the admin GUI, it receives null.
        new ChatSupportHoursCentral(rootCD,
            CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI)
                ? language
                : null
        );
    }

    /**
     * Pivot (anchor) setup: after the base work, binds per-anchor UI keys, builds gadget models
     * and the message-center popup, registers actions, starts monitoring and reporting, and
     * installs the session-info listener.
     */
    @Override
    protected void initPivotContextImpl(@NotNull ContextDescriptor anchorCD, @NotNull StartUpFrame startUpFrame,
                                        @NotNull Consumer<String> errorConsumer)
    {
        super.initPivotContextImpl(anchorCD, startUpFrame, errorConsumer);
        PerformanceMonitor.setContextDescriptor(anchorCD);
        anchorCD.bind(LayoutConfigurationManager.CURRENT_LAYOUT_NAME);

        // The warning-dialog key is bound on the root found from the anchor, but its value is set
        // through anchorCD itself and starts as true.
        SystemContext.ROOT.get(anchorCD).bind(OrderConfirmationDialog.SHOW_WARNING_DIALOG_KEY);
        OrderConfirmationDialog.SHOW_WARNING_DIALOG_KEY.setValue(anchorCD, true);

        DetachedFrame.initAnchor(anchorCD);
        anchorCD.bind(HomeScreenButton.KEY);
        anchorCD.bind(SetupButton.KEY);
        anchorCD.bind(OrderEntryTools.SLIDER_PINNED);
        anchorCD.bind(DesktopUtils.STARTUP_LAYOUT);
        TosPlaceholderStatusKeyUtil.bind(anchorCD, false);

        // Passes null for the anchor's symbol-selector wait-action text.
        SymbolSelector.overrideWaitActionText(anchorCD, null);

        // Gives the shared owner frame of Dialogs the same icon images as this anchor's detached
        // frames.
        Dialogs.getSharedOwnerFrame().setIconImages(DetachedFrame.getTitleImages(anchorCD));

        // Gadget models are created before the message center and actions, so they already sit
        // under their keys when those parts start.
        initializeGadgetModels(anchorCD);

        initializeMessageCenterPopup(anchorCD);
        MessageCenterFrameNotifier.init(anchorCD);

        anchorCD.bind(QuantityDistributor.KEY);
        // A fresh QuantityDistributor per anchor, stored right after its key is bound.
        QuantityDistributor.KEY.setValue(anchorCD, new QuantityDistributor());

        OrderSetupPanel.autoSendInit(anchorCD);
        OrderSetupPanel.tifInit(anchorCD);

        // Attaches the shared static error dialog to this anchor; with several anchors, each one
        // is attached to the same dialog.
        SYSTEM_ERROR_LISTENER.initializeErrorListener(anchorCD);
        SeminarPlayer.init(anchorCD);
        // Both callbacks look up the anchor's DetachedFrame each time an alert arrives, not once
        // here, so info and warning dialogs open over whatever frame is current at that moment.
        new AccountAlertCentral(anchorCD,
            info -> com.fenvetro.tos.gui.widgets.Dialogs.showInfo(DetachedFrame.lookup(anchorCD), info),
            warning -> com.fenvetro.tos.gui.widgets.Dialogs.showWarning(DetachedFrame.lookup(anchorCD), warning));

        anchorCD.bind(BookMapInitializer.MODEL_KEY);

        new ClientSupportActivator(anchorCD);
        new ClientChatActivator(anchorCD);

        ActiveTraderActionItemWithOrderGroupTemplate.init(anchorCD);
        // Environment reporting and the memory watchdog start only after the models, dialogs and
        // chat activators above are in place.
        StartupUtils.gatherAndReportEnvironmentInfo(anchorCD);
        MemoryWatchDog.start(anchorCD);
        DesktopActions.registerActions(anchorCD);
        DesktopActions.registerUserGUIActions(anchorCD);

        // SESSION_INFO must be bound before the listener below is added, because
        // addAndFireListener can invoke it at registration.
        anchorCD.bind(SessionAttributesDisplayPanel.SESSION_INFO);
        // Copies the session attributes into the display key once, then stops listening.
        PropertyListener oauthTokenListener = new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                if (key == SessionAttributesHolder.SESSION_ATTRIBUTES) {
                    final Map<String, String> sessionAttributes = SessionAttributesHolder.SESSION_ATTRIBUTES.getValue(anchorCD);
                    SessionAttributesDisplayPanel.SESSION_INFO.setValue(anchorCD, sessionAttributes);
                    anchorCD.removeListener(SessionAttributesHolder.SESSION_ATTRIBUTES, this);
                }
            }
        };
        // Registering with addAndFire lets a value already present be copied right away; otherwise
        // the copy waits for the first change of SESSION_ATTRIBUTES.
        anchorCD.addAndFireListener(SessionAttributesHolder.SESSION_ATTRIBUTES, oauthTokenListener);
    }

    /**
     * Binds five gadget keys on the anchor and stores a new object under each: three game models
     * built on the anchor, a formatted pad document, and the permission resolver.
     */
    public void initializeGadgetModels(ContextDescriptor anchorCD) {
        anchorCD.bind(MineSweeperModel.KEY);
        MineSweeperModel.KEY.setValue(anchorCD, new MineSweeperModel(anchorCD));
        anchorCD.bind(TetrisModel.KEY);
        TetrisModel.KEY.setValue(anchorCD, new TetrisModel(anchorCD));
        anchorCD.bind(LinesModel.KEY);
        LinesModel.KEY.setValue(anchorCD, new LinesModel(anchorCD));
        anchorCD.bind(ScratchPadGadget.KEY);
        ScratchPadGadget.KEY.setValue(anchorCD, PadHelper.createInnerFormatDocument());
        anchorCD.bind(GadgetTypePermissionResolver.KEY);
        GadgetTypePermissionResolver.KEY.setValue(anchorCD, new GadgetTypePermissionResolverImpl());
    }

    /**
     * Builds the message-center view tracker and popup panel for the anchor; neither object is
     * kept, so they rely on their constructors to attach themselves.
     */
    private static void initializeMessageCenterPopup(ContextDescriptor anchorCD) {
        new MessageCenterViewTracker(anchorCD);
        new MessageCenterPopupPanel(anchorCD);
    }

    /**
     * Binds and fills per-anchor shared models after the superclass ones: symbol and lookup
     * helpers, audio, custom quote columns, symbol groups, allocation flags, instrument acceptors
     * and the external fees panel factory.
     */
    @Override
    public void registerSharedModels(ContextDescriptor anchorCD) {
        super.registerSharedModels(anchorCD);

        // The anchor stores itself as its shared-model context, so code that reads this key from
        // the anchor gets the anchor back.
        anchorCD.bind(DesktopUtils.SHARED_MODEL_CONTEXT);
        DesktopUtils.SHARED_MODEL_CONTEXT.setValue(anchorCD, anchorCD);

        anchorCD.bind(GlobalShortcuts.HIDE_PREVIEW);
        AlertLayout.initPriceType(anchorCD);
        DisabledMessageTypesModel model = new DisabledMessageTypesModel();
        anchorCD.bind(DisabledMessageTypesModel.KEY);
        DisabledMessageTypesModel.KEY.setValue(anchorCD, model);
        ThinkScriptEditorConfigurationProvider.bindKey(anchorCD);
        MRUSymbolProvider.init(anchorCD);
        SymbolLookupDialog.init(anchorCD);

        new MarketDepthSubscription(anchorCD);

        anchorCD.bind(AudioModel.KEY);
        anchorCD.bind(AudioModel.STREAMS_KEY);

        // The audio model is stored before STREAMS_KEY is refreshed and before the stop-streams
        // property is installed, so both steps run with the model already in place.
        AudioModel.KEY.setValue(anchorCD, new AudioModel(anchorCD));
        AudioModel.STREAMS_KEY.refresh(anchorCD);
        StopStreamsProperty.install(anchorCD);

        anchorCD.bind(CustomQuoteConfiguration.CUSTOM_FORMULA_KEY);
        anchorCD.bind(CustomQuoteConfiguration.COLUMNS_UPDATED);

        // Binds every key in SymbolProperty.GROUPS, one per element; an empty array would bind
        // none.
        for (int i = 0; i < SymbolProperty.GROUPS.length; i++) {
            anchorCD.bind(SymbolProperty.GROUPS[i]);
        }

        anchorCD.bind(OrderConfirmationDialog.ALLOCATION_MODE_KEY);
        anchorCD.bind(OrderConfirmationDialog.SAVE_ALLOCATION_MODE_KEY);
        // Saving the allocation mode starts as false; ALLOCATION_MODE_KEY is bound but left
        // without a value here.
        OrderConfirmationDialog.SAVE_ALLOCATION_MODE_KEY.setValue(anchorCD, false);

        anchorCD.bind(DetachedVideoPlayerFrame.DETACHED_VIDEO_FRAME_IS_OPEN_KEY);

        LastSoundTagKey.bind(anchorCD);

        // The registrar receives MoveSymbolActionItem::register as its callback for registering
        // move-symbol actions on this anchor.
        MoveSymbolActionRegistrar.init(anchorCD, MoveSymbolActionItem::register);
        // Three calls pair each InstrumentAcceptor constant with the matching
        // InstrumentTypeAcceptor: equities, futures and forex.
        InstrumentAcceptor.init(anchorCD, InstrumentAcceptor.EQUITIES, InstrumentTypeAcceptor.EQUITIES);
        InstrumentAcceptor.init(anchorCD, InstrumentAcceptor.FUTURE, InstrumentTypeAcceptor.FUTURE);
        InstrumentAcceptor.init(anchorCD, InstrumentAcceptor.FOREX, InstrumentTypeAcceptor.FOREX);
        // External modules get createMultiAccountFeesBreakdownPanel as their panel factory, so
        // they receive a FeesBreakdownPanel for given MultiAccountFees.
        ExternalModulesComponentsFactory.init(anchorCD, DesktopMainInitializer::createMultiAccountFeesBreakdownPanel);
    }

    /**
     * Creates chat, trading, grouping and news centrals after the base ones. The admin GUI and
     * every other module get different news and home-screen centrals.
     */
    @Override
    public void createCentrals(ContextDescriptor anchorCD, @NotNull Consumer<String> errorConsumer) {
        super.createCentrals(anchorCD, errorConsumer);

        new ChatCentral(anchorCD, () -> ChatActionItem.SHOW);
        // VoiceChatCentral::lookup is a method reference, so the voice central it finds can still
        // be created further down; the lookup runs only when ScreenShowCentral calls it.
        new ScreenShowCentral(anchorCD, VoiceChatCentral::lookup);
        // The seminar and chat-notification centrals receive suppliers that look up ChatCentral on
        // demand, and ChatCentral is created first in this method.
        new SeminarCentral(anchorCD, () -> ChatCentral.lookup(anchorCD));
        new RemoteAssistCentral(anchorCD);
        new TradingIconsCentral(anchorCD);
        new VoiceChatCentral(anchorCD);
        new PositionGroupManager(anchorCD);
        new IndividualSubgroupColumnOverrideManager(anchorCD);
        new MergedAlikeColumnOverrideManager(anchorCD);
        new ChatNotificationCentral(anchorCD, () -> ChatCentral.lookup(anchorCD));
        new MTCentral(anchorCD);
        new VolatilityUtil(anchorCD);
        new ErrorReportCentral(anchorCD);

        // Reads the central already stored under PositionsGroupsCentral.KEY, which is not
        // constructed in this method, and gives it a listener from the subgroup override manager
        // created a few lines above.
        PositionsGroupsCentral.KEY.getValue(anchorCD).
            setListener(IndividualSubgroupColumnOverrideManager.createPositionsGroupsCentralListener(anchorCD));

        new PhaseScoresCentral(anchorCD);

        // In the admin GUI, trade-restriction, news-configuration and execution-scanner centrals
        // are created. In any other module, the news feed, home-screen tab and ticker tape
        // centrals are created instead.
        if (CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI)) {
            new CitiTradeRestrictionsCentral(anchorCD);
            new NewsFeedConfigurationsCentral(anchorCD);
            new ExecutionScannerCentral(anchorCD);
        } else {
            // The news feed gets a supplier, so a MarketEventNewsFeedManager is built only when
            // the central asks for one.
            new NewsFeedCentral(anchorCD, () -> new MarketEventNewsFeedManager(anchorCD));
            new HomeScreenTabCentral(anchorCD, TraderTVPanel::isPermitted);
            new TickerTapeCentral(anchorCD);
        }

    }

    /**
     * Builds the custom calendar central with its icon provider; the activity hub is requested and
     * the result dropped, so the call is made only for what getHub does on access.
     */
    protected void createCalendarCentrals(ContextDescriptor anchorCD) {
        new CustomCalendarCentral(anchorCD, CustomCalendarUtils.createCustomCalendarIconProvider());
        RealCalendarActivityHub.HOLDER.getHub(anchorCD);
    }

    /**
     * Static and independent of any instance. Runs the environment check, the preferred JRE update
     * and the browser QA switch in that order, and each decides for itself whether it acts.
     */
    public static void executeActionsAfterMainFrameVisible(ContextDescriptor cd, Component component) {
        new EnvironmentChecker(cd, component).showDialogIfNeeded();
        new PreferredJreUpdater(cd).updateIfNeeded();
        new JXBrowserQaSwitcher(cd).switchIfNeeded();
    }
}
