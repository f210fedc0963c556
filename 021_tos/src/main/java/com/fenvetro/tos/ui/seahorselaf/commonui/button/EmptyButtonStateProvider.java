package com.fenvetro.tos.ui.seahorselaf.commonui.button;

import com.fenvetro.tos.ui.seahorselaf.commonui.border.ButtonStateProvider;

import javax.swing.JComponent;

/**
 * An empty {@link ButtonStateProvider} implementation.
 */
public class EmptyButtonStateProvider implements ButtonStateProvider<JComponent> {
    /**
     * Returns an empty state provider singleton.
     * @param <T> the button type
     * @return the empty state provider singleton
     */
    @SuppressWarnings("unchecked")
    public static <T extends JComponent> ButtonStateProvider<T> getInstance() {
        // The double cast through the raw type lets one instance serve every button type. This
        // works because no method reads its argument.
        return (ButtonStateProvider<T>) (ButtonStateProvider) INSTANCE;
    }

    public static final ButtonStateProvider<JComponent> INSTANCE = new EmptyButtonStateProvider();

    private EmptyButtonStateProvider() {
    }

    /**
     * Whatever is passed, including null, the button reads as enabled and never hovered, pressed,
     * transparent or selected.
     */
    public boolean isEnabled(JComponent button) {
        return true;
    }

    @Override
    public boolean isHover(JComponent button) {
        return false;
    }

    public boolean isPressed(JComponent button) {
        return false;
    }

    public boolean isTransparent(JComponent button) {
        return false;
    }

    public boolean isSelected(JComponent button) {
        return false;
    }
}
