/*
 * Runs the desktop client's startup from the login dialog to a visible, configured main window.
 * create() shows the login dialog and makes closing it release the single-instance lock and exit.
 * initMainFrame() must run first: it builds the main frame, which the passport listener, the error
 * listener and the layout adapter all use. Once a defined passport arrives, the passport listener
 * checks the platform and a stale password, then chain() builds the root pane, loads the
 * workspace, shows the frame and starts autosave, the shutdown hook and the disclosures dialog.
 * The closing flag is shared by the window listener and the shutdown hook, and rootPane doubles as
 * the marker that startup has already run.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.jnlp.activeinstance.ActiveInstance;
import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.platform.PlatformBitness;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.UndefinedUserPassportHolder;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.messages.SessionReconnectMessage;
import com.fenvetro.tos.permissions.GeneralPermission;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.locking.UILocker;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ErrorListener;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.net.QdRmiConnector;
import com.fenvetro.tos.ui.net.ServerInfoHolder;
import com.fenvetro.tos.ui.net.connector.IpQdRmiConnector;
import com.fenvetro.tos.ui.net.qdrmi.QDRMIConnection;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigurationReciever;
import com.fenvetro.tos.ui.user.acttrader.BracketTemplateHolder;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAlertCentral;
import com.fenvetro.tos.ui.user.centrals.config.BaseSharedConfigCentral;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.session.ReconnectionListener;
import com.fenvetro.tos.ui.user.centrals.session.SessionAgent;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurableLayoutAdapter;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;
import com.fenvetro.tos.ui.user.config.NewUserUtil;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.disclosures.DisclosurePopupMessageDisplayer;
import com.fenvetro.tos.ui.user.disclosures.DisclosuresAcceptanceDialog;
import com.fenvetro.tos.ui.user.disclosures.DisclosuresAcceptanceDialogFactory;
import com.fenvetro.tos.ui.user.disclosures.DisclosuresAcceptancePropertyListener;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TastyTradeConfirmationHolder;
import com.fenvetro.tos.ui.user.ieditor.InstructionsEditorPanel;
import com.fenvetro.tos.ui.user.login.PreloadClassesFromJars;
import com.fenvetro.tos.ui.user.login.dialogs.AbstractLoginDialog;
import com.fenvetro.tos.ui.user.login.dialogs.ChangeStalePasswordDialog;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.oauth.OAuthPropertyPatcher;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.shortcuts.GlobalShortcuts;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.PerformanceMonitor;
import com.fenvetro.tos.ui.user.util.SessionClosedErrorDialogImpl;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.dde.ComDataProvider;
import com.fenvetro.tos.ui.user.util.threaddump.ThreadDumpReporter;
import com.fenvetro.tos.ui.util.ClientStartupLogger;
import com.fenvetro.tos.ui.util.ConnectorUtil;
import com.torbevel.tos.ui.user.techchart.TosDrawingsMigrator;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A desktop version of the start frame.
 *
 */
@SuppressWarnings("AnonymousInnerClassMayBeStatic")
@NonNls
class DesktopStartUpFrame extends StartUpFrameBase {
    private static final Logging log = Logging.getLogging(DesktopStartUpFrame.class);

    /**
     * Preference key under which the virtual trading model's saved state is stored, both in the
     * workspace node and in old-style preferences.
     */
    private static final Node<String> ACCOUNT_MODELS = Node.ofString("ACCOUNT_MODELS");

    /**
     * Start options: connection URLs, workspace name, preset window size, autosave interval and
     * tokens, plus where the tech-support phone is written.
     */
    private final AbstractStartOptionsManager cfg;
    /**
     * Login dialog created in create(); it shows the startup stage and is disposed once the main
     * frame is shown.
     */
    private final AbstractLoginDialog loginDialog;

    /**
     * Set by whichever of the main window listener or the shutdown hook starts closing first, so
     * that the hook does not store the layout a second time.
     */
    private final AtomicBoolean closing = new AtomicBoolean();

    /**
     * Null until initMainFrame() runs; every later step that touches the main window depends on
     * that call having happened.
     */
    private DetachedFrame mainFrame;
    /**
     * Stays null until chain() runs; propertyFired() treats a non-null value as startup already
     * being done and ignores further events.
     */
    private DesktopRootPane rootPane;

    private DesktopStartUpFrame(
        @NotNull AbstractStartOptionsManager cfg,
        @NotNull AbstractLoginDialog loginDialog)
    {
        this.cfg = cfg;
        this.loginDialog = loginDialog;
    }

    /**
     * Shows the login dialog before the frame object exists, so stage progress is visible from the
     * start; stageCount is passed to the dialog.
     */
    @NotNull
    static DesktopStartUpFrame create(
        @NotNull AbstractStartOptionsManager cfg,
        int stageCount)
    {
        AbstractLoginDialog loginDialog = LoginDialogUtils.createAndShowStartUpFrame(cfg, stageCount);
        // Closing the login dialog before login completes releases the instance lock and exits the
        // JVM.
        loginDialog.setCloseCallback(DesktopStartUpFrame::shutdownGracefully);
        return new DesktopStartUpFrame(cfg, loginDialog);
    }

    /**
     * Stage progress is shown only through the login dialog; a null stage is passed to it
     * unchanged.
     */
    @Override
    public void nextStage(@Nullable String stage) {
        loginDialog.nextStage(stage);
    }

    /**
     * Adapter for the "WORKSPACE" node. storeConfiguration and loadConfiguration mirror each
     * other: account models, on-demand model, then the shared workspace link when a shared-config
     * central exists.
     */
    @NotNull
    public ConfigurableLayout createConfigurableLayout() {
        return new ConfigurableLayoutAdapter("WORKSPACE") {
            public void storeConfiguration(Preferences node) {
                node.put(ACCOUNT_MODELS, virtualTradingModel.saveState());
                onDemandModel.storeConfiguration(node);

                // Resolves the detached context anchored at the main frame to find the user's
                // shared-config central; without a central the link is neither saved nor restored.
                ContextDescriptor cd = DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(mainFrame.getCd());
                BaseSharedConfigCentral bscc = BaseSharedConfigCentral.USER_CENTRAL_KEY.getValue(cd);
                if (bscc != null) {
                    node.put("SHARED_LINK", bscc.getWorkspaceLink());
                }
            }

            public void loadConfiguration(Preferences node) {
                virtualTradingModel.loadState(node.get(ACCOUNT_MODELS));
                onDemandModel.configure(node);

                ContextDescriptor cd = DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(mainFrame.getCd());
                BaseSharedConfigCentral bscc = BaseSharedConfigCentral.USER_CENTRAL_KEY.getValue(cd);
                if (bscc != null) {
                    // A missing "SHARED_LINK" entry passes null to setWorkspaceLink.
                    String sharedLink = node.get("SHARED_LINK", null);
                    bscc.setWorkspaceLink(sharedLink);
                }
            }
        };
    }

    /**
     * Must be called before the passport listener fires, because chain() and the layout adapter
     * dereference mainFrame.
     */
    public void initMainFrame(@NotNull ContextDescriptor anchorCD) {
        mainFrame = UIName.set(new MainDetachedFrame(anchorCD), "DesktopStartUpFrame.3");
        mainFrame.setContentLayoutName("MAIN");
        // Closing is left to DesktopMainWindowListener, which receives the shared closing flag and
        // a supplier that picks a dialog owner through getFrame().
        mainFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        mainFrame.setTitleParameters("", false);
        mainFrame.addWindowListener(new DesktopMainWindowListener(anchorCD, closing, this::getFrame));
        // Registers the frame with the context's UI locker as a closable window.
        UILocker.lookup(anchorCD).addClosable(mainFrame);
        // Server-requested reconnects for this context are handled by ReconnectionListenerImpl.
        new SessionAgent(anchorCD).setReconnectionListener(new ReconnectionListenerImpl(anchorCD));
    }

    @NotNull
    public PropertyListener createUserPassportListener(@NotNull ContextDescriptor cd) {
        return new UserPassportListener(cd);
    }

    @NotNull
    public ErrorListener createConnectionErrorListener(@NotNull ContextDescriptor cd) {
        // Session-closed errors are reported with the main frame as owner, so this should only be
        // called after initMainFrame().
        return new SessionClosedErrorDialogImpl(cd, mainFrame);
    }

    @NotNull
    AbstractLoginDialog getLoginDialog() {
        return loginDialog;
    }

    /**
     * Releases the single-instance lock before exiting. System.exit does not return, so code
     * placed after a call to this never runs.
     */
    private static void shutdownGracefully() {
        ActiveInstance.getInstance().releaseLock();
        System.exit(0);
    }

    /**
     * When the main frame is minimized (ICONIFIED bit set in the extended state), the shared owner
     * frame is used instead, so dialogs do not attach to a hidden window. For example, an
     * ICONIFIED|MAXIMIZED state is non-zero after the mask, so the shared frame is returned.
     */
    private Frame getFrame() {
        return (mainFrame.getExtendedState() & Frame.ICONIFIED) != 0 ? Dialogs.getSharedOwnerFrame() : mainFrame;
    }

    /**
     * Switches the live QD-RMI connection to an address sent by the server, and falls back to a
     * configured default address when that fails or breaks.
     */
    private final class ReconnectionListenerImpl implements ReconnectionListener {
        private final ContextDescriptor cd;
        private final QDRMIConnection connection;

        public ReconnectionListenerImpl(ContextDescriptor cd) {
            this.cd = cd;
            // The cast assumes the context's connection is a QDRMIConnection.
            connection = (QDRMIConnection) Connection.lookup(cd);
        }

        /**
         * A null address is ignored. The fallback address is chosen before any switch, from the
         * address currently connected.
         */
        public void reconnectRequired(String newAddress) {
            if (newAddress != null) {
                log.info("Starting reconnect to: " + newAddress);

                String lastAddress = connection.getConnector().getLastConnectedAddress();
                String defaultAddress = chooseDefaultAddress(lastAddress);

                // The server's default-address marker means no new host: reconnect straight to the
                // chosen default.
                if (SessionReconnectMessage.isDefaultAddress(newAddress)) {
                    connectToDefault(defaultAddress);
                    log.info("Reconnected successfully to: " + defaultAddress);
                    return;
                }

                // If the new connector later reports its connection broken, the session is moved
                // back to the default address chosen here.
                IpQdRmiConnector.Listener connectionBrokenListener = address -> {
                    log.info("Broken connection to: " + address);
                    connectToDefault(defaultAddress);
                };

                IpQdRmiConnector newConnector = new IpQdRmiConnector(newAddress, connectionBrokenListener);
                // true only if connection.reconnect did not throw a ConnectionException.
                boolean connectedImmediately = tryReconnect(newConnector);
                if (connectedImmediately) {
                    log.info("Reconnected successfully to: " + newAddress);
                } else {
                    // Fall back to the default address so the session is not left without a connection.
                    log.info("Failed to connect to: " + newAddress);
                    connectToDefault(defaultAddress);
                    log.info("Connected back to previous address: " + defaultAddress);
                }
            }
        }

        /**
         * Walks the configured URLs, as expanded by augmentConnections, and returns the first one
         * whose resolved host differs from the last one. For example, with last host A and list
         * [A:1, B:2], it returns B:2.
         */
        private String chooseDefaultAddress(String lastAddress) {
            // Prefer a configured address on a host other than the last connected one.
            log.info("Choosing default address for a case we are to return");
            String lastHost = ConnectorUtil.resolveHost(lastAddress);
            List<String> defaultAddresses = LoginDialogUtils.augmentConnections(cfg.getConnectionURLs());

            for (String nextAddress : defaultAddresses) {
                boolean anotherHost = !ConnectorUtil.resolveHost(nextAddress).equals(lastHost);
                if (anotherHost) {
                    log.info("\tchosen next default address: " + nextAddress);
                    return nextAddress;
                }
            }

            log.info("\tchosen last connected address: " + lastAddress);
            // Reached when every configured address resolves to the last host, or the list is
            // empty; the client then goes back to the same address.
            return lastAddress;
        }

        /**
         * Builds connectors for the single default address and uses the first one that reconnects;
         * failure is only logged, leaving the connection as reconnect left it.
         */
        private void connectToDefault(String defaultAddress) {
            log.info("Connecting to default address: " + defaultAddress);
            List<QdRmiConnector> defaultConnectors =
                    LoginDialogUtils.createConnectors(cfg, new String[] {defaultAddress});
            QdRmiConnector connector = tryReconnect(defaultConnectors);
            if (connector != null) {
                log.info("Connected to default address: " + defaultAddress);
            }
        }

        /**
         * Tries the connectors in order and returns the first that reconnects, or null if all fail
         * or the collection is empty.
         */
        @Nullable
        private QdRmiConnector tryReconnect(Collection<QdRmiConnector> connectors) {
            for (QdRmiConnector connector : connectors) {
                if (tryReconnect(connector))
                    return connector;
            }
            return null;
        }

        private boolean tryReconnect(QdRmiConnector connector) {
            log.info("Connecting to " + connector.getServiceName());
            try {
                connection.reconnect(connector);
                return true;
            } catch (ConnectionException e) {
                log.error("Failed to connect to " + connector.getServiceName(), e);
                return false;
            }
        }
    }

    /**
     * Listens for passport and server-info changes and runs the main-window startup once, for the
     * first defined passport.
     */
    private final class UserPassportListener implements PropertyListener {
        private final ContextDescriptor cd;
        /**
         * Created lazily and reused if the listener fires again before startup finishes.
         */
        private ChangeStalePasswordDialog changeStalePasswordDialog;

        UserPassportListener(@NotNull ContextDescriptor cd) {
            this.cd = cd;
        }

        @Override
        public void propertyFired(PropertyKey<?> key) {
            UserPassport passport = UserPassportProperty.lookup(cd);
            // Nothing happens until a real passport is known, or after startup has already built
            // the root pane.
            if (passport == UndefinedUserPassportHolder.UNDEFINED || rootPane != null) {
                return;
            }

            // On a 32-bit JRE, when the passport carries this permission, an error is shown and
            // the process exits; the code below is then never reached.
            if (Platform.getInstance().getJREBitness() == PlatformBitness.X32 &&
                    passport.isAllowed(GeneralPermission.DENY_LOGIN_FOR_32_BIT_APPLICATION))
            {
                Dialogs.showError(loginDialog, "thinkorswim is no longer supporting 32-bit versions. " +
                    "Support for this installation of thinkorswim is discontinued");
                shutdownGracefully();
            }

            if (passport.isStale()) {
                if (changeStalePasswordDialog == null) {
                    changeStalePasswordDialog = new ChangeStalePasswordDialog(cd, loginDialog);
                }
                // The callback runs when the dialog finishes: declining exits the JVM, so chain()
                // only proceeds after a successful password change.
                changeStalePasswordDialog.show(passwordChanged -> {
                    if (!passwordChanged)
                        shutdownGracefully();
                    chain(passport);
                });
            } else {
                chain(passport);
            }
        }

        /**
         * Main startup sequence; its order matters because the root pane must exist before
         * configuration is loaded and the frame is shown.
         */
        private void chain(@NotNull UserPassport passport) {
            // Sets the tech-support phone and its signature only when global parameters exist and
            // both maps have an entry for the user's support department.
            PropertyListener globalParameterListener = ignored -> {
                GlobalParameters gp = GlobalParametersProperty.KEY.getValue(cd);
                if (gp == null) {
                    return; // NO GlobalParameters -> skip this listener
                }
                SupportDepartment sd = passport.getSupportedBy();
                Map<SupportDepartment, String> phones = gp.getAllSupportPhoneNumbers();
                Map<SupportDepartment, byte[]> signatures = gp.getPhoneSignatures();
                if (phones.containsKey(sd) && signatures.containsKey(sd)) {
                    cfg.setTechSupportPhone(phones.get(sd), signatures.get(sd));
                }
            };

            // The listener returns early while no GlobalParameters are present, so firing it
            // before they arrive does nothing.
            cd.addAndFireListener(GlobalParametersProperty.KEY, globalParameterListener);

            // Removing this listener from both keys keeps the sequence from running twice.
            cd.removeListener(UserPassportProperty.KEY, this);
            cd.removeListener(ServerInfoHolder.SERVER_INFO_KEY, this);

            ComDataProvider.start(cd);

            nextStage(DesktopMainConstants.CLASS_LOADING);
            // Waits on the class preloading check before creating the root pane; the stage is
            // announced first so the dialog shows it.
            PreloadClassesFromJars.checkClassLoadingComplete();
            rootPane = UIName.set(new DesktopRootPane(cd, DesktopStartUpFrame.this), "DesktopStartUpFrame.1");
            mainFrame.setContentPane(rootPane);

            // Decides between old-style ini preferences and the workspace config.
            PreferencesWrapper prefWrapper = loadConfiguration(cd);

            // An empty preference set marks the user as new.
            NewUserUtil.IS_NEW_USER_KEY.setValue(cd, prefWrapper.getPreferences().isEmpty());

            String workspace = cfg.getWorkspaceForCurrentUser(cd);
            TosDrawingsMigrator.startWorkspaceDrawingsMigration(prefWrapper.getPreferences(), cd, workspace, preferences -> {});

            // Shows the frame using the loaded preferences.
            finishInitialization(prefWrapper);

            // The SSE workspace file is loaded only when global parameters enable it and start
            // tokens are present.
            GlobalParameters gp = GlobalParametersProperty.KEY.getValue(cd);
            if (gp != null && gp.getEnableSseWorkspace() && cfg.getTokens() != null) {
                // load the SSE workspace only if it is enabled and tokens are present
                LayoutConfigurationManager.loadSSEWorkspaceFile(IniFile.getStartupDir());
            }

            OAuthPropertyPatcher.install(cd);
        }

        /**
         * Returns the default ini configuration as "old" when it has content; otherwise returns
         * the workspace config as "new". A null or empty ini result falls through to the workspace
         * config.
         */
        private PreferencesWrapper loadConfiguration(ContextDescriptor cd) {
            String workspace = cfg.getWorkspaceForCurrentUser(cd);
            Preferences prefs = loadDefaultConfiguration(workspace);
            boolean old = prefs != null && !prefs.isEmpty();
            return old ?
                PreferencesWrapper.createOldPreferences(prefs) :
                PreferencesWrapper.createNewPreferences(LayoutConfigurationManager.loadWorkspaceConfig(cd, workspace));
        }

        /**
         * Publishes the main frame to the context, sets up shortcuts and shows the frame, then
         * starts the shared configuration receiver, stops startup UI logging and runs the
         * post-visibility actions.
         */
        private void finishInitialization(PreferencesWrapper preferences) {
            nextStage(DesktopMainConstants.SHOWING_DESKTOP);
            DesktopUtils.DESKTOP_FRAME.setValue(cd, mainFrame);

            GlobalShortcuts.init(cd);

            showMainFrame(cd, preferences);

            // Start listening for new shared configuration
            cd.removeListener(UserPassportProperty.KEY, this);
            SharedConfigurationReciever.start(cd);

            ClientStartupLogger.stopUILogging();

            // Runs last, after the frame was made visible inside showMainFrame.
            DesktopMainInitializer.executeActionsAfterMainFrameVisible(cd, mainFrame);
        }

        /**
         * Applies preferences and makes the frame visible. When a preset size exists, the frame is
         * centered: a 1920x1080 screen with a 1200x800 preset gives x=360, y=140.
         */
        private void showMainFrame(@NotNull ContextDescriptor cd, PreferencesWrapper preferences) {
            configure(cd, preferences);
            Dimension size = cfg.getPresetSize();
            if (size != null) {
                Dimension dim = mainFrame.getToolkit().getScreenSize();
                int x = (dim.width - size.width) / 2;
                int y = (dim.height - size.height) / 2;
                mainFrame.setBounds(x, y, size.width, size.height);
                Util.trueLayout(mainFrame);
            }
            // The login dialog is disposed later on the UI thread, after the main frame is already
            // shown.
            Threads.invokeLater(loginDialog::dispose);

            initConfigAutoSave(cd);

            // Turns on freeze detection with a 20-second (20000 ms) threshold.
            PerformanceMonitor.startFreezeDetection(20000); // freeze threshold of 20 seconds

            new ThreadDumpReporter(cd).start(log);

            // On JVM shutdown, the layout is stored only if no close is already in progress.
            // getAndSet makes the window listener and this hook agree on which one runs first.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                if (closing.getAndSet(true))
                    return;
                DesktopUtils.storeLayoutConfig(cd, false, false);
            }, "ShutdownHook"));

            initDisclosuresDialog(cd);
            new DisclosurePopupMessageDisplayer(cd);
        }

        /**
         * The timer is always created; it runs only while the autosave user property is true, and
         * each tick stores the layout config.
         */
        private void initConfigAutoSave(@NotNull ContextDescriptor cd) {
            Timer configAutoSaveTimer = Threads.createTimer(cfg.getAutosaveInterval(), ignore ->
                    DesktopUtils.storeLayoutConfig(cd, true, false));
            if (UserProperties.get(cd, UserProperty.LAYOUT_CONFIG_AUTOSAVE))
                configAutoSaveTimer.start();
            cd.addListener(UserProperties.KEY, key -> {
                boolean running = configAutoSaveTimer.isRunning();
                boolean shouldRun = UserProperties.get(cd, UserProperty.LAYOUT_CONFIG_AUTOSAVE);
                // The XOR is true only when the timer state and the property disagree. For
                // example, running=true with shouldRun=false stops the timer, and equal values
                // leave it untouched.
                if (running ^ shouldRun) {
                    if (shouldRun)
                        configAutoSaveTimer.start();
                    else
                        configAutoSaveTimer.stop();
                }
            });
        }

        /**
         * Builds the disclosures acceptance dialog owned by the main frame's window. If the user
         * chooses to quit when it opens, tokens are revoked and the process shuts down.
         */
        private void initDisclosuresDialog(@NotNull ContextDescriptor cd) {
            DisclosuresAcceptanceDialogFactory factory = new DisclosuresAcceptanceDialogFactory(
                JOptionPane.getFrameForComponent(mainFrame), cd);
            DisclosuresAcceptanceDialog userAcceptanceDialog =
                UIName.set(factory.createLoginDialog(), "DesktopStartUpFrame.2");
            new DisclosuresAcceptancePropertyListener(cd, userAcceptanceDialog) {
                protected void dialogOpened() {
                    if (userAcceptanceDialog.shouldQuit()) {
                        RevokeTokenRequester requester = new RevokeTokenRequester(cd);
                        requester.revokeTokensAndShutdown(DesktopStartUpFrame::shutdownGracefully);
                    }
                }
            };
        }

        /**
         * The ini configuration is read only when the workspace is the default one; otherwise the
         * result is null.
         */
        private Preferences loadDefaultConfiguration(String workspace) {
            Preferences prefs = null;
            if (LayoutConfigurationManager.isDefaultConfig(workspace)) {
                prefs = LayoutConfigurationManager.loadIniConfig();
            }
            return prefs;
        }

        /**
         * Restores window geometry and makes the frame visible before loading content. Old ini
         * preferences go to the root pane and the models directly; new ones go through the root
         * configuration point.
         */
        private void configure(@NotNull ContextDescriptor cd, @NotNull PreferencesWrapper prefsWrapper) {
            Preferences prefs = prefsWrapper.getPreferences();
            DetachedFrame.configureFrame(mainFrame, prefs.node("MAIN FRAME"), true);
            // Clears only the ICONIFIED bit, so a window saved as minimized opens restored while
            // keeping other state such as maximized.
            mainFrame.setExtendedState(mainFrame.getExtendedState() & ~Frame.ICONIFIED);
            mainFrame.setVisible(true);
            Dialogs.registerMainFrame(mainFrame);
            // Freeze detection is paused while the workspace layout loads and is switched back on
            // right after.
            PerformanceMonitor.disableFreezeDetection();
            if (prefsWrapper.isOldConfiguration()) {
                rootPane.configure(prefs);
                virtualTradingModel.loadState(prefs.get(ACCOUNT_MODELS));
                onDemandModel.configure(prefs);
            } else {
                ConfigurationPoint.ROOT.getValue(cd).load(prefs);
            }

            PerformanceMonitor.enableFreezeDetection();
            AccountAlertCentral.KEY.getValue(cd).loadConfiguration(prefs.node("WORKSPACE"));
            InstructionsEditorPanel.loadConfiguration(prefs.node("WORKSPACE"));
            MessageCenter.loadConfiguration(cd, prefs.node("WORKSPACE"));
            // Deferred to the UI thread, so the selected layout is saved and the configuration
            // time is recorded after the queued layout work.
            Threads.invokeLater(() -> {
                GotoPreviousLayout.getInstance().saveSelectedLayout();
                StartUpFrame.CONFIGURATION_TIME_KEY.setValue(cd, System.currentTimeMillis());
            });

            // Bracket templates, account alerts, instruction editor, message center and
            // confirmation settings all read from subnodes of the "WORKSPACE" node.
            BracketTemplateHolder.KEY.getValue(cd)
                    .loadConfiguration(prefs.node("WORKSPACE").node("BRACKET_TEMPLATES"));

            TastyTradeConfirmationHolder.getInstance().loadConfiguration(prefs.node("WORKSPACE"));
        }
    }

    /**
     * Pairs the loaded preferences with a flag telling whether they came from the old default ini
     * file (true) or the workspace config (false).
     */
    private static final class PreferencesWrapper {
        private final boolean oldConfiguration;
        private final Preferences preferences;

        private PreferencesWrapper(Preferences preferences, boolean oldConfiguration) {
            this.oldConfiguration = oldConfiguration;
            this.preferences = preferences;
        }

        public static PreferencesWrapper createOldPreferences(Preferences oldPrefs) {
            return new PreferencesWrapper(oldPrefs, true);
        }

        public static PreferencesWrapper createNewPreferences(Preferences newPrefs) {
            return new PreferencesWrapper(newPrefs, false);
        }

        public boolean isOldConfiguration() {
            return oldConfiguration;
        }

        public Preferences getPreferences() {
            return preferences;
        }
    }
}
