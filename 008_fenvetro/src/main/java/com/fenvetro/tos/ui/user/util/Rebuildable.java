/*
 * Contract for objects that can rebuild themselves through a single rebuild call.
 */
package com.fenvetro.tos.ui.user.util;

public interface Rebuildable {
    void rebuild();
}
