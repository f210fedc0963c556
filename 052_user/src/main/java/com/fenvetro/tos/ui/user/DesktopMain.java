/*
 * Starts the desktop client and carries it from command-line arguments to a connected session.
 * main sets the locale, URL handlers and a memory check, then resolves shared-configuration and
 * autologin arguments, redirects standard output into logging, loads start options and shows a
 * start-up frame. login blocks until a Connection exists, first through an autologin token and
 * then through a repeating login dialog. It attaches analytics and cancel and approval listeners
 * to each attempt. Once connected, the remaining setup is queued on the AWT thread, where init
 * hands the root context to DesktopMainInitializer. The static timestamps shared by main, login
 * and init feed the reported login timings.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.autologin.AutologinManager;
import com.fenvetro.jnlp.autologin.AutologinRunHelper;
import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.settings.SystemPropertyFix;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.jnlp.sharedconfig.SharedConfigurationRunHelper;
import com.fenvetro.logging.Logging;
import com.fenvetro.ssl.UrlStreamHandlerFactoryInstaller;
import com.fenvetro.suit.LoginStyle;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.UserGUIAnalyticsService;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.analytics.reporters.PropertyKeyReporter;
import com.fenvetro.tos.analytics.stats.qd.QDClientStatsManager;
import com.fenvetro.tos.localization.ClientLocaleProvider;
import com.fenvetro.tos.localization.LocaleProviderSingleton;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.locking.UILocker;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.net.auth.DefaultLoginController;
import com.fenvetro.tos.ui.net.auth.LoginController;
import com.fenvetro.tos.ui.user.browser.PrepareJXBrowserTask;
import com.fenvetro.tos.ui.user.centrals.qd.ClientMuxConnectionKeeper;
import com.fenvetro.tos.ui.user.centrals.util.ClientInitialParametersHolder;
import com.fenvetro.tos.ui.user.gadgets.video.VideoPlayerFactory;
import com.fenvetro.tos.ui.user.login.DesktopLoginAnalyticsReporter;
import com.fenvetro.tos.ui.user.login.PreloadClassesFromJars;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.tos.ui.user.login.dialogs.AbstractLoginDialog;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LAFSwitcher;
import com.fenvetro.tos.ui.user.util.PerformanceMonitor;
import com.fenvetro.tos.ui.user.util.SystemErrorDialog;
import com.fenvetro.tos.ui.user.util.VmOptionsPatcher;
import com.fenvetro.tos.ui.util.ClientStartupLogger;
import com.fenvetro.tos.util.LogOutputStream;
import com.fenvetro.util.MonitoringEventQueue;
import com.fenvetro.util.SimplePerformanceMonitor;
import com.tdameritrade.tos.margin.TdamlHelper;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Java command-line entry point for desktop version of Thinkorswim application.
 */
@NonNls
public final class DesktopMain {

    private static final Logging log = Logging.getLogging(DesktopMain.class);
    private static final String USERGUI_INI_FILE_NAME = "usergui.ini";
    private static final String CONFIG_INI_FILE_NAME = "config.ini";
    /**
     * Read once when the class loads, so the property must be set on the JVM command line. It is
     * true only for -Ddebug.awt.queue=true.
     */
    private static final boolean DEBUG_AWT_QUEUE = Boolean.getBoolean("debug.awt.queue");
    /**
     * Epoch millis taken in main just before the start-up frame is created. Both login timings are
     * measured from this point.
     */
    private static long loginRenderStartTime;
    /**
     * Set in login just before the manual dialog loop. It stays 0 when autologin succeeds, and
     * init uses that 0 to skip subtracting user input time.
     */
    private static long renderCompleted;

    static {
        // The static initializer runs before main, so both ini files are loaded before later calls
        // such as IniFile.getSystemName read them.
        IniFile.loadIniFile(USERGUI_INI_FILE_NAME);
        ConfigIniFile.loadIniFile(CONFIG_INI_FILE_NAME);
        VideoPlayerFactory.startInitialization();
    }

    /**
     * Holds only static entry points and is never instantiated.
     */
    private DesktopMain() {
    }

    /**
     * Initializes main txOS components and adds them to passed ContextDescriptor.
     * The initialization is performed asynchronously and in the long run will display AppPanel with loaded GUI.
     *
     * @see DesktopMainInitializer
     */
    public static void init(@NotNull ContextDescriptor rootCD, @NotNull AbstractStartOptionsManager cfg,
        @NotNull StartUpFrame startUpFrame, boolean isAdmin) {
        // Runs before any component is created or added to rootCD.
        LoginDialogUtils.terminateIfDebuggerAttachedInProd(rootCD);
        DesktopMainInitializer desktopMainInitializer = new DesktopMainInitializer();
        // The UILocker is passed as a supplier, so it is looked up in rootCD only when the
        // initializer asks for it.
        desktopMainInitializer.init(rootCD, cfg, startUpFrame, isAdmin, () -> UILocker.lookup(rootCD), DetachedFrame.ACTIVE_FRAME_ERROR_CONSUMER);
        LoginController controller = LoginController.KEY.getValue(rootCD);
        // Waiting time is removed from the total. For example, render start 1000, renderCompleted
        // 3000, auth start 8000 and now 12000 give 5000 ms of user input and report 12000 - 1000 -
        // 5000 = 6000. The cast assumes a DefaultLoginController whenever renderCompleted is set.
        long timeTakenForUserInput = renderCompleted > 0 ? ((DefaultLoginController) controller).getAuthStartTime() - renderCompleted : 0;
        controller.notifyLoginActivityTime(
            "loginCompletedTime",
            rootCD,
            System.currentTimeMillis() - loginRenderStartTime - timeTakenForUserInput
        );
    }

    /**
     * Inits client analytics service with given connection IO.
     * @param connection client connection
     */
    public static void initAnalyticsService(Connection connection) {
        ContextDescriptor cd = connection.getContextDescriptor();
        UserGUIAnalyticsService analyticsService = new UserGUIAnalyticsService(cd);
        // Global parameters feed the analytics state through updateState. If the request fails,
        // only a warning is logged.
        ClientInitialParametersHolder.getInstance().load(connection.getInvoker(), analyticsService::updateState,
            t -> log.warn("Error retrieving global parameters from server. Analytics reporting will be disabled. " +
                "Exception from RMI request: ", t));

        // Runs whether or not the parameter request succeeds.
        initClientTypeReporters(cd);
    }

    private static void initClientTypeReporters(ContextDescriptor cd) {
        // A null OnDemandModeProperty value is reported as "normal", the same as false. reportNow
        // sends the current value at once.
        new PropertyKeyReporter<>(cd, OnDemandModeProperty.KEY, AnalyticEvent.LOGIN_STATUS, "tos:main",
            onDemandEnabled -> new String[]{"login status", "session mode",
                onDemandEnabled != null && onDemandEnabled ? "ondemand" : "normal"}).reportNow();
        // The account type comes from the server in cd: a demo server is reported as "paper
        // money", and any other as "live".
        new AnalyticsReporter(cd, AnalyticEvent.LOGIN_STATUS, "tos:main").report(
            "login status", "acct type", ConnectionStrategy.isDemoServer(cd) ? "paper money" : "live");
    }

    /**
     * Main method of desktop Thinkorswim program.
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {
        // pre-warm-up classes
        PreloadClassesFromJars.preLoadClassesFromJars();

        // The US locale is forced for the JVM and for Swing defaults before any UI component is
        // built.
        Locale.setDefault(Locale.US);
        JComponent.setDefaultLocale(Locale.US);
        LocaleProviderSingleton.initialize(new ClientLocaleProvider());
        SystemPropertyFix.updateSystemProperties();
        UrlStreamHandlerFactoryInstaller.install();

        // awtMonitoredEventQueue debugging
        if (DEBUG_AWT_QUEUE) {
            // The event queue is replaced only under the debug flag.
            MonitoringEventQueue.installQueue();
        }

        PrepareJXBrowserTask.start();

        // verifyMinMemory signals a problem by throwing. Its message is logged and shown, and the
        // process then ends with exit status 0.
        try {
            // the user settings may cause OOME => verify them
            StartOptionsModel.verifyMinMemory(UIModule.USERGUI, args);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            JOptionPane.showMessageDialog(null, ex.getMessage(), DesktopMainConstants.LOW_MEMORY, JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        CurrentModuleUtils.setCurrentModule(UIModule.USERGUI);
        log.info("TDAML active type " + TdamlHelper.getActiveLibraryType());
        log.info("TDAML active version " + TdamlHelper.getActiveLibraryVersion());

        SharedConfigurationRunHelper sharedConfigurationHelper = new SharedConfigurationRunHelper(args);
        log.debug("DesktopMain: isSharedConfigurationRun: " + sharedConfigurationHelper.isSharedConfigurationRun());
        log.debug("DesktopMain: isApplicationAlreadyStarted: " + sharedConfigurationHelper.isApplicationAlreadyStarted());
        log.debug("DesktopMain: isForceUseThisInstance: " + sharedConfigurationHelper.isForceUseThisInstance());

        // A secondary run returns without starting the UI. This branch logs args[1], so it expects
        // at least two arguments.
        if (sharedConfigurationHelper.checkSecondaryRun()) {
            log.debug("DesktopMain: Save link and exit: " + args[1]);
            return;
        }
        // args is replaced by the helper's result, so the autologin helper and the option parser
        // see the cleaned arguments.
        args = sharedConfigurationHelper.finalizeInitialization(true);

        AutologinRunHelper autologinRunHelper = new AutologinRunHelper(args);
        log.debug("DesktopMain: Is isAutologinRun: " + autologinRunHelper.isAutologinRun());
        args = autologinRunHelper.finalizeInitialization();

        // Output printed before this point went to the console. After it, output goes through
        // logging.
        redirectSystemOutputStreams();
        SystemErrorDialog.initializeGuiErrorHandler();

        SimplePerformanceMonitor.start();
        // Start dynamic monitoring of java heap usage
        PerformanceMonitor.startMonitor();

        // parse start-up parameters
        AbstractStartOptionsManager cfg = new UserStartOptionsManager();
        cfg.load(args);
        // Runs after load, so the VM options come from the parsed arguments.
        cfg.storeVmOptions();
        log.info(IniFile.getSystemName());

        cfg.applyLanguage();
        // The look and feel is applied asynchronously on the event thread, while this thread
        // continues.
        Threads.invokeLater(() -> StartupUtils.updateLAF(cfg));
        loginRenderStartTime = System.currentTimeMillis();
        DesktopStartUpFrame startUpFrame = DesktopStartUpFrame.create(cfg, 37);
        LoginDialogUtils.checkScreenResolution();

        // restart if external changes to the options file were detected
        if (cfg.isExternalChangesDetected()) {
            // Restarts with the cleaned args when the options file was changed outside the
            // application.
            Platform.getInstance().restartApplication(args);
        }

        QDClientStatsManager.runOnStartup();

        // Blocks the main thread until login succeeds.
        Connection connection = login(cfg, startUpFrame);

        // continue initialization after connection established, later in AWT thread
        Threads.invokeLater(() -> {
            AbstractLoginDialog loginDialog = startUpFrame.getLoginDialog();
            ContextDescriptor rootCD = connection.getContextDescriptor();
            LoginStyle loginStyle = loginDialog.getModel().toLoginStyle();
            // VM options are patched before the loading view is shown.
            VmOptionsPatcher.patchAndRestartIfNeededPromptly(rootCD, loginStyle, loginDialog);

            loginDialog.showLoadingView();
            new ClientMuxConnectionKeeper(rootCD, System.getProperty("force.clientmux.status"));
            init(rootCD, cfg, startUpFrame, false);
            // Installed last, so look-and-feel key shortcuts take effect only after initialization
            // has started.
            Toolkit.getDefaultToolkit().addAWTEventListener(new LAFSwitcher(cfg), AWTEvent.KEY_EVENT_MASK);
        });
    }

    private static Connection login(AbstractStartOptionsManager cfg, DesktopStartUpFrame startUpFrame) {
        // Stored valid credentials skip the dialog on the first manual attempt only.
        boolean showLoginDialog = !cfg.isValidCredentials();

        // wait for the StartupFrame to initialize
        StartupUtils.invokeAndWait(() -> startUpFrame.nextStage(DesktopMainConstantsLogging.LOGGING_IN));

        // Passed to every establishMainConnection call, both the autologin call and each manual
        // one, so each attempt gets analytics, cancel handling and the approval listener.
        Consumer<Connection> consumer = (Connection loginConnection) -> {
            initAnalyticsService(loginConnection);
            ContextDescriptor cd = loginConnection.getContextDescriptor();
            LoginController loginController = LoginController.KEY.getValue(cd);
            loginController.setAnalyticReporter(new DesktopLoginAnalyticsReporter(cd));
            startUpFrame.getLoginDialog().setOnCancelListener(e -> loginController.loginCanceled());
            // When the status changes to APPROVING, the frame moves to the approval stage and the
            // dialog waits for approval.
            cd.addListener(ConnectionStatus.KEY, key -> {
                ConnectionStatus status = ConnectionStatus.KEY.getValue(cd);
                if (status == ConnectionStatus.APPROVING) {
                    startUpFrame.nextStage(DesktopMainConstants.APPROVAL.getLocalized());
                    startUpFrame.getLoginDialog().waitForApproval();
                }
            });
        };
        Connection connection = null;
        // Marks the application as loaded before the autologin state is checked.
        AutologinManager.getInstance().setApplicationAlreadyLoaded();
        if (AutologinManager.getInstance().isAutologin()) {
            connection = LoginDialogUtils.establishMainConnection(cfg, DesktopMainInitializer.SYSTEM_ERROR_LISTENER,
                startUpFrame.getLoginDialog(),
                AutologinManager.getInstance().getAutologinToken(),
                consumer);
            // A successful autologin returns here, so renderCompleted stays 0 and the render-time
            // report below is skipped.
            if (connection != null)
                return connection;
            // A failed autologin falls back to the dialog, which is shown even if stored
            // credentials are valid.
            showLoginDialog = true;
        }
        renderCompleted = System.currentTimeMillis();
        // The first pass shows the dialog only when needed, and later passes always show it.
        do {
            if (showLoginDialog)
                startUpFrame.getLoginDialog().showLoginViewAndWait();
            ClientStartupLogger.startAppLogging();

            showLoginDialog = true; // every further attempt shows the dialog

            // A guest or invalid-credential state reports an authentication error. Because
            // continue jumps to the while test and connection is still null, the loop shows the
            // dialog again.
            if (cfg.isGuest() || !cfg.isValidCredentials()) {
                startUpFrame.getLoginDialog().onAuthenticationError();
                continue;
            }

            connection = LoginDialogUtils.establishMainConnection(cfg, DesktopMainInitializer.SYSTEM_ERROR_LISTENER, startUpFrame.getLoginDialog(), null, consumer);
        } while (connection == null);

        // Reports the time from start-up to dialog readiness. For example, start 1000 and
        // renderCompleted 3000 give 2000 ms.
        LoginController.KEY.getValue(connection.getContextDescriptor()).notifyLoginActivityTime(
            "loginScreenRenderTime",
            connection.getContextDescriptor(),
            renderCompleted - loginRenderStartTime
        );
        return connection;
    }

    private static void redirectSystemOutputStreams() {
        try {
            @NonNls String encoding = "UTF-8";
            // Autoflush is on, so each println reaches logging at once. Errors log at SEVERE and
            // normal output at FINE. Every Java platform must support UTF-8, so the catch below is
            // not reached in practice.
            System.setErr(new PrintStream(new LogOutputStream(Level.SEVERE, "system.err"), true, encoding));
            System.setOut(new PrintStream(new LogOutputStream(Level.FINE, "system.out"), true, encoding));
        } catch (UnsupportedEncodingException e) {
            // nothing to do
        }
    }

}
