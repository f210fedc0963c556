/*
 * Builds the client's context tree at startup and fills it with property bindings and data
 * centrals. init must run on the event dispatch thread. It creates live, historical and pivot
 * contexts, registers all four in SystemContext, and then sets up the root, live, historical and
 * pivot contexts in that order before adding its final listeners. Root setup also runs
 * commonBinding, and pivot setup creates an anchor context below the configurable layout root,
 * where the main frame, connection listeners and anchor centrals are attached. The protected steps
 * are the points where a subclass can change how the root, pivot or calendar parts are built.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.gui.Bug6477756Workaround;
import com.fenvetro.tos.invoker.beans.NotificationConfigDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.studies.limited.PermissionUtils;
import com.fenvetro.tos.ui.locking.Lockable;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.ServerInfoHolder;
import com.fenvetro.tos.ui.user.accntstmt.AccountStatementCentral;
import com.fenvetro.tos.ui.user.actaccnt.AccountViewType;
import com.fenvetro.tos.ui.user.alert.AlertSoundModel;
import com.fenvetro.tos.ui.user.centrals.AuthenticatedUserCentral;
import com.fenvetro.tos.ui.user.centrals.ConfigurationCentral;
import com.fenvetro.tos.ui.user.centrals.MessageCentral;
import com.fenvetro.tos.ui.user.centrals.PublicScriptCentral;
import com.fenvetro.tos.ui.user.centrals.StaticAccess;
import com.fenvetro.tos.ui.user.centrals.TimeSalesCentral;
import com.fenvetro.tos.ui.user.centrals.TrefisUserModificationsCentral;
import com.fenvetro.tos.ui.user.centrals.UrgentMessagesHandler;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationsCentral;
import com.fenvetro.tos.ui.user.centrals.UserNotesSubscriptionCentral;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.StubCalendarActivityHub;
import com.fenvetro.tos.ui.user.centrals.ccalendar.CustomCalendarCentral;
import com.fenvetro.tos.ui.user.centrals.ccalendar.StubCustomCalendarIconProvider;
import com.fenvetro.tos.ui.user.centrals.chart.ChartEntitiesCentral;
import com.fenvetro.tos.ui.user.centrals.coordinate.ServerCoordinateHolder;
import com.fenvetro.tos.ui.user.centrals.corpaction.CorpActionHistoricalCentral;
import com.fenvetro.tos.ui.user.centrals.customquotes.CustomQuotesCentral;
import com.fenvetro.tos.ui.user.centrals.disclosures.DisclosureCentral;
import com.fenvetro.tos.ui.user.centrals.drawings.DrawingsSyncCentral;
import com.fenvetro.tos.ui.user.centrals.epr.EprCentral;
import com.fenvetro.tos.ui.user.centrals.gics.GICSListCentral;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsCentral;
import com.fenvetro.tos.ui.user.centrals.instruments.AmSettledInstrumentRoots;
import com.fenvetro.tos.ui.user.centrals.instruments.FreeEtfSymbolsCentral;
import com.fenvetro.tos.ui.user.centrals.instruments.FreeEtfSymbolsMarginableCentral;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.margin.FuturesMarginCentral;
import com.fenvetro.tos.ui.user.centrals.margin.MarginOverridesCentral;
import com.fenvetro.tos.ui.user.centrals.margin.MarginPMSpecialRulesCentral;
import com.fenvetro.tos.ui.user.centrals.margin.MarginParametersCentral;
import com.fenvetro.tos.ui.user.centrals.margin.MarginRegTSpecialRulesCentral;
import com.fenvetro.tos.ui.user.centrals.margin.MarginableSymbolsCentral;
import com.fenvetro.tos.ui.user.centrals.news.ClosedCaptionsCentral;
import com.fenvetro.tos.ui.user.centrals.news.NewsBodyCentral;
import com.fenvetro.tos.ui.user.centrals.news.NewsHistoryCentral;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandAgent;
import com.fenvetro.tos.ui.user.centrals.orders.PublicOrdersCentral;
import com.fenvetro.tos.ui.user.centrals.personalizednews.PersonalizedNewsCentral;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsCentral;
import com.fenvetro.tos.ui.user.centrals.qd.ClientMuxConnectionKeeper;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralLiveImpl;
import com.fenvetro.tos.ui.user.centrals.quotes.RegionalQuoteCentral;
import com.fenvetro.tos.ui.user.centrals.reportsandratings.ReportsAndRatingsCentral;
import com.fenvetro.tos.ui.user.centrals.session.SessionCentral;
import com.fenvetro.tos.ui.user.centrals.spreads.SpreadsCentral;
import com.fenvetro.tos.ui.user.centrals.thinkstuff.ThinkStuffCentral;
import com.fenvetro.tos.ui.user.config.CachedLayoutConfigurationManager;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.NewUserUtil;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteConfiguration;
import com.fenvetro.tos.ui.user.fullquote.CorpActionsCentral;
import com.fenvetro.tos.ui.user.fullquote.LatestNewsCentral;
import com.fenvetro.tos.ui.user.gadgets.fxmap.ForexCurrencyMapCentral;
import com.fenvetro.tos.ui.user.oeditor.SavedOrderTypes;
import com.fenvetro.tos.ui.user.pcontext.ChartPriceTypeProperty;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserNotificationProperties;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.screenshow.ScreenShowCapturer;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutMapping;
import com.fenvetro.tos.ui.user.techchart.DefaultChartScriptDeserializer;
import com.fenvetro.tos.ui.user.techchart.PatternsSingleton;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.DebuggerImpl;
import com.fenvetro.tos.ui.user.util.FrameSwitcher;
import com.fenvetro.tos.ui.user.util.InvestoolsUrlDataLoader;
import com.fenvetro.tos.ui.user.util.SecurityErrorDialogImpl;
import com.fenvetro.tos.ui.util.ClientStartupLogger;
import com.fenvetro.tos.util.IOUtils;
import com.fenvetro.tos.util.TradingTime;

import java.io.File;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no instance fields; all state lives in the ContextDescriptors passed to its methods.
 */
public class ClientBaseInitializer {

    /**
     * Stage label for the startup frame, looked up once when the class loads, with an English
     * fallback.
     */
    private static final String INITIALIZING = LocalizerHook.getString_u("clientbase.DesktopMainConstants.Initializing", "Initializing");
    private static final Logging log = Logging.getLogging(ClientBaseInitializer.class);
    /**
     * Ini key naming the log file whose access is limited once pivot setup is done.
     */
    private static final String LOGFILE_PROPERTY = "log4j.appender.R.File";

    /**
     * The lockableSupplier reaches UrgentMessagesHandler in the live context, and the
     * errorConsumer reaches PositionsGroupsCentral through pivot setup.
     */
    public void init(@NotNull final ContextDescriptor rootCD,
                     @NotNull StartOptionsManager cfg, @NotNull final StartUpFrame startUpFrame,
                     boolean isAdmin, @NotNull Supplier<Lockable> lockableSupplier,
                     @NotNull Consumer<String> errorConsumer) {
        // Checks that init is running on the event dispatch thread.
        Utils.checkEventDispatchThread();
        ClientStartupLogger.startUILogging();
        // live and historical contexts are children of the root context, pivot context is a child of the live one:

        ContextDescriptor liveCD = new ContextDescriptor(rootCD, "live");
        ContextDescriptor historicalCD = new ContextDescriptor(rootCD, "historical");
        ContextDescriptor pivotCD = new ContextDescriptor(liveCD, "pivot");

        // ROOT is registered with rootCD as both arguments, so looking up ROOT from rootCD later,
        // as commonBinding does, gives rootCD itself.
        SystemContext.ROOT.init(rootCD, rootCD);
        SystemContext.LIVE.init(rootCD, liveCD);
        SystemContext.HISTORICAL.init(rootCD, historicalCD);
        SystemContext.PIVOT.init(rootCD, pivotCD);

        // On-demand mode gets a defined value of false before the listener added further down
        // fires on it.
        rootCD.bind(OnDemandModeProperty.KEY);
        OnDemandModeProperty.KEY.setValue(rootCD, false);

        startUpFrame.nextStage(INITIALIZING);

        AmSettledInstrumentRoots.init(rootCD);
        // The client language comes from the start options; through commonBinding it also reaches
        // MessageCentral.
        initRootContext(rootCD, cfg.getClientLanguage().getUserLanguage(), isAdmin);

        // userGui is always true on this path; the volatility logging symbols come from the start
        // options.
        initLiveContext(liveCD, true, cfg.getVolatilityLoggingSymbols(), lockableSupplier);

        startUpFrame.initHistoricalContext(historicalCD);
        // Uses both the root and the live context, so it runs only after both are set up.
        StartUpFrameBase.initAccountCdiProperty(rootCD, liveCD);
        // Sets up the full quote central now and again each time on-demand mode fires.
        rootCD.addAndFireListener(OnDemandModeProperty.KEY, k -> StartUpFrameBase.setUpFullQuoteCentral(rootCD));

        initPivotContext(pivotCD, startUpFrame, errorConsumer);
        // Restricts access to the log file
        String logfileName = IniFile.getProperty(LOGFILE_PROPERTY);
        // Skipped when the ini property is missing or empty.
        if (logfileName != null && !logfileName.isEmpty())
            IOUtils.limitAccess(new File(logfileName));

        // adjust notifications language if it was not configured yet
        rootCD.addAndFireListener(UserNotificationProperties.KEY, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                final UserNotificationConfig notificationConfig = UserNotificationProperties.KEY.getValue(rootCD);
                if (notificationConfig != null) {
                    // Only an unset language is replaced; a configured language is left alone.
                    if (notificationConfig.getLanguage() == null) {
                        final UserLanguage userLanguage = cfg.getClientLanguage().getUserLanguage();
                        log.debug("Notification language is empty, setting to " + userLanguage);
                        Request.send(rootCD, NotificationConfigDescriptor.UPDATE_LANGUAGE, new Object[]{
                                CurrentUserProperty.KEY.getUserKey(rootCD),
                                userLanguage});
                    }
                    // Removal happens for any non-null config, whether or not an update was sent,
                    // so the update goes out at most once.
                    rootCD.removeListener(key, this);
                }
            }
        });
        FrameSwitcher.install();
    }

    /**
     * StartUpFrameBase does the shared live setup first, then the news, urgent message, order and
     * corporate action centrals are attached to liveCD. Each central is created only for what its
     * constructor does; this class keeps none of the instances.
     */
    public void initLiveContext(ContextDescriptor liveCD, boolean userGui, Set<String> volatilityLoggingSymbols, @NotNull Supplier<Lockable> lockableSupplier) {
        StartUpFrameBase.initLiveContext(liveCD, userGui, volatilityLoggingSymbols);

        new NewsBodyCentral(liveCD);
        new UrgentMessagesHandler(liveCD, lockableSupplier);

        new LatestNewsCentral(liveCD);

        new NewsHistoryCentral(liveCD);
        new PersonalizedNewsCentral(liveCD);
        new CorpActionsCentral(liveCD);

        new PublicOrdersCentral(liveCD);

        new TrefisUserModificationsCentral(liveCD);
    }

    /**
     * Binds user identity, passport, privacy, display currency and configuration time on the root
     * before commonBinding, then adds the root-only centrals.
     */
    protected void initRootContext(final ContextDescriptor rootCD, UserLanguage language, boolean isAdmin) {
        rootCD.bind(CurrentUserProperty.KEY);
        // The current user key is created from the connection user of rootCD.
        CurrentUserProperty.KEY.setUserKey(rootCD, UserKey.createCurrent(ConnectionStrategy.getConnectionUser(rootCD)));
        CoercedStrikeCalculatorProvider.initialize(rootCD);
        rootCD.bind(UserPassportProperty.KEY);
        rootCD.bind(PrivacyModeProperty.KEY);
        rootCD.bind(DisplayCurrencyProperty.KEY);
        rootCD.bind(StartUpFrame.CONFIGURATION_TIME_KEY);
        // The configuration time starts at Long.MAX_VALUE rather than being left unset.
        StartUpFrame.CONFIGURATION_TIME_KEY.setValue(rootCD, Long.MAX_VALUE);
        commonBinding(rootCD, language, isAdmin);

        new MessageCenter(rootCD);
        new UserConfigurationsCentral(rootCD);
        new DebuggerImpl(rootCD);
        ShortcutMapping.init(rootCD);
    }

    /**
     * Root bindings used by initRootContext; the administrative flag reaches ConfigurationCentral
     * only. The order matters where one step feeds another: the chart entity and custom quote
     * caches are loaded before the centrals that take them are built.
     */
    public void commonBinding(@NotNull ContextDescriptor rootCD, UserLanguage language, boolean administrative) {
        Bug6477756Workaround.fix();
        new AuthenticatedUserCentral(rootCD);
        CustomQuoteConfiguration.initActualVersions(rootCD);
        new ConfigurationCentral(rootCD, administrative);
        new ServerCoordinateHolder(rootCD);

        new EprCentral(rootCD);

        AlertSoundModel.bind(rootCD);

        new MessageCentral(rootCD, language);
        new SessionCentral(rootCD);
        new QDCentralLiveImpl(rootCD);

        new PublicScriptCentral(rootCD);
        new ThinkStuffCentral(rootCD);

        new MarginParametersCentral(rootCD);
        new MarginableSymbolsCentral(rootCD);
        new FreeEtfSymbolsCentral(rootCD);
        new FreeEtfSymbolsMarginableCentral(rootCD);
        new MarginOverridesCentral(rootCD);
        new FuturesMarginCentral(rootCD);
        new MarginPMSpecialRulesCentral(rootCD);
        new MarginRegTSpecialRulesCentral(rootCD);

        new ForexCurrencyMapCentral(rootCD);
        PatternsSingleton.initContext(rootCD);
        // The mux connection keeper is looked up from rootCD, not constructed here.
        ClientMuxConnectionKeeper.lookup(rootCD).initConfigListener(rootCD);
        StartUpFrameBase.prepareCoerceStrikeCalculator(rootCD);

        // The four loading flags are bound before ChartEntitiesCentral is constructed further
        // down.
        rootCD.bind(ChartEntitiesCentral.SCRIPTS_LOADING_STARTED);
        rootCD.bind(ChartEntitiesCentral.SCRIPTS_LOADING_FINISHED);
        rootCD.bind(ChartEntitiesCentral.ENTITIES_LOADING_STARTED);
        rootCD.bind(ChartEntitiesCentral.ENTITIES_LOADING_FINISHED);

        rootCD.bind(AccountViewType.KEY);
        // The root's account view type defaults to APP_ROOT.
        AccountViewType.KEY.setValue(rootCD, AccountViewType.APP_ROOT);

        rootCD.bind(NewUserUtil.IS_NEW_USER_KEY);
        // Users start flagged as not new.
        NewUserUtil.IS_NEW_USER_KEY.setValue(rootCD, false);

        new DrawingsSyncCentral(rootCD);
        new ClosedCaptionsCentral(rootCD);

        // Resolves the root registered in SystemContext for rootCD; after init this is rootCD
        // itself.
        ContextDescriptor rootCd = SystemContext.ROOT.get(rootCD);

        Preferences chartEntitiesCache = CachedLayoutConfigurationManager.loadChartEntitiesCache(rootCd);
        Preferences customQuotesCache = CachedLayoutConfigurationManager.loadCustomQuotesCache(rootCd);

        new ChartEntitiesCentral(rootCD, chartEntitiesCache, new DefaultChartScriptDeserializer());
        new CustomQuotesCentral(rootCD, customQuotesCache);

        SavedOrderTypes.init(rootCD);

        new GICSListCentral(rootCD);
    }

    /**
     * The anchor context is a child of the context that ConfigurationPoint.bindRoot returns for
     * the pivot and a new configurable layout. All later pivot setup works on that anchor.
     */
    protected void initPivotContext(@NotNull ContextDescriptor pivotCD,
                                    @NotNull StartUpFrame startUpFrame, @NotNull Consumer<String> errorConsumer) {
        ContextDescriptor anchorCD = new ContextDescriptor(
                ConfigurationPoint.bindRoot(
                        pivotCD,
                        startUpFrame.createConfigurableLayout()
                ),
                "anchor"
        );
        initPivotContextImpl(anchorCD, startUpFrame, errorConsumer);
    }

    protected void initPivotContextImpl(@NotNull ContextDescriptor anchorCD,
                                        @NotNull StartUpFrame startUpFrame, @NotNull Consumer<String> errorConsumer) {
        // TradingTime takes its time from the on-demand agent position of this anchor.
        TradingTime.setTimeProvider(() -> OnDemandAgent.getPosition(anchorCD));
        startUpFrame.initMainFrame(anchorCD);
        // Each passport change clears the permissions and adds back every permission that
        // needsPermission returns.
        anchorCD.addListener(UserPassportProperty.KEY, key -> {
            PermissionUtils.clearPermissions();
            PermissionUtils.needsPermission().forEach(PermissionUtils::addPermission);
        });

        Connection connection = Connection.lookup(anchorCD);
        // Without a connection the rest is skipped: no error listeners, centrals, shared models or
        // passport listener are added, though the main frame and the permission listener above
        // stay in place.
        if (connection == null) {
            log.warn("Init Pivot Context: Connection is null");
            return;
        }

        // Created before the centrals but attached only at the end, once they exist.
        PropertyListener listener = startUpFrame.createUserPassportListener(anchorCD);
        // Two error listeners are added: the startup frame's own and a security error dialog.
        connection.addErrorListener(startUpFrame.createConnectionErrorListener(anchorCD));
        connection.addErrorListener(new SecurityErrorDialogImpl());

        log.info("working_dir is " + System.getProperty("working_dir"));
        createCentrals(anchorCD, errorConsumer);
        StaticAccess.init(anchorCD);
        registerSharedModels(anchorCD);
        new InvestoolsUrlDataLoader(anchorCD);
        // Marks this anchor as a standalone desktop.
        anchorCD.bind(DesktopStandaloneProperty.DESKTOP_STANDALONE);
        DesktopStandaloneProperty.DESKTOP_STANDALONE.setDesktopStandalone(anchorCD, true);

        // The same listener handles both passport and server info changes; each addAndFireListener
        // call also runs it at once, so it runs twice here.
        anchorCD.addAndFireListener(UserPassportProperty.KEY, listener);
        anchorCD.addAndFireListener(ServerInfoHolder.SERVER_INFO_KEY, listener);
    }

    /**
     * Binds the screen capture and chart price type properties on the anchor.
     */
    public void registerSharedModels(ContextDescriptor anchorCD) {
        anchorCD.bind(ScreenShowCapturer.CAPTURING_PROPERTY);
        anchorCD.bind(ChartPriceTypeProperty.KEY);
    }

    /**
     * Common anchor centrals come from StartUpFrameBase first, then the ones listed here; the
     * errorConsumer goes only to PositionsGroupsCentral.
     */
    public void createCentrals(ContextDescriptor anchorCD, @NotNull Consumer<String> errorConsumer) {
        StartUpFrameBase.createCentrals(anchorCD);

        new TimeSalesCentral(anchorCD);
        new RegionalQuoteCentral(anchorCD);
        new SpreadsCentral(anchorCD);
        new CorpActionHistoricalCentral(anchorCD);
        new AccountStatementCentral(anchorCD);
        new UserNotesSubscriptionCentral(anchorCD);
        new ReportsAndRatingsCentral(anchorCD);
        new HomeScreenWidgetsCentral(anchorCD);
        new DisclosureCentral(anchorCD);
        new PositionsGroupsCentral(anchorCD, errorConsumer);

        createCalendarCentrals(anchorCD);
    }

    /**
     * The hub that getHub returns is discarded; the call is made only for its effect on the
     * anchor.
     */
    protected void createCalendarCentrals(ContextDescriptor anchorCD) {
        new CustomCalendarCentral(anchorCD, new StubCustomCalendarIconProvider());
        StubCalendarActivityHub.HOLDER.getHub(anchorCD);
    }
}
