/*
 * Provides an opaque pane that covers a window while it is locked, showing a LockedPlaceholder
 * inside a panel that holds the keyboard focus. The constructor swallows mouse input on the pane,
 * makes the pane a focus cycle root with no up-cycle keys so traversal cannot leave it, and sets
 * an opaque black background. canUnlockFromHere decides whether the placeholder's shader is shown;
 * update() applies that setting and requests focus again.
 */
package com.fenvetro.tos.ui.locking;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.util.Collections;

import javax.swing.JPanel;

class LockingGlassPane extends JPanel {
    private final LockedPlaceholder placeholder;
    private boolean canUnlockFromHere;
    private final JPanel topmostFocusOwner;

    public LockingGlassPane(UnlockDialogActivator unlockFormActivator, boolean canUnlockFromHere) {
        this.canUnlockFromHere = canUnlockFromHere;
        interceptMouseEvents();
        makeFocusCycleWithNoWayOut();
        suppressTransparency();

        placeholder = new LockedPlaceholder(unlockFormActivator);

        topmostFocusOwner = new JPanel(new BorderLayout());
        topmostFocusOwner.add(placeholder, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(topmostFocusOwner, BorderLayout.CENTER);
        update();
    }

    private void interceptMouseEvents() {
        // The empty listeners make this pane the target of mouse clicks, motion and wheel events,
        // so those events do not reach the components underneath.
        addMouseListener(new MouseAdapter() {
        });
        addMouseMotionListener(new MouseMotionAdapter() {
        });
        addMouseWheelListener((MouseWheelEvent e) -> {
        });
    }

    private void makeFocusCycleWithNoWayOut() {
        setFocusCycleRoot(true);
        // With no up-cycle keys, focus can only move among components inside the pane.
        setFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, Collections.emptySet());
    }

    private void suppressTransparency() {
        setBackground(new Color(0, 0, 0, 255));
    }

    public void deploy() {
        // The pane is made visible first, because requestFocusInWindow can only succeed for a
        // showing component.
        setVisible(true);
        topmostFocusOwner.requestFocusInWindow();
    }

    public void setCanUnlockFromHere(boolean canUnlockFromHere) {
        // Skips the update and the focus request when the value has not changed.
        if (this.canUnlockFromHere == canUnlockFromHere) {
            return;
        }

        this.canUnlockFromHere = canUnlockFromHere;
        update();
    }

    private void update() {
        // The shader is shown when unlocking is not allowed from this window.
        placeholder.setDisabled(!canUnlockFromHere);
        topmostFocusOwner.requestFocusInWindow();
    }
}
