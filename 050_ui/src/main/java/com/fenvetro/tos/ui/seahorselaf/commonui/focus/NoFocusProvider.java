/*
 * Singleton that answers false to both questions, so no component is ever reported as focused or
 * focus-painted. The private constructor leaves INSTANCE, or getInstance with its unchecked cast
 * to any JComponent subtype, as the only way to obtain it.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.focus;

import javax.swing.JComponent;

public class NoFocusProvider implements FocusStateProvider<JComponent> {

    public static final FocusStateProvider<JComponent> INSTANCE = new NoFocusProvider();

    public static <T extends JComponent> FocusStateProvider<T> getInstance() {
        return (FocusStateProvider<T>) INSTANCE;
    }

    private NoFocusProvider() {
    }

    @Override
    public boolean isFocusPainted(final JComponent component) {
        return false;
    }

    @Override
    public boolean isFocused(final JComponent component) {
        return false;
    }
}
