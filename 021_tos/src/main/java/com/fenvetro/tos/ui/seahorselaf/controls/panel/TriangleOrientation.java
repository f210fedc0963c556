package com.fenvetro.tos.ui.seahorselaf.controls.panel;

/**
 * The enumeration of available triangle orientations
 */
public enum TriangleOrientation {
    /**
     * Declaration order sets ordinals: UP is 0, DOWN is 1.
     */
    UP,
    DOWN
}
