/*
 * Swallows mouse and key events whose component does not lie under a LockingGlassPane or inside a
 * window the exclusion predicate accepts, and hands every other event to the normal focus-manager
 * dispatch. It takes the default traversal policy from the manager it replaces, and calls to add
 * key event dispatchers or post-processors have no effect.
 */
package com.fenvetro.tos.ui.locking;

import com.fenvetro.tos.ui.user.util.Util;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyEventDispatcher;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.function.Predicate;

class LockingKeyboardFocusManager extends DefaultKeyboardFocusManager {

    /**
     * Supplied by the owner and tested at event time, so windows excluded after this manager is
     * installed are exempt at once.
     */
    private final Predicate<Window> isExclusion;

    public LockingKeyboardFocusManager(KeyboardFocusManager basedOn, Predicate<Window> isExclusion) {
        this.isExclusion = isExclusion;
        setDefaultFocusTraversalPolicy(basedOn.getDefaultFocusTraversalPolicy());
    }

    @Override
    public boolean dispatchEvent(AWTEvent e) {
        // Mouse and key events are ComponentEvents, so the cast holds; returning true reports the
        // event as handled, so it goes no further.
        if (isKeyOrMouseEvent(e) && !isTrustedComponent(((ComponentEvent) e).getComponent())) {
            return true;
        }
        return super.dispatchEvent(e);
    }

    private boolean isKeyOrMouseEvent(AWTEvent e) {
        // Matches by ID range, so every mouse event (press, drag, wheel and so on) and every key
        // event is screened, not just a chosen few.
        return e.getID() >= MouseEvent.MOUSE_FIRST && e.getID() <= MouseEvent.MOUSE_LAST ||
                e.getID() >= KeyEvent.KEY_FIRST && e.getID() <= KeyEvent.KEY_LAST;
    }

    private boolean isTrustedComponent(Component component) {
        // A component is trusted when Util.findAncestor reports a root that passes isTrustedRoot,
        // either the lock overlay itself or an excluded window.
        return Util.findAncestor(component, this::isTrustedRoot) != null;
    }

    private boolean isTrustedRoot(Component root) {
        return root instanceof LockingGlassPane ||
                root instanceof Window && isExclusion.test((Window) root);
    }

    // Dispatchers and post-processors are never registered with this manager
    @Override
    public void addKeyEventDispatcher(KeyEventDispatcher dispatcher) {
    }

    @Override
    public void addKeyEventPostProcessor(KeyEventPostProcessor processor) {
    }

}
