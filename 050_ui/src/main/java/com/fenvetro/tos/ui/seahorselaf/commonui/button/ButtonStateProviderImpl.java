/*
 * Reads enabled, rollover, pressed, content-area-filled and selected state directly from an
 * AbstractButton and its model. The private constructor leaves DEFAULT as the only instance.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.button;

import com.fenvetro.tos.ui.seahorselaf.commonui.border.ButtonStateProvider;

import javax.swing.AbstractButton;

/**
 * The class provides {@link ButtonStateProvider} implementation for {@link AbstractButton}.
 */
public class ButtonStateProviderImpl implements ButtonStateProvider<AbstractButton> {
    public static final ButtonStateProvider<AbstractButton> DEFAULT = new ButtonStateProviderImpl();

    private ButtonStateProviderImpl() {
        // don't instantiate
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEnabled(AbstractButton button) {
        return button.isEnabled();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isHover(AbstractButton component) {
        // The model's rollover flag is only tracked while rolloverEnabled is on.
        return component.getModel().isRollover();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isPressed(AbstractButton component) {
        return component.getModel().isPressed();
    }

    @Override
    public boolean isTransparent(AbstractButton b) {
        // Transparent means the content area is not filled, which makes paintBackground skip the
        // fill.
        return !b.isContentAreaFilled();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSelected(AbstractButton button) {
        return button.isSelected();
    }
}
