/*
 * Reports a component's state to code expecting a ButtonStateProvider, passing through only the
 * enabled flag; hover, pressed, transparent and selected always read false.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.textinput;

import com.fenvetro.tos.ui.seahorselaf.commonui.border.ButtonStateProvider;

import javax.swing.JComponent;

public class EnabledStateProvider implements ButtonStateProvider<JComponent> {
    public static final ButtonStateProvider<JComponent> INSTANCE = new EnabledStateProvider();

    public static <T extends JComponent> ButtonStateProvider<T> getInstance() {
        // The double cast lets the one shared instance serve any JComponent subtype, which holds
        // because every method only calls JComponent methods.
        return (ButtonStateProvider<T>) (ButtonStateProvider) INSTANCE;
    }

    @Override
    public boolean isEnabled(JComponent button) {
        return button.isEnabled();
    }

    @Override
    public boolean isHover(JComponent button) {
        return false;
    }

    @Override
    public boolean isPressed(JComponent button) {
        return false;
    }

    @Override
    public boolean isTransparent(JComponent button) {
        return false;
    }

    @Override
    public boolean isSelected(JComponent button) {
        return false;
    }
}
