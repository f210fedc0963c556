/*
 * Mirrors the CTRL, ALT and SHIFT modifier state into three boolean properties of a context. bind
 * registers a global AWT listener once per context, guarded by the INITIALIZED flag. That listener
 * overwrites all three flags from every key, mouse or mouse-motion event it sees anywhere in the
 * application.
 */
package com.fenvetro.tos.widgets;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;

/**
 * Statically accessible and explicetly bindable class expose real-time state of CTRL, ALT, SHIFT keys.
 */
public class ModifierKeysAdapter {
    public static final BooleanKey CTRL_PRESSED = new BooleanKey();
    public static final BooleanKey ALT_PRESSED = new BooleanKey();
    public static final BooleanKey SHIFT_PRESSED = new BooleanKey();
    /**
     * Marks a context whose listener is already registered; it is bound and set only after
     * registration.
     */
    private static final BooleanKey INITIALIZED = new BooleanKey();

    private ModifierKeysAdapter() {}

    public static void bind(final ContextDescriptor cd) {
        if (INITIALIZED.getValue(cd))
            return;
        cd.bind((PropertyKey) CTRL_PRESSED);
        cd.bind((PropertyKey) ALT_PRESSED);
        cd.bind((PropertyKey) SHIFT_PRESSED);
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent event) {
                if (event instanceof InputEvent) {
                    InputEvent inputEvent = (InputEvent) event;
                    CTRL_PRESSED.setValue(cd, inputEvent.isControlDown());
                    // AltGr also counts as ALT.
                    ALT_PRESSED.setValue(cd, inputEvent.isAltDown() || inputEvent.isAltGraphDown());
                    SHIFT_PRESSED.setValue(cd, inputEvent.isShiftDown());
                }
            }
        }, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        cd.bind((PropertyKey) INITIALIZED);
        INITIALIZED.setValue(cd, true);
    }
}
