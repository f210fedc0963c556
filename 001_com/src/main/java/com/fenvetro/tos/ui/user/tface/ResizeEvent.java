/*
 * An immutable event that pairs a switchable trader interface panel with a reason, DELETE or
 * SWITCH, and is delivered to ResizeEventListener.onResize.
 */
package com.fenvetro.tos.ui.user.tface;

public class ResizeEvent {
    private final SwitchableTraderInterfacePanel source;
    private final Reason reason;

    public ResizeEvent(SwitchableTraderInterfacePanel source, Reason reason) {
        this.source = source;
        this.reason = reason;
    }

    public SwitchableTraderInterfacePanel getSource() {
        return source;
    }

    public Reason getReason() {
        return reason;
    }

    public interface ResizeEventListener {
        void onResize(ResizeEvent rei);
    }

    public enum Reason { DELETE, SWITCH }

}
