/*
 * Reports a button's focus-painted flag and its keyboard focus directly from the button, shared
 * through the DEFAULT instance.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.button;

import com.fenvetro.tos.ui.seahorselaf.commonui.focus.FocusStateProvider;

import javax.swing.AbstractButton;

/**
 * The class provides {@link FocusStateProvider} implementation for {@link AbstractButton}.
 */
public class ButtonFocusProviderImpl implements FocusStateProvider<AbstractButton> {
    public static final FocusStateProvider<AbstractButton> DEFAULT = new ButtonFocusProviderImpl();

    @Override
    public boolean isFocusPainted(AbstractButton component) {
        return component.isFocusPainted();
    }

    @Override
    public boolean isFocused(AbstractButton component) {
        return component.hasFocus();
    }
}
