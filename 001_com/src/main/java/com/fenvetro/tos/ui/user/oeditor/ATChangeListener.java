package com.fenvetro.tos.ui.user.oeditor;

/**
 * Listener for {@link com.fenvetro.tos.ui.user.oeditor.ATChangeEvent}.
 * The implementers of this listener can receive editor model change events.
 */
public interface ATChangeListener {

    /**
     * Receives one event per change batch; getChanges lists every field that changed.
     */
    void modelChanged(ATChangeEvent e);

}
