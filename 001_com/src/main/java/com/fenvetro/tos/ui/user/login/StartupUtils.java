/*
 * Startup helpers for the client UI. They run work on the client thread and wait for it, and show
 * error dialogs whose message may end in an HTML part. They also install the look and feel, size
 * the shared icons from its regular font size, and report system info from a background thread.
 * The updateLAF overloads all end in the LookAndFeel version, which first calls
 * Utils.checkEventDispatchThread. invokeLaterAndWait posts an Invoker that runs one job per event
 * and re-posts itself; a final job exits a secondary loop, so the caller's await returns only
 * after all of them have run.
 */
package com.fenvetro.tos.ui.user.login;

import com.fenvetro.logging.Logging;
import com.fenvetro.suit.LoginStyle;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.gui.widgets.ArrowIcon;
import com.fenvetro.tos.gui.widgets.BulletIcon;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabUIStyle;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeSchemes;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.LookAndFeelCreator;
import com.fenvetro.tos.ui.user.centrals.session.SessionAgent;
import com.fenvetro.tos.ui.user.plaf.SortingIcon;
import com.fenvetro.tos.ui.user.util.startup.ClientSystemInfoUtil;
import com.fenvetro.tos.users.session.SessionAttribute;
import com.fenvetro.tos.util.ClientThreadUtil;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.awt.Component;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import javax.swing.LookAndFeel;
import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class StartupUtils {
    @NonNls private static final Logging log = Logging.getLogging(StartupUtils.class);

    private StartupUtils() {}

    public static void invokeAndWait(@NotNull Runnable action) {
        ClientThreadUtil.invokeAndWait(action);
    }

    public static <T> T getAndWait(@NotNull Supplier<T> supplier) {
        return ClientThreadUtil.getAndWait(supplier);
    }

    public static void showError(Component owner, String errorMessage) {
        invokeAndWait(() ->
            Dialogs.showError(owner, produceMessageComponents(errorMessage))
        );
    }

    /**
     * Splits the message at its first "<html>". With no tag, the plain string is returned.
     * Otherwise the result is an Object array holding the text before the tag and a pane with the
     * HTML part. For example, "Login failed <html>see <a href='x'>help</a>" gives {"Login failed
     * ", pane}.
     */
    private static Object produceMessageComponents(String errorMsg) {
        int startOfHtml = errorMsg.indexOf("<html>");
        if (startOfHtml == -1) {
            return errorMsg;
        }
        // The pane shows the HTML part with its links styled in Helvetica at the look and feel's
        // regular font size, and gets the UI name "StartupUtils.1".
        MultilineLabelPane mlPane = UIName.set(new MultilineLabelPane(
            "text/html",
            integrateStyle(
                errorMsg.substring(startOfHtml),
                "helvetica",
                (int)LAFUtil.getFontSize(FontSize.REGULAR)),
            true),
            "StartupUtils.1");
        // Only ACTIVATED events open a link; ENTERED and EXITED hover events are ignored. The
        // event's description string is what is passed to the browser.
        mlPane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                Browser.openURL(e.getDescription());
            }
        });
        return new Object[] {errorMsg.substring(0, startOfHtml), mlPane};
    }

    /**
     * Expects html to start with "<html>", as the caller passes the substring from that tag. The
     * document is rebuilt as "<html>", then a style rule for anchors, then everything after the
     * original tag. With "helvetica" and 12 the prefix becomes "<html><style type='text/css'> a
     * {font-family:helvetica; font-size:12;}</style>".
     */
    private static String integrateStyle(@NonNls String html, @NonNls String family, int size) {
        StringBuilder sb = new StringBuilder("<html>");
        sb.append("<style type='text/css'> a {font-family:");
        sb.append(family);
        sb.append("; font-size:");
        sb.append(size);
        sb.append(";}</style>");
        sb.append(html.substring("<html>".length()));
        return sb.toString();
    }

    private static SchwabUIStyle calcSchwabUIStyle(AbstractStartOptionsManager cfg) {
        LoginStyle.OAuthType authType = LoginDialogModel.getAuthType(cfg);

        // OAuth logins get BROWN when the domain type is a guest pass and BLUE for any other
        // domain.
        if (authType.isOAuth()) {
            return cfg.getDomainType().isGuestPass() ? SchwabUIStyle.BROWN : SchwabUIStyle.BLUE;
        }

        // non-OAuth login uses the green style
        return SchwabUIStyle.GREEN;
    }

    // -------------------------- Update LAF --------------------------

    public static void updateLAF(AbstractStartOptionsManager cfg) {
        // Takes every setting from the saved start options, including the Schwab UI style chosen
        // by calcSchwabUIStyle, which the explicit-value overload below does not set.
        SeahorseLookAndFeelSettings.Builder settings = SeahorseLookAndFeelSettings.builder()
            .controlsSizeScheme(cfg.getLafControlsSizeScheme())
            .scaleScheme(cfg.getLafSize())
            .schwabUIStyle(calcSchwabUIStyle(cfg))
            .useSystemFonts(cfg.isLafUseSystemFont())
            .isEnglishLanguage(cfg.isEnglishLanguage());
        LookAndFeel lookAndFeel = cfg.getLAF().createInstance(settings);
        updateLAF(lookAndFeel);
    }

    public static void updateLAF(LookAndFeelCreator lookAndFeelCreator, ControlsSizeSchemes controlsSizeScheme,
        ScaleScheme scale, boolean lafUseSystemFont, boolean isEnglishLanguage)
    {
        // Sets no Schwab UI style, so whatever the builder holds by default is used.
        SeahorseLookAndFeelSettings.Builder settings = SeahorseLookAndFeelSettings.builder()
            .controlsSizeScheme(controlsSizeScheme)
            .scaleScheme(scale)
            .useSystemFonts(lafUseSystemFont)
            .isEnglishLanguage(isEnglishLanguage);
        LookAndFeel lookAndFeel = lookAndFeelCreator.createInstance(settings);
        updateLAF(lookAndFeel);
    }

    public static void updateLAF(LookAndFeel lookAndFeel) {
        Utils.checkEventDispatchThread();
        try {
            LAFUtil.setLookAndFeel(lookAndFeel);
            // The cast assumes a SeahorseLookAndFeel. Any other LookAndFeel is installed first,
            // then throws ClassCastException here, which is caught and logged below, leaving the
            // icon sizes unchanged.
            final int subFontSize = (int)((SeahorseLookAndFeel) lookAndFeel).getFontSizeResolver()
                .getFontSizeValue(FontSize.REGULAR);
            ArrowIcon.setDefaultSize(subFontSize);
            // Icon sizes follow the regular font size using integer division. A size of 12 gives
            // arrow 12, sorting 9 and bullet 7; a size of 13 gives 13, 9 and 7.
            SortingIcon.setDefaultSize(subFontSize / 2 + 3);
            BulletIcon.setDefaultSize(subFontSize / 2 + 1);
        } catch (Exception e) {
            log.error("LookAndFeel setup error.", e);
        }
    }

// -------------------------- Request System Information --------------------------

    /**
     * Gathers system information on a separate thread and then, on the event thread,
     * reports it through a new {@code SessionAgent}.
     * @see ClientSystemInfoUtil#getSystemInfo()
     * @param cd the current context descriptor
     */
    public static void gatherAndReportEnvironmentInfo(ContextDescriptor cd) {
        // The possibly slow gathering runs on the executor thread; only creating the SessionAgent
        // and updating its attributes is posted to the event thread.
        Runnable systemInfoRequest = () -> {
            Map<SessionAttribute, String> systemInfoValues = ClientSystemInfoUtil.getSystemInfo();
            Threads.invokeLater(() -> {
                SessionAgent sumAgent = new SessionAgent(cd);
                sumAgent.updateSessionAttributes(systemInfoValues);
            });
        };
        // Each call creates its own single-thread executor, whose thread is named by the factory
        // from "system_info".
        ExecutorService threadExec = Executors.newSingleThreadExecutor(new NamedThreadFactory("system_info"));
        threadExec.submit(systemInfoRequest);
    }

// -------------------------- SecondaryLoop stuff --------------------------

    public static void invokeLaterAndWait(@NotNull Runnable job) {
        invokeLaterAndWait(Collections.singletonList(job));
    }

    public static void invokeLaterAndWait(@NotNull Runnable... jobs) {
        invokeLaterAndWait(Arrays.asList(jobs));
    }

    public static void invokeLaterAndWait(@NotNull List<Runnable> jobs) {
        // An empty list returns at once, without posting anything or entering a loop.
        if (jobs.isEmpty())
            return;
        Invoker invoker = new Invoker(jobs);
        // The Invoker is posted before the caller enters the secondary loop. enter() blocks the
        // calling thread until loop.exit runs at the end of the queue; on the event thread it
        // keeps dispatching events meanwhile.
        Threads.invokeLater(invoker);
        invoker.await();
    }

    /**
     * Runs the queued jobs on the event thread one per posted event, so other queued events can be
     * dispatched between two jobs.
     */
    private static final class Invoker implements Runnable {
        private final Queue<Runnable> queue;
        private final SecondaryLoop loop;

        Invoker(@NotNull List<Runnable> jobs) {
            // Copies the jobs into its own queue, leaving the caller's list untouched. The loop's
            // exit is appended last so that it runs only after every job; the cast makes the
            // method reference a Runnable.
            queue = new LinkedList<>(jobs);
            loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            queue.offer((Runnable) loop::exit);
        }

        void await() {
            loop.enter();
        }

        @Override
        public void run() {
            // Each turn takes exactly one job from the head; a null poll means nothing is left.
            Runnable job = queue.poll();
            if (job == null)
                return;
            job.run();
            // Re-posts itself while jobs remain. After the exit job the queue is empty, so the
            // chain stops there.
            if (!queue.isEmpty())
                Threads.invokeLater(this);
        }
    }
}
