/*
 * On macOS, turns a mouse press, release or click made with the left button and Meta held into a
 * right-button event. It builds a copy with Meta removed and button 1 swapped for button 3, posts
 * the copy to the system event queue and consumes the original.
 */
package com.fenvetro.tos.ui.seahorselaf;

import com.fenvetro.tos.ui.seahorselaf.osdependent.OsFeatureChecker;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * AWT Listener for mouse events. Replaces modifiers and clicks
 */
public class SeahorseMouseAWTListener implements AWTEventListener {
    @Override
    public void eventDispatched(AWTEvent event) {
        // macOS only
        if (event instanceof MouseEvent && OsFeatureChecker.isMac()) {
            MouseEvent e = (MouseEvent) event;
            // Only these three IDs are converted; drags, moves and other mouse events pass through
            // unchanged.
            switch (e.getID()) {
                case MouseEvent.MOUSE_CLICKED:
                case MouseEvent.MOUSE_PRESSED:
                case MouseEvent.MOUSE_RELEASED: {
                    if (e.isMetaDown()) {
                        if (SwingUtilities.isLeftMouseButton(e)) {
                            // Both the old and the extended Meta bits are cleared so the reposted
                            // event fails the isMetaDown check and is not converted a second time.
                            int modifiers = e.getModifiers();
                            // remove the Meta key
                            modifiers &= ~MouseEvent.META_MASK;
                            modifiers &= ~MouseEvent.META_DOWN_MASK;

                            // Replace left button -> right button
                            if ((modifiers & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
                                modifiers &= ~MouseEvent.BUTTON1_DOWN_MASK;
                                modifiers |= MouseEvent.BUTTON3_DOWN_MASK;
                            }
                            if ((modifiers & MouseEvent.BUTTON1_MASK) != 0) {
                                modifiers &= ~MouseEvent.BUTTON1_MASK;
                                modifiers |= MouseEvent.BUTTON3_MASK;
                            }

                            // The copy keeps the original component, time, coordinates, click
                            // count and popup flag; only the modifiers and the button change.
                            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                                    new MouseEvent(e.getComponent(), e.getID(), e.getWhen(), modifiers, e.getX(), e.getY(), e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), MouseEvent.BUTTON3));

                            // Marks the original as consumed so handlers that check isConsumed
                            // skip it.
                            e.consume();
                        }
                    }
                    break;
                }
            }
        }
    }

}
