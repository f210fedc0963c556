package com.fenvetro.tos.ui.seahorselaf.controls.schwab;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of {@link javax.swing.JButton} in the Schwab-style
 */
public class SchwabButton extends CustomButton {

    /**
     * UIManager resolves the delegate by this key, so it must match the entry registered in the
     * look and feel defaults.
     */
    private static final String UI_CLASS_ID = "SchwabButtonUI";
    private final Type type;

    /**
     * Creates {@link SchwabButton}
     *
     * @param type type of the button(PRIMARY or SECONDARY)
     */
    public SchwabButton(@NotNull Type type) {
        // Null text gives a button with no label.
        this(type, null);
    }

    /**
     * Creates {@link SchwabButton}
     *
     * @param type type of the button(PRIMARY or SECONDARY)
     * @param text text to display in the button
     */
    public SchwabButton(@NotNull Type type, @Nullable String text) {
        super(text);
        this.type = type;
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    /**
     * Fixed at construction and never changes for the button's lifetime.
     */
    @NotNull
    public Type getType() {
        return type;
    }

    /**
     * Defines type of {@link SchwabButton}
     */
    public enum Type {
        PRIMARY,
        SECONDARY
    }
}
