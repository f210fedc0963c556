/*
 * Keeps the three context keys that drive TosPlaceholderComponent and the static helpers that set
 * them. bind must run on a descriptor before any setter, and it records whether updates are
 * allowed there. Each setter writes only when ENABLED_KEY is true, so on a descriptor bound with
 * false, text and animation requests are silently dropped. The start and stop helpers check
 * isRunning first, so they change state only on a transition.
 */
package com.fenvetro.tos.ui.controls.placeholder.tos;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

/**
 * Specific keys and corresponding methods to control TOS {@link TosPlaceholderComponent}'s
 * start and stop methods.
 */
public class TosPlaceholderStatusKeyUtil {

    /**
     * Package-private so TosPlaceholderComponent in this package can subscribe to and read the
     * same key instances it compares by identity.
     */
    static final BooleanKey ENABLED_KEY = new BooleanKey();
    static final PropertyKey<String> TEXT_KEY = new PropertyKey<>();
    static final BooleanKey ANIMATION_KEY = new BooleanKey();

    private TosPlaceholderStatusKeyUtil() {}

    public static void bind(ContextDescriptor cd, boolean enabled) {
        cd.bind(ENABLED_KEY);
        // The enabled flag is stored before the text and animation keys are bound, and every
        // setter checks it before writing.
        ENABLED_KEY.setValue(cd, enabled);
        cd.bind(TEXT_KEY);
        cd.bind(ANIMATION_KEY);
    }

    public static void setText(ContextDescriptor cd, String text) {
        if (ENABLED_KEY.getValue(cd))
            TEXT_KEY.setValue(cd, text);
    }

    public static void clearText(ContextDescriptor cd) {
        if (ENABLED_KEY.getValue(cd))
            TEXT_KEY.setValue(cd, null);
    }

    public static void setAnimation(ContextDescriptor cd, boolean animate) {
        if (ENABLED_KEY.getValue(cd))
            ANIMATION_KEY.setValue(cd, animate);
    }

    public static void startAnimation(ContextDescriptor cd) {
        if (!isRunning(cd))
            setAnimation(cd, true);
    }

    /**
     * The text is set only together with a fresh start; when the animation is already running, the
     * call leaves the current text unchanged.
     */
    public static void startAnimation(ContextDescriptor cd, String text) {
        if (!isRunning(cd)) {
            setAnimation(cd, true);
            setText(cd, text);
        }
    }

    /**
     * Stops only while the key reads true, so a repeated stop does not write the key again.
     */
    public static void stopAnimation(ContextDescriptor cd) {
        if (isRunning(cd))
            setAnimation(cd, false);
    }

    public static boolean isRunning(ContextDescriptor cd) {
        return ANIMATION_KEY.getValue(cd);
    }

}
