package com.fenvetro.suit.ui;

import com.fenvetro.jnlp.LauncherFrameListener;
import com.fenvetro.jnlp.utils.Logger;
import com.fenvetro.jnlp.utils.UpdateErrorType;
import com.fenvetro.suit.ui.schwab.UpdateFrame;

import java.awt.Point;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jetbrains.annotations.Nullable;

/**
 * Owns the updater window the launcher shows while it updates the application. The window is
 * created by {@link #showFrame()}; until then the log is collected and the proxy and listener are
 * kept, and the other calls do nothing. A client started without the launcher never creates it.
 */
public final class UpdaterFrameManager {
    private static final UpdaterFrameManager INSTANCE = new UpdaterFrameManager();

    private final StringBuilder log = new StringBuilder();
    @Nullable
    private volatile UpdateFrame frame;
    @Nullable
    private volatile String proxy;
    @Nullable
    private volatile LauncherFrameListener launcherFrameListener;

    private UpdaterFrameManager() {
    }

    public static UpdaterFrameManager getInstance() {
        return INSTANCE;
    }

    /**
     * The window's controls draw themselves; the look and feel serves the plain Swing parts.
     */
    public static void installLookAndFeel() throws Exception {
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    }

    public void setProxy(@Nullable String proxy) {
        this.proxy = proxy;
        UpdateFrame current = frame;
        if (current != null && proxy != null) {
            current.setProxyValue(proxy);
        }
    }

    public void setLauncherFrameListener(@Nullable LauncherFrameListener listener) {
        this.launcherFrameListener = listener;
    }

    /**
     * Creates the window on first use and shows it.
     */
    public void showFrame() {
        UpdateFrame current = getOrCreateFrame();
        if (current != null) {
            current.showFrame();
        }
    }

    public void hideFrame() {
        UpdateFrame current = frame;
        if (current != null) {
            current.hideFrame();
        }
    }

    /**
     * Where the window is on screen; null while it is not shown.
     */
    @Nullable
    public Point getLocation() {
        UpdateFrame current = frame;
        return current != null && current.isShowing() ? current.getLocation() : null;
    }

    /**
     * Adds a line to the log panel.
     */
    public void addLogMessage(String line) {
        String text;
        synchronized (log) {
            log.append(line).append('\n');
            text = log.toString();
        }
        UpdateFrame current = frame;
        if (current != null) {
            current.setLogValue(text);
        }
    }

    /**
     * Shows the connection error view with the given error, or the progress view again. A null
     * error keeps the error the view shows.
     */
    public void showConnectionFailedPanel(boolean show, @Nullable UpdateErrorType errorType) {
        UpdateFrame current = frame;
        if (current != null) {
            current.showErrorPanel(show, errorType);
        }
    }

    public void setTitleLabel(String text) {
        UpdateFrame current = frame;
        if (current != null) {
            current.setTitleLabelText(text);
        }
    }

    public void hideButtonsAndDenyClose() {
        UpdateFrame current = frame;
        if (current != null) {
            SwingUtilities.invokeLater(current::hideButtonsAndDenyClose);
        }
    }

    @Nullable
    private UpdateFrame getOrCreateFrame() {
        if (frame == null) {
            try {
                if (SwingUtilities.isEventDispatchThread()) {
                    frame = createFrame();
                } else {
                    SwingUtilities.invokeAndWait(this::getOrCreateFrame);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException | RuntimeException e) {
                Logger.getInstance().out("UpdaterFrameManager: cannot create the updater window", e);
            }
        }
        return frame;
    }

    /**
     * The collected log, the proxy and the retry listener go to the new window.
     */
    private UpdateFrame createFrame() {
        UpdateFrame created;
        try {
            created = new UpdateFrame();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        created.addRetryActionListener(e -> {
            LauncherFrameListener listener = launcherFrameListener;
            if (listener != null) {
                listener.retry(created.getProxyValue());
            }
        });
        if (proxy != null) {
            created.setProxyValue(proxy);
        }
        synchronized (log) {
            created.setLogValue(log.toString());
        }
        return created;
    }
}
