/*
 * Delivers each collapsed notification as an ActionEvent with id 0 and a null command; the source
 * falls back to this controller when none is given.
 */
package com.fenvetro.tos.ui.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CollapseActionEventController extends AbstractCollapseActionController<ActionListener> {

    private final Object source;

    public CollapseActionEventController(Object source) {
        this.source = source == null ? this : source;
    }

    @Override
    protected void fireListenerImmediately(ActionListener listener) {
        listener.actionPerformed(new ActionEvent(source, 0, null));
    }
}
