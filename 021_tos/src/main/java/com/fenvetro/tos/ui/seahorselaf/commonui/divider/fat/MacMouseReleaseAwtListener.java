package com.fenvetro.tos.ui.seahorselaf.commonui.divider.fat;

import com.fenvetro.util.OsType;
import com.fenvetro.util.OsTypeProvider;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

/**
 * Mouse events listener that handles mouse release event
 * for {@link SeahorseFatSplitPaneDivider}.
 * <p/>
 * On mac, if mouse is released out of the form - we don't receive this event
 * in form events, so we should listen it globally as awt event
 */
public class MacMouseReleaseAwtListener implements AWTEventListener {

    /**
     * Events from every component in the application reach this listener, so the divider must
     * filter them by source.
     */
    private final SeahorseFatSplitPaneDivider divider;

    MacMouseReleaseAwtListener(SeahorseFatSplitPaneDivider divider) {
        this.divider = divider;
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        if (!(event instanceof MouseEvent)) {
            return;
        }

        MouseEvent evt = (MouseEvent) event;
        if (evt.getID() == MouseEvent.MOUSE_RELEASED) {
            // A MouseEvent source is always a Component, so the cast cannot fail.
            Component source = (Component) evt.getSource();
            divider.dispatchMouseReleaseEvent(source, evt);
        }
    }

    public void install() {
        // The toolkit keeps this listener, and through it the divider, until uninstall is called.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
    }

    public void uninstall() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }

    /**
     * Install does not check this; callers decide whether to register on other platforms.
     */
    public static boolean isMac() {
        return OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.MAC;
    }
}
