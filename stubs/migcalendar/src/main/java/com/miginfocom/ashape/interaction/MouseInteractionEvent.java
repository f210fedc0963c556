// Stand-in for com.miginfocom.ashape.interaction.MouseInteractionEvent of MiG Calendar, the
// outside calendar component library that no registry serves.
package com.miginfocom.ashape.interaction;

import java.awt.event.MouseEvent;
import java.util.EventObject;

/**
 * A mouse action on a shape: its key (MouseKeyInteractor.MOUSE_CLICK, ...), the mouse event and
 * the interactor that knows what was acted on.
 */
public class MouseInteractionEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final Object eventKey;
    private final transient MouseEvent originalEvent;
    private final transient MouseKeyInteractor interactor;

    public MouseInteractionEvent(Object source, Object eventKey, MouseEvent originalEvent, MouseKeyInteractor interactor) {
        super(source);
        this.eventKey = eventKey;
        this.originalEvent = originalEvent;
        this.interactor = interactor;
    }

    public Object getEventKey() {
        return eventKey;
    }

    public MouseEvent getOriginalEvent() {
        return originalEvent;
    }

    public MouseKeyInteractor getMouseKeyInteractor() {
        return interactor;
    }
}
