/*
 * Reports, per component, whether focus is painted and whether it counts as focused.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.focus;

import javax.swing.JComponent;

public interface FocusStateProvider<T extends JComponent> {
    boolean isFocusPainted(T t);

    boolean isFocused(T t);
}
