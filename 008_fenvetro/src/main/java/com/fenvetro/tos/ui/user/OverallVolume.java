/*
 * Holds one shared Integer PropertyKey, VOLUME_KEY, and its private constructor prevents
 * instances.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.pcontext.PropertyKey;

public class OverallVolume {
    public static final PropertyKey<Integer> VOLUME_KEY = new PropertyKey<>();

    private OverallVolume() {}
}
