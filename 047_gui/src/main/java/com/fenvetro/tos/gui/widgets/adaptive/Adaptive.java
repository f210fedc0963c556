package com.fenvetro.tos.gui.widgets.adaptive;

/**
 * Marks a decoration that looks its colours up in {@link javax.swing.UIManager} each time it
 * paints, so it follows a look-and-feel change without being rebuilt.
 */
public interface Adaptive {
}
