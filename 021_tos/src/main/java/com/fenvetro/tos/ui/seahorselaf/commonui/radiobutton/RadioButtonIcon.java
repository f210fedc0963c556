/*
 * Paints a radio button icon as nested filled circles: an outer ring in the border color, a
 * background disc, and when selected a smaller dot in the foreground color. Pixel sizes are
 * converted from font-size units once in the constructor. The Icon entry point picks a color
 * scheme from the button's enabled, pressed, rollover and selected state and hands it to an
 * overridable paintIcon, which CheckBoxIcon replaces. The color scheme is given from outside
 * through setRadioButtonColorScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.radiobutton;

import com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonIconColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.NotNull;

class RadioButtonIcon implements Icon, UIResource {
    private final int iconSize;
    private final int borderWidth; // width of circular line around icon
    private final int innerWidth; // from line to inner circle
    protected final @NotNull FontSizeResolver fontSizeResolver;
    /**
     * No constructor sets this, yet resolveState reads it, so it must be set before the first
     * paint.
     */
    protected RadioButtonColorScheme radioButtonColorScheme;

    public RadioButtonIcon(@NotNull FontSizeResolver fontSizeResolver) {
        this(
            fontSizeResolver,
            SeahorseRadioButtonDefaults.ICON_SIZE_FS,
            SeahorseRadioButtonDefaults.ICON_BORDER_WIDTH_FS,
            SeahorseRadioButtonDefaults.ICON_INNER_WIDTH_FS
        );
    }

    public RadioButtonIcon(
        @NotNull FontSizeResolver fontSizeResolver,
        float iconSizeFs,
        float borderWidthFs,
        float innerWidthFs
    ) {
        this.fontSizeResolver = fontSizeResolver;

        iconSize = fontSizeResolver.convertFontSizeToPixels(iconSizeFs);
        borderWidth = fontSizeResolver.convertFontSizeToPixels(borderWidthFs);
        innerWidth = fontSizeResolver.convertFontSizeToPixels(innerWidthFs);
    }

    @Override
    public void paintIcon(Component c, @NotNull Graphics g, int x, int y) {
        // The cast assumes the icon is only painted on an AbstractButton; any other component
        // throws ClassCastException.
        AbstractButton button = (AbstractButton) c;
        paintIcon(resolveState(button), button, g, x, y);
    }

    protected @NotNull RadioButtonIconColorScheme resolveState(@NotNull AbstractButton button) {
        boolean selected = button.isSelected();

        // Checked in priority order: disabled beats pressed, which beats hover; with none of them
        // the scheme's default for the selection state is used.
        if (!button.isEnabled()) {
            return radioButtonColorScheme.getIconColorScheme(ComponentState.DISABLED, selected);
        }

        if (button.getModel().isPressed()) {
            return radioButtonColorScheme.getIconColorScheme(ComponentState.PRESSED, selected);
        }

        if (button.getModel().isRollover()) {
            return radioButtonColorScheme.getIconColorScheme(ComponentState.HOVER, selected);
        }

        return radioButtonColorScheme.getIconColorScheme(selected);
    }

    protected void paintIcon(@NotNull RadioButtonIconColorScheme colorScheme, @NotNull AbstractButton button, @NotNull Graphics g, int x, int y) {
        Color oldColor = g.getColor();

        // With iconSize 24, borderWidth 2 and innerWidth 5, the ring is 24 pixels, the background
        // disc 20 at offset 2, and the dot 10 at offset 7.
        int diam = iconSize;

        g.setColor(colorScheme.getBorderColor());
        g.fillOval(x, y, diam, diam);

        // Shrinking by the border on both sides keeps each inner circle concentric with the outer
        // one.
        diam -= 2 * borderWidth;

        g.setColor(colorScheme.getBackgroundColor());
        g.fillOval(x + borderWidth, y + borderWidth, diam, diam);

        if (button.isSelected()) {
            int offset = borderWidth + innerWidth;

            diam -= 2 * innerWidth;

            g.setColor(colorScheme.getForegroundColor());
            g.fillOval(x + offset, y + offset, diam, diam);
        }

        g.setColor(oldColor);
    }

    @Override
    public int getIconWidth() {
        // Square icon, so width and height are the same.
        return iconSize;
    }

    @Override
    public int getIconHeight() {
        return iconSize;
    }

    public void setRadioButtonColorScheme(@NotNull RadioButtonColorScheme radioButtonColorScheme) {
        this.radioButtonColorScheme = radioButtonColorScheme;
    }
}
