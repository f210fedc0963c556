/*
 * Holds the frame's current state (INITIAL, MENU, WIDGET or REMOVE) and tells registered listeners
 * about each change. Only code in this package can set it.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.frame;

import java.util.ArrayList;
import java.util.List;

public class WidgetFrameStateModel {

    private final List<Listener> listeners = new ArrayList<>();

    private State state;

    public WidgetFrameStateModel(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    /**
     * Setting the same state again does nothing. Otherwise listeners are called in the order they
     * were added, on the calling thread.
     */
    void setState(State newState) {
        if (newState != state) {
            state = newState;
            fireStateListeners(state);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void fireStateListeners(State state) {
        listeners.forEach(it -> it.stateChanged(state));
    }

    public interface Listener {

        void stateChanged(State state);
    }

    public enum State {

        INITIAL,

        MENU,

        WIDGET,

        REMOVE
    }
}
