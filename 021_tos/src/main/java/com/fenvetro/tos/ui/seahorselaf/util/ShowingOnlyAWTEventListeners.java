package com.fenvetro.tos.ui.seahorselaf.util;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Utility class for adding AWTEventListener bound to a component. The listener is added into AWT Toolkit only while the component is showing,
 * and removed while the component is not showing.
 */
public class ShowingOnlyAWTEventListeners {

    /**
     * Lazy init without locking, so getInstance must stay on one thread to guarantee a single
     * instance.
     */
    private static ShowingOnlyAWTEventListeners instance;

    public static ShowingOnlyAWTEventListeners getInstance() {
        if (instance == null) {
            instance = new ShowingOnlyAWTEventListeners();
        }
        return instance;
    }

    private ShowingOnlyAWTEventListeners() {
    }

    /**
     * Registers AWT event {@code listener} while given {@code component} is showing. The event filter is passed by {@code eventMask}
     * @param component - the component whose showing state is tracked
     * @param listener - the listener to be registered
     * @param eventMask - the event filter
     * @see Toolkit#addAWTEventListener(AWTEventListener, long)
     */
    public void addListener(final Component component, final AWTEventListener listener, long eventMask) {
        // Each call adds its own tracker, which registers the listener at once if the component is
        // already showing.
        component.addHierarchyListener(new ShowingTracker(component, listener, eventMask));
    }

    /**
     * Unregisters AWT event {@code listener} from given {@code component}
     * @param component - the component that has registered listener
     * @param listener - the listener to be unregistered
     * @see Toolkit#removeAWTEventListener(AWTEventListener)
     */
    public void removeListener(final Component component, final AWTEventListener listener) {
        // Matching uses equals on the listener, so every tracker for it on this component is
        // removed, whatever its mask.
        Collection<ShowingTracker> listenersToRemove = Arrays.stream(component.getHierarchyListeners())
            .filter(hl -> hl instanceof ShowingTracker && ((ShowingTracker) hl).getListener().equals(listener))
            .map(hl -> (ShowingTracker)hl)
            .collect(Collectors.toList());

        listenersToRemove.forEach(st -> {
            component.removeHierarchyListener(st);
            // Unregisters from the Toolkit even when not showing. Removing a listener that is not
            // registered has no effect.
            st.dispose();
        });

    }

    private static class ShowingTracker implements HierarchyListener {
        private final Component component;
        private final AWTEventListener listener;
        private final long eventMask;

        /**
         * Starts false to match the unregistered state, so the first setShowing(true) registers
         * the listener.
         */
        private boolean showing;

        public ShowingTracker(Component component, AWTEventListener listener, long eventMask) {
            this.component = component;
            this.listener = listener;
            this.eventMask = eventMask;
            setShowing(component.isShowing());
        }

        public AWTEventListener getListener() {
            return listener;
        }

        public void dispose() {
            Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
        }

        @Override
        public void hierarchyChanged(HierarchyEvent e) {
            // Only SHOWING_CHANGED matters. Other hierarchy changes are ignored.
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                setShowing(component.isShowing());
            }
        }

        private void setShowing(boolean newShowing) {
            // This guard keeps add and remove paired, so one tracker never registers the listener
            // twice.
            if (newShowing == showing) return;
            showing = newShowing;

            if (showing) {
                Toolkit.getDefaultToolkit().addAWTEventListener(listener, eventMask);
            } else {
                Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
            }
        }

    }
}
