package com.fenvetro.tos.ui.seahorselaf.util;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.function.Consumer;

/**
 * {@link FocusListener}, that passes both focus gained and focus lost events to a single {@link Consumer}.<br>
 * It can be useful when somebody want to react on focus changes without implementing {@link FocusListener} interface.
 */
public class SingleFocusListener implements FocusListener {

    /**
     * Gets both gained and lost events. FocusEvent.getID tells them apart. A null consumer fails
     * on the first event.
     */
    private final Consumer<FocusEvent> listener;

    public SingleFocusListener(Consumer<FocusEvent> listener) {
        this.listener = listener;
    }

    @Override
    public void focusGained(FocusEvent e) {
        listener.accept(e);
    }

    @Override
    public void focusLost(FocusEvent e) {
        listener.accept(e);
    }

}
