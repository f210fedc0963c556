/*
 * Stateless singleton that reports every component as focused and focus-painted, whatever its real
 * state. The private constructor leaves INSTANCE as the only way to get it.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.focus;

import javax.swing.JComponent;

public class AlwaysFocusProvider implements FocusStateProvider<JComponent> {

    public static final FocusStateProvider<JComponent> INSTANCE = new AlwaysFocusProvider();

    private AlwaysFocusProvider() {
    }

    @Override
    public boolean isFocusPainted(final JComponent component) {
        return true;
    }

    @Override
    public boolean isFocused(final JComponent component) {
        return true;
    }
}
