// Stand-in for com.miginfocom.ashape.interaction.MouseKeyInteractor of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.ashape.interaction;

import com.miginfocom.util.PropertyKey;

/**
 * Turns mouse actions on a thing (an activity view) into interaction events.
 */
public class MouseKeyInteractor {
    public static final PropertyKey MOUSE_CLICK = new PropertyKey("mouseClick");
    public static final PropertyKey MOUSE_DOUBLE_CLICK = new PropertyKey("mouseDoubleClick");

    private final Object interacted;

    public MouseKeyInteractor(Object interacted) {
        this.interacted = interacted;
    }

    /**
     * The thing the mouse acted on.
     */
    public Object getInteracted() {
        return interacted;
    }
}
