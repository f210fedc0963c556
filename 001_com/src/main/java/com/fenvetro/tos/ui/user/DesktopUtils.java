/*
 * Shared static keys and helpers for the desktop window: context property keys for the main frame,
 * panel, startup layout and shared model context, plus operations that save the workspace layout,
 * close or restart the application, and test desktop mode. Saving runs a fixed sequence of
 * contributors that each write into one Preferences tree. That tree is then pruned of empty nodes
 * and handed to the layout manager. Close and restart both work by dispatching a closing event to
 * the frame stored under the frame key.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.AlertSoundModel;
import com.fenvetro.tos.ui.user.alert.AlertSoundsNode;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAlertCentral;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.ieditor.InstructionsEditorPanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.PerformanceMonitor;
import com.fenvetro.tos.ui.user.util.TimeTracer;

import java.awt.Window;
import java.awt.event.WindowEvent;

import org.jetbrains.annotations.NotNull;

/**
 * The set of public low-level methods related to the TOS Desktop.
 */
public class DesktopUtils {
    /**
     * Both closeApplication and restartApplication look up the frame through this key and dispatch
     * their events to it.
     */
    public static final PropertyKey<DetachedFrame> DESKTOP_FRAME = new PropertyKey<>(DetachedFrame.class, false);

    public static final String FONT_FAMILY = "Open Sans CJK Emoji";
    /**
     * The panel key for User GUI.
     */
    public static final PropertyKey<String> PANEL_KEY = new PropertyKey<>(String.class, false);
    /**
     * This flag is turned ON if the instance is started in desktop mode.
     */
    public static final BooleanKey DESKTOP_HEADLINE = new BooleanKey();
    /**
     * The property containing the layout type which has been
     * actually chosen during the application startup.
     */
    public static final PropertyKey<LayoutType> STARTUP_LAYOUT = new PropertyKey<>(false);

    /**
     * The root node of the desktop workspace configuration in the preference tree.
     */
    public static final String DESKTOP = "DESKTOP";

    private static final Logging log = Logging.getLogging(DesktopUtils.class);

    public static final Node<AlertSoundModel> SOUNDS = new AlertSoundsNode("SOUNDS");

    // ======================================================================

    public static final int STAGE_COUNT = 37;

    private DesktopUtils() {
        // private ctor
    }

    // ======================================================================

    public static final PropertyKey<ContextDescriptor> SHARED_MODEL_CONTEXT = new PropertyKey<>();

    // ======================================================================

    /**
     * Stores the current configuration, including all available descriptors.
     * @return the result of storing the workspace.
     */
    public static String storeLayoutConfig(@NotNull ContextDescriptor cd, boolean optimistic, boolean autoConfig) {
        // Each check() between the steps below marks a stage boundary, so the logged result splits
        // the save time across the cache, tree, account-alert, editor, message-center, pruning and
        // workspace stages.
        TimeTracer timeTracer = new TimeTracer();

        timeTracer.check();

        // The passed context is replaced by the one held under the detached-context anchor key,
        // and every later step reads from that context.
        cd = DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(cd);

        // Both caches are written before the preference tree is built, and the optimistic flag is
        // passed through to each.
        LayoutConfigurationManager.storeChartEntitiesCache(cd, optimistic);
        LayoutConfigurationManager.storeCustomQuotesCache(cd, optimistic);

        timeTracer.check();

        // Freeze detection is switched off only around building the root preference tree and
        // switched back on straight after.
        PerformanceMonitor.disableFreezeDetection();
        Preferences prefs = ConfigurationPoint.ROOT.getValue(cd).store();
        PerformanceMonitor.enableFreezeDetection();

        timeTracer.check();

        // Account alert settings are added only when the current module is the user GUI.
        if (CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI))
            AccountAlertCentral.KEY.getValue(cd).storeConfiguration(prefs);

        timeTracer.check();

        InstructionsEditorPanel.storeConfiguration(prefs);

        timeTracer.check();

        MessageCenter.storeConfiguration(cd, prefs);

        timeTracer.check();

        // Pruning runs after every contributor has written, so nodes left empty by all of them are
        // dropped before the workspace is stored.
        Preferences.Util.removeEmptyNodes(prefs);

        timeTracer.check();

        final String result = LayoutConfigurationManager.storeWorkspace(cd, prefs, optimistic, autoConfig);

        timeTracer.check();

        log.info("Configuration saved. Stats: " + timeTracer.result());

        return result;
    }

    // ======================================================================

    public static void closeApplication(ContextDescriptor cd) {
        DetachedFrame mainFrame = DESKTOP_FRAME.getValue(cd);
        // A plain WINDOW_CLOSING event sends the request through the same frame listeners that
        // handle a user closing the window.
        mainFrame.dispatchEvent(new WindowEvent(mainFrame, WindowEvent.WINDOW_CLOSING));
    }

    public static void restartApplication(ContextDescriptor cd) {
        DetachedFrame mainFrame = DESKTOP_FRAME.getValue(cd);
        // The restart event carries the same WINDOW_CLOSING id, so it follows the close path and
        // listeners can tell it apart only by its type.
        mainFrame.dispatchEvent(new RestartApplicationWindowEvent(mainFrame));
    }

    public static boolean isDesktop(ContextDescriptor cd) {
        // True only when the context is standalone desktop and is not a detached window's context.
        return DesktopStandaloneProperty.DESKTOP_STANDALONE.isDesktopStandalone(cd) &&
            !DetachedFrame.isContextDetached(cd);
    }

    /**
     * Extends WindowEvent with the closing id so existing close handling receives it; an
     * instanceof check marks the close as a restart.
     */
    public static class RestartApplicationWindowEvent extends WindowEvent {
        private static final long serialVersionUID = 7128780060834737616L;

        public RestartApplicationWindowEvent(Window source) {
            super(source, WindowEvent.WINDOW_CLOSING);
        }
    }
}
