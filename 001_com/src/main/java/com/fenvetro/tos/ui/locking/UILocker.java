/*
 * Locks and unlocks the user interface of one context, with a single instance per
 * ContextDescriptor kept under a property key. Locking checks the auto-lock permission, then locks
 * registered lockables, input maps, windows and AWT event listeners in that order, and installs a
 * focus manager that drops input outside allowed areas; unlocking undoes these steps in reverse
 * order. The exclusion and closable window sets are read live by the window locker and focus
 * manager through predicates, so changing them takes effect during a lock.
 */
package com.fenvetro.tos.ui.locking;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class UILocker implements Lockable, Locker {
    /**
     * Stores the per-context instance; init binds the key and stores a new locker, and lookup
     * reads it back.
     */
    private static final PropertyKey<UILocker> KEY = new PropertyKey<>();

    public static UILocker lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    public static void init(ContextDescriptor cd) {
        cd.bind(KEY);
        KEY.setValue(cd, new UILocker(cd));
    }

    @NonNls
    private final Logging log = Logging.getLogging(getClass());

    private final ContextDescriptor cd;
    private final Set<Window> exclusions = new HashSet<>();
    private final Set<Window> closables = new HashSet<>();
    private final Collection<Lockable> lockables = new ArrayList<>();
    /**
     * Set only after every lock step finishes, so if a step throws, the locker still reports
     * itself unlocked.
     */
    private boolean locked;

    private boolean lockersInitialized;
    private KeyboardFocusManager focusManagerToRestore;
    private WindowLocker windowLocker;
    private AWTEventListenerLocker awtEventListenerLocker;
    private ComponentInputMapLocker componentInputMapLocker;

    private final AnalyticsReporter reporter;

    private UILocker(ContextDescriptor cd) {
        this.cd = cd;
        reporter = new AnalyticsReporter(cd, AnalyticEvent.GENERAL, "tos:main");
    }

    /**
     * The sub-lockers are built on the first lock and reused on later cycles; before that, the
     * fields are null, which is why exclusion changes touch windowLocker only while locked.
     */
    private void lazyInitializeLockers() {
        if (lockersInitialized) {
            return;
        }
        UnlockDialogActivator unlockDialogActivator = new UnlockDialogActivator(cd);
        windowLocker = new WindowLocker(unlockDialogActivator, this::isExclusion, this::isClosable);
        awtEventListenerLocker = new AWTEventListenerLocker();
        componentInputMapLocker = new ComponentInputMapLocker();
        lockersInitialized = true;
    }

    @Override
    public void lock() {
        if (locked) {
            return;
        }
        log.debug("Locking...");
        // Checked on every real lock and before any state changes, so a denied lock leaves the UI
        // as it was.
        if (!UserPassportProperty.isAllowed(cd, FeaturePermission.ENABLE_AUTO_LOCK)) {
            throw new IllegalStateException("Not permitted");
        }
        lazyInitializeLockers();
        lockables.forEach(Lockable::lock);
        componentInputMapLocker.lock();
        windowLocker.lock();
        awtEventListenerLocker.lock();
        replaceFocusManager();
        reporter.report("general", "auto-lock", "lock application");
        locked = true;
    }

    @Override
    public void unlock() {
        if (!locked) {
            return;
        }
        log.debug("Unlocking...");
        // Steps run in reverse of lock, so the filtering focus manager is removed first and
        // lockables are released last.
        restoreFocusManager();
        awtEventListenerLocker.unlock();
        windowLocker.unlock();
        componentInputMapLocker.unlock();
        lockables.forEach(Lockable::unlock);
        reporter.report("general", "auto-lock", "unlock application");
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public void registerLockable(@NotNull Lockable lockable) {
        lockables.add(lockable);
        // A lockable added mid-lock is locked at once so it matches the current state;
        // unregistering mid-lock unlocks it for the same reason.
        if (locked) {
            lockable.lock();
        }
    }

    @Override
    public void unregisterLockable(@NotNull Lockable lockable) {
        lockables.remove(lockable);
        if (locked) {
            lockable.unlock();
        }
    }

    private void replaceFocusManager() {
        // The current manager is kept so unlock can reinstate it; the replacement copies its
        // traversal policy.
        focusManagerToRestore = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        LockingKeyboardFocusManager newFocusManager = new LockingKeyboardFocusManager(focusManagerToRestore, this::isExclusion);
        KeyboardFocusManager.setCurrentKeyboardFocusManager(newFocusManager);
    }

    private void restoreFocusManager() {
        KeyboardFocusManager.setCurrentKeyboardFocusManager(focusManagerToRestore);
        focusManagerToRestore = null;
    }

    /**
     * Unlocks before adding because WindowLocker only acts on non-excluded windows; if the window
     * were added first, unlock(window) would skip it.
     */
    public void addExclusion(Window window) {
        if (locked) {
            windowLocker.unlock(window);
        }
        exclusions.add(window);
    }

    public void removeExclusion(Window window) {
        // Removed first so WindowLocker now treats the window as a subject and lock(window)
        // actually locks it.
        exclusions.remove(window);
        if (locked) {
            windowLocker.lock(window);
        }
    }

    private boolean isExclusion(Window window) {
        return exclusions.contains(window);
    }

    private boolean isClosable(Window window) {
        return closables.contains(window);
    }

    /**
     * Closability is read when the lock is applied and again at each windowClosing, so changes
     * take effect without relocking.
     */
    public void addClosable(Window window) {
        closables.add(window);
    }

    public void removeClosable(Window window) {
        closables.remove(window);
    }

}
