/*
 * On macOS, installs a global key listener so that Meta plus back-quote, or the key char 0x83,
 * cycles focus through the visible frames. Shift reverses the direction.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.util.OsType;
import com.fenvetro.util.OsTypeProvider;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

/**
 * A platform specific frame switcher helper.
 *
 */
public class FrameSwitcher {
    private FrameSwitcher() {}

    /**
     * Install frame switcher helper.
     */
    public static void install() {
        // On any other OS type, nothing is installed.
        if (OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.MAC)
            installMacOsListener();
    }

    private static void installMacOsListener() {
        Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
            if (!(event instanceof KeyEvent)) {
                return;
            }
            KeyEvent key = (KeyEvent) event;
            if (key.getID() == KeyEvent.KEY_PRESSED && (key.getKeyCode() == KeyEvent.VK_BACK_QUOTE || key.getKeyChar() == (char) 0x83) &&
                (key.getModifiers() & KeyEvent.META_MASK) != 0)
            {
                cycleFrames((key.getModifiers() & KeyEvent.SHIFT_MASK) != 0);
            }
        }, AWTEvent.KEY_EVENT_MASK);
    }

    private static void cycleFrames(boolean back) {
        Frame[] frames = Frame.getFrames();
        if (frames.length > 0) {
            boolean found = false;
            // Walks the frame array twice so the search wraps past its end. Forward with three
            // frames visits indices 0,1,2,0,1,2, and backward visits 0,2,1,0,2,1.
            for (int length = frames.length, i = 0; i < length * 2; i++) {
                Frame frame = frames[(back ? length * 2 - i : i) % length];
                if (frame.isVisible()) {
                    // The first visible frame after the active one is raised. If the active frame
                    // is the only visible one, the second pass reaches it again and raises it.
                    if (found) {
                        frame.toFront();
                        break;
                    }
                    if (frame.isActive()) {
                        found = true;
                    }
                }
            }
        }
    }
}
