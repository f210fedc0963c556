/*
 * Reads java.awt.Component's private peer field from a window by reflection, rethrowing a missing
 * field or denied access as a RuntimeException.
 */
package com.fenvetro.tos.ui.user.util;

import java.awt.Component;
import java.awt.Window;
import java.awt.peer.ComponentPeer;
import java.lang.reflect.Field;

public class ReflectionUtility {
    /**
     * Reads the private {@code peer} field of the given window via reflection.
     */
    public static ComponentPeer getComponentPeer(Window w) {
        try {
            Field f = Component.class.getDeclaredField("peer");
            f.setAccessible(true);
            ComponentPeer peer = (ComponentPeer) f.get(w);
            return peer;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
