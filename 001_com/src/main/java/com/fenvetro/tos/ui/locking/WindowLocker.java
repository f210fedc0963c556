/*
 * Locks each window not accepted by the exclusion predicate: it saves the title, glass pane,
 * default close operation and window listeners, then sets a locked title, blocks closing unless
 * the window is closable, wraps listeners so windowClosing reaches them only for closable windows,
 * and installs a LockingGlassPane. While locked, a global AWT listener locks windows as they open
 * and restores them when they close. After either event it refreshes every overlay's unlock
 * ability, which is based on whether the window is modal-blocked. Unlock restores saved state and
 * clears all per-lock maps, the listener and the cached method handle.
 */
package com.fenvetro.tos.ui.locking;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NonNls;

class WindowLocker {

    /**
     * Resolved once when the class loads, with the given text as fallback.
     */
    private static final String LOCKED_TITLE =
            LocalizerHook.getString_u("userbase.locking.WindowLocker.LockedTitle",
                    "thinkorswim (Locked)");

    @NonNls
    private final Logging log = Logging.getLogging(getClass());

    /**
     * Looked up lazily on first use in a lock cycle and dropped on unlock.
     */
    private MethodHandle windowIsBlockedMethod;
    private final Map<Window, LockingGlassPane> glassPanes = new HashMap<>();
    private AWTEventListener globalWindowListener;
    /**
     * A key here means the window is currently locked; restoreWindowState removes it.
     */
    private final Map<Window, WindowState> windowStateToRestore = new HashMap<>();

    private final UnlockDialogActivator unlockDialogActivator;
    private final Predicate<Window> isExclusion;
    private final Predicate<Window> isClosable;

    public WindowLocker(UnlockDialogActivator unlockDialogActivator,
                        Predicate<Window> isExclusion, Predicate<Window> isClosable)
    {
        this.unlockDialogActivator = unlockDialogActivator;
        this.isExclusion = isExclusion;
        this.isClosable = isClosable;
    }

    public void lock() {
        getSubjectWindows().forEach(this::lockWindow);
        // Registered with WINDOW_EVENT_MASK, so each event received is a WindowEvent and the cast
        // holds.
        Toolkit.getDefaultToolkit().addAWTEventListener(globalWindowListener = event -> {
            Window window = ((WindowEvent) event).getWindow();
            if (event.getID() == WindowEvent.WINDOW_OPENED) {
                if (getSubjectWindows().contains(window)) {
                    log.debug("New subject window has been opened while application is in locked state");
                }
                // lock(window) ignores excluded windows. Windows locked before being shown keep
                // their stored state.
                if (!windowStateToRestore.containsKey(window)) {
                    lock(window);
                }
                // A newly opened modal dialog can block other windows, so every overlay's unlock
                // ability is recomputed.
                updateGlassPanes();
            } else if (event.getID() == WindowEvent.WINDOW_CLOSED) {
                // Restores a closed window and drops its overlay, so no state is kept for a window
                // that is gone.
                unlock(window);
                updateGlassPanes();
            }
        }, AWTEvent.WINDOW_EVENT_MASK);
    }

    public void unlock() {
        // Only windows that still exist and are not excluded are restored; the maps are cleared
        // afterwards in any case.
        getSubjectWindows().forEach(this::unlockWindow);
        Toolkit.getDefaultToolkit().removeAWTEventListener(globalWindowListener);
        globalWindowListener = null;
        windowStateToRestore.clear();
        glassPanes.clear();
        windowIsBlockedMethod = null;
    }

    public void lock(Window window) {
        if (getSubjectWindows().contains(window)) {
            lockWindow(window);
        }
    }

    public void unlock(Window window) {
        if (getSubjectWindows().contains(window)) {
            unlockWindow(window);
        }
    }

    private void lockWindow(Window window) {
        // State is saved before any change, so restore puts back the original title, pane, close
        // operation and listeners.
        storeWindowState(window);
        setTitle(window, LOCKED_TITLE);
        // Closable windows keep their own close operation.
        if (!isClosable.test(window)) {
            setDefaultCloseOperation(window, WindowConstants.DO_NOTHING_ON_CLOSE);
        }
        adjustWindowListeners(window);

        // Unlock ability is fixed here for the current moment and refreshed later by
        // updateGlassPanes.
        LockingGlassPane glassPane = new LockingGlassPane(unlockDialogActivator, canUnlockFrom(window));
        glassPanes.put(window, glassPane);
        setGlassPane(window, glassPane);
        glassPane.deploy();
    }

    private void unlockWindow(Window window) {
        restoreWindowState(window);
        glassPanes.remove(window);
    }

    private void storeWindowState(Window window) {
        String title = getTitle(window);
        Component glassPane = getGlassPane(window);
        int defaultCloseOperation = getDefaultCloseOperation(window);
        List<WindowListener> windowListeners = getWindowListeners(window);
        windowStateToRestore.put(window, new WindowState(title, glassPane, defaultCloseOperation, windowListeners));
    }

    private void restoreWindowState(Window window) {
        // Null for a window that was never locked, in which case nothing is restored.
        WindowState state = windowStateToRestore.remove(window);
        if (state != null) {
            setTitle(window, state.title);
            setGlassPane(window, state.glassPane);
            setDefaultCloseOperation(window, state.defaultCloseOperation);
            setWindowListeners(window, state.windowListeners);
        }
    }

    // Wraps each listener so that windowClosing only reaches it when the window is closable
    private void adjustWindowListeners(Window window) {
        // The original, unwrapped listeners were already saved by storeWindowState, so restore
        // reinstates them rather than the wrappers.
        List<WindowListener> windowListeners = removeWindowListeners(window);
        windowListeners.forEach(listener -> {
            window.addWindowListener(new DelegatingWindowListener(listener) {
                @Override
                public void windowClosing(WindowEvent e) {
                    // Tested when the event arrives, so addClosable during a lock lets the window
                    // close.
                    if (isClosable.test(window)) {
                        listener.windowClosing(e);
                    }
                }
            });
        });
    }

    private Collection<Window> getSubjectWindows() {
        // Recomputed on every call from all windows the application has created, so newly created
        // windows and exclusion changes are seen.
        return Arrays.stream(Window.getWindows())
                .filter(w -> !isExclusion.test(w))
                .collect(Collectors.toSet());
    }

    private void updateGlassPanes() {
        glassPanes.forEach((window, glassPane) -> glassPane.setCanUnlockFromHere(canUnlockFrom(window)));
    }

    private boolean canUnlockFrom(Window window) {
        if (windowIsBlockedMethod == null) {
            // If the lookup fails it returns null, and invoke then throws; that is caught below
            // and rethrown as IllegalStateException.
            windowIsBlockedMethod = lookupWindowIsBlockedMethod();
        }
        try {
            // isModalBlocked is reached by reflection; true means a modal dialog blocks the
            // window, so unlocking is offered only from unblocked windows.
            return !(Boolean) windowIsBlockedMethod.invoke(window);
        } catch (Throwable throwable) {
            throw new IllegalStateException("Could not check if window is blocked", throwable);
        }
    }

    private String getTitle(Window window) {
        if (window instanceof Frame) {
            return ((Frame) window).getTitle();
        }
        if (window instanceof Dialog) {
            return ((Dialog) window).getTitle();
        }
        // Windows that are neither Frame nor Dialog have no title; setTitle ignores them as well.
        return null;
    }

    private void setTitle(Window window, String title) {
        if (window instanceof Frame) {
            ((Frame) window).setTitle(title);
        }
        if (window instanceof Dialog) {
            ((Dialog) window).setTitle(title);
        }
    }

    private Component getGlassPane(Window window) {
        if (window instanceof RootPaneContainer) {
            JRootPane rootPane = ((RootPaneContainer) window).getRootPane();
            if (rootPane != null) {
                return rootPane.getGlassPane();
            }
        }
        return null;
    }

    private void setGlassPane(Window window, Component glassPane) {
        if (window instanceof RootPaneContainer) {
            JRootPane rootPane = ((RootPaneContainer) window).getRootPane();
            if (rootPane != null) {
                // The component's own visibility is read first and reapplied, because
                // JRootPane.setGlassPane can reset it when swapping panes.
                boolean visible = glassPane.isVisible();
                rootPane.setGlassPane(glassPane);
                glassPane.setVisible(visible);
            }
        }
    }

    private int getDefaultCloseOperation(Window window) {
        if (window instanceof JFrame) {
            return ((JFrame) window).getDefaultCloseOperation();
        }
        if (window instanceof JDialog) {
            return ((JDialog) window).getDefaultCloseOperation();
        }
        // -1 marks a non-Swing window; setDefaultCloseOperation does nothing for such windows, so
        // the value is never applied.
        return -1;
    }

    private void setDefaultCloseOperation(Window window, int defaultCloseOperation) {
        if (window instanceof JFrame) {
            ((JFrame) window).setDefaultCloseOperation(defaultCloseOperation);
        }
        if (window instanceof JDialog) {
            ((JDialog) window).setDefaultCloseOperation(defaultCloseOperation);
        }
    }

    private List<WindowListener> getWindowListeners(Window window) {
        return Arrays.asList(window.getWindowListeners());
    }

    private void setWindowListeners(Window window, List<WindowListener> listeners) {
        removeWindowListeners(window);
        listeners.forEach(window::addWindowListener);
    }

    private List<WindowListener> removeWindowListeners(Window window) {
        // Listeners are read into a list before removal, so removing them does not disturb the
        // iteration.
        List<WindowListener> listeners = Arrays.asList(window.getWindowListeners());
        listeners.forEach(window::removeWindowListener);
        return listeners;
    }

    private MethodHandle lookupWindowIsBlockedMethod() {
        try {
            Method method = Window.class.getDeclaredMethod("isModalBlocked");
            method.setAccessible(true);
            return MethodHandles.lookup().unreflect(method);
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Values captured before locking; glassPane may be null and defaultCloseOperation -1 for
     * windows without those features.
     */
    private static class WindowState {
        public final String title;
        public final Component glassPane;
        public final int defaultCloseOperation;
        public final List<WindowListener> windowListeners;

        public WindowState(String title, Component glassPane, int defaultCloseOperation,
                           List<WindowListener> windowListeners)
        {
            this.title = title;
            this.glassPane = glassPane;
            this.defaultCloseOperation = defaultCloseOperation;
            this.windowListeners = windowListeners;
        }

    }

}
