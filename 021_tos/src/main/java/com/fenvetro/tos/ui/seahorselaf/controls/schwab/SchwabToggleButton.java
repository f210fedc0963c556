package com.fenvetro.tos.ui.seahorselaf.controls.schwab;

import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomToggleButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of {@link javax.swing.JToggleButton} in the Schwab-style
 */
public class SchwabToggleButton extends CustomToggleButton {

    /**
     * Uses the same key as SchwabButton, so both button classes are painted by the same delegate.
     */
    private static final String UI_CLASS_ID = "SchwabButtonUI";
    private final Type type;

    /**
     * Creates {@link SchwabToggleButton}
     *
     * @param type type of the button(PRIMARY or SECONDARY)
     */
    public SchwabToggleButton(@NotNull Type type) {
        this(type, null);
    }

    /**
     * Creates {@link SchwabToggleButton}
     *
     * @param type type of the button(PRIMARY or SECONDARY)
     * @param text text to display in the button
     */
    public SchwabToggleButton(@NotNull Type type, @Nullable String text) {
        super(text);
        this.type = type;

        // Sets toggle-specific font and size schemes. SchwabTogglePanel later replaces the size
        // getter with a fixed-width one.
        setFontSettings(SchwabButtonDefaults.TOGGLE_FONT_SETTINGS);
        setSizeSchemeGetter(SchwabButtonDefaults.TOGGLE_SIZE_SCHEME_GETTER);
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    @NotNull
    public Type getType() {
        return type;
    }

    /**
     * Defines type of {@link SchwabToggleButton}
     */
    public enum Type {
        PRIMARY,
        SECONDARY
    }
}
