/*
 * Handles a close request on the main window: the shared closing flag stops a second close from
 * running while one is in progress. The layout configuration is saved behind a modal progress
 * dialog, except when configuration was applied less than a second ago. Context values are then
 * cleared, tokens are revoked, and the application exits or restarts. If the save does not
 * succeed, the flag is reset and the window stays open.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.activeinstance.ActiveInstance;
import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.locking.UILocker;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.BracketTemplateHolder;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAlertCentral;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.ConfigurationProgressDialog;
import com.fenvetro.tos.ui.user.config.ConfigurationStoreQueue;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TastyTradeConfirmationHolder;
import com.fenvetro.tos.ui.user.ieditor.InstructionsEditorPanel;
import com.fenvetro.tos.ui.user.oeditor.OrderConfirmationDialog;
import com.fenvetro.tos.ui.user.screenshow.CaptureController;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.PerformanceMonitor;
import com.fenvetro.tos.ui.user.util.QuitSupport;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

class DesktopMainWindowListener extends WindowAdapter {
    private static final Logging log = Logging.getLogging(DesktopMainWindowListener.class);

    private final ContextDescriptor cd;
    /**
     * Set on the first close request and cleared again only when saving the configuration fails.
     */
    private final AtomicBoolean closing;
    private final Supplier<Frame> frameSupplier;

    DesktopMainWindowListener(@NotNull ContextDescriptor cd, AtomicBoolean closing, Supplier<Frame> frameSupplier) {
        this.cd = cd;
        this.closing = closing;
        this.frameSupplier = frameSupplier;
    }

    @Override
    public void windowClosing(WindowEvent we) {
        // The atomic getAndSet lets exactly one caller pass; any later close event returns here
        // while the flag is still true.
        if (closing.getAndSet(true))
            return;
        // Skip storing when the configuration has just been applied (within the last second)
        if (StartUpFrame.CONFIGURATION_TIME_KEY.getValue(cd) > System.currentTimeMillis() - 1000 ||
                storeLayoutConfigWithProgress()) {
            // The window closes only if the store was skipped or succeeded, and a
            // RestartApplicationWindowEvent chooses restart over exit.
            closeWindow(we.getWindow(), we instanceof DesktopUtils.RestartApplicationWindowEvent);
        }
    }

    private boolean storeLayoutConfigWithProgress() {
        Frame frame = frameSupplier.get();
        // Freeze detection is switched off before the blocking progress dialog runs.
        PerformanceMonitor.disableFreezeDetection();
        ContextDescriptor configurationPointCd =
            ConfigurationPoint.ROOT.getValue(cd).getContextDescriptor();
        Preferences prefs = storeConfigurationWithProgress(configurationPointCd, frame);
        if (prefs == null) {
            // Clearing the flag lets a later windowClosing call try the save again.
            closing.set(false);
            return false;
        }
        // This local cd shadows the field, so every store below uses the detached context anchor
        // rather than the root configuration point's context.
        ContextDescriptor cd = DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(this.cd);
        LayoutConfigurationManager.storeChartEntitiesCache(cd, false);
        LayoutConfigurationManager.storeCustomQuotesCache(cd, false);
        // Account alerts are stored only when the current module is USERGUI.
        if (CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI)) {
            AccountAlertCentral.KEY.getValue(cd).storeConfiguration(prefs);
        }
        InstructionsEditorPanel.storeConfiguration(prefs);
        MessageCenter.storeConfiguration(cd, prefs);
        TastyTradeConfirmationHolder.getInstance().storeConfiguration(prefs);
        // Bracket templates are written into their own child node, BRACKET_TEMPLATES.
        BracketTemplateHolder.KEY.getValue(cd).storeConfiguration(prefs.node("BRACKET_TEMPLATES"));
        // Empty nodes are pruned only after every store above has written, so the workspace saved
        // next contains no empty branches.
        Preferences.Util.removeEmptyNodes(prefs);
        LayoutConfigurationManager.storeWorkspace(cd, prefs, false, false);
        PerformanceMonitor.enableFreezeDetection();
        return true;
    }

    /**
     * Builds a fresh LayoutPreferences tree with a child node named after the container's layout
     * name. The store queue fills that child while the progress dialog is shown. Returns the child
     * node, not the root, on success, and null when the dialog reports failure.
     */
    private static Preferences storeConfigurationWithProgress(ContextDescriptor cd, Frame frame) {
        long t0 = System.currentTimeMillis();
        Preferences node = new LayoutPreferences();
        ConfigurableContainer configurableContainer = ConfigurationPoint.KEY.getValue(cd);
        Preferences containerNode = node.node(configurableContainer.getLayoutName());
        ConfigurationStoreQueue saver = new ConfigurationStoreQueue(configurableContainer, containerNode);
        List<String> additionalWarnings = new ArrayList<>();

        // When the order-confirmation warning dialog is turned off, an extra warning in red is
        // added to the quit message.
        if (!OrderConfirmationDialog.SHOW_WARNING_DIALOG_KEY.getValue(cd))
            additionalWarnings.add("<br><font color=\"red\">" + ConfigurationPoint.WARNING_MESSAGE_WHILE_EXITED + "</font>");
        @NonNls String message = QuitSupport.getQuitMessage(cd, additionalWarnings.toArray(new String[0]));

        ConfigurationProgressDialog dialog = UIName.set(
                new ConfigurationProgressDialog(cd, frame, saver, message), "ConfigurationPoint.1");
        Dialogs.setLocationRelativeTo(dialog, frame);

        UILocker uiLocker = UILocker.lookup(cd);
        // The lock may be absent; when the UI is locked, the dialog is excluded so it stays
        // usable, and the exclusion is removed once the dialog returns.
        boolean locked = uiLocker != null && uiLocker.isLocked();
        if (locked)
            uiLocker.addExclusion(dialog);
        Dialogs.showDialog(dialog);
        if (locked)
            uiLocker.removeExclusion(dialog);

        if (!dialog.isSuccessful())
            return null;
        log.info("Stored configuration tree with progress in " + (System.currentTimeMillis() - t0) + " ms");
        return containerNode;
    }

    private void closeWindow(Window window, boolean withRestart) {
        // Clears the detached frame and capture controller values in the context before shutdown
        // starts.
        DetachedFrame.KEY.setValue(cd, null);
        CaptureController.KEY.setValue(cd, null);
        UILocker.lookup(cd).removeClosable(window);
        RevokeTokenRequester requester = new RevokeTokenRequester(cd);
        // Shutdown runs as the callback once token revocation finishes.
        requester.revokeTokensAndShutdown(() -> shutdownGracefully(window, withRestart));
    }

    private static void shutdownGracefully(Window w, boolean withRestart) {
        // The single-instance lock is released before the window is disposed and the process exits
        // or restarts with no arguments.
        ActiveInstance.getInstance().releaseLock();
        w.dispose();
        if (withRestart) {
            Platform.getInstance().restartApplication(new String[0]);
        } else
            System.exit(0);
    }
}
