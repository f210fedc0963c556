/*
 * Three-state flag, stored in a context under KEY, telling whether ClientMux is on, off or not yet
 * known.
 */
package com.fenvetro.tos.ui.user.centrals.qd;

import com.fenvetro.pcontext.PropertyKey;

public enum ClientMuxAbility {
    ON, OFF, UNDEFINED;
    public static final PropertyKey<ClientMuxAbility> KEY =
        new PropertyKey<>(ClientMuxAbility.class);
}
