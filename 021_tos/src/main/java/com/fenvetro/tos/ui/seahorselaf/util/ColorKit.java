/*
 * Immutable set of four colours for the states of a control, with resolve choosing one colour from
 * the state flags.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import java.awt.Color;

public class ColorKit {

    private final Color normal;
    private final Color rollover;
    private final Color pressed;
    private final Color disabled;

    /**
     * Uses normal for rollover and pressed as well, so only the disabled state changes the colour.
     */
    public ColorKit(Color normal, Color disabled) {
        this(normal, normal, normal, disabled);
    }

    public ColorKit(Color normal, Color rollover, Color pressed) {
        this(normal, rollover, pressed, normal);
    }

    public ColorKit(Color normal, Color rollover, Color pressed, Color disabled) {
        this.normal = normal;
        this.rollover = rollover;
        this.pressed = pressed;
        this.disabled = disabled;
    }

    public Color getNormal() {
        return normal;
    }

    public Color getRollover() {
        return rollover;
    }

    public Color getPressed() {
        return pressed;
    }

    public Color getDisabled() {
        return disabled;
    }

    /**
     * The priority is disabled, then pressed, then rollover, then normal. For example,
     * resolve(true, true, false) gives pressed, and any call with isDisabled set to true gives
     * disabled.
     */
    public Color resolve(boolean isRollover, boolean isPressed, boolean isDisabled) {
        return isDisabled ? disabled : (isPressed ? pressed : (isRollover ? rollover : normal));
    }
}
