/*
 * Singleton that always answers yes to painting focus, and takes the focused state from
 * ControlsUtil.isFocusInside for the component. getInstance returns the same INSTANCE under an
 * unchecked cast, so it fits any JComponent subtype.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.focus;

import com.fenvetro.tos.ui.seahorselaf.util.ControlsUtil;

import javax.swing.JComponent;

public class DefaultFocusProvider implements FocusStateProvider<JComponent> {

    public static final FocusStateProvider<JComponent> INSTANCE = new DefaultFocusProvider();

    public static <T extends JComponent> FocusStateProvider<T> getInstance() {
        return (FocusStateProvider<T>) INSTANCE;
    }

    @Override
    public boolean isFocusPainted(final JComponent component) {
        return true;
    }

    @Override
    public boolean isFocused(final JComponent component) {
        return ControlsUtil.isFocusInside(component);
    }
}
