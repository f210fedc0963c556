package com.fenvetro.tos.ui.seahorselaf.commonui.focus;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.BorderWithClipBackgroundInsets;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.plaf.UIResource;

/**
 * Focus border, which allows setting a focus color scheme instance explicitly and supporting the calling of
 * {@link #updateColorIfNeeded(Component)}.
 */
public class SeahorseFocusBorder<T extends JComponent> extends SeahorseLineBorderImpl implements UIResource, BorderWithClipBackgroundInsets {
    /**
     * Line thickness handed to the base border together with the font size converter.
     */
    public static final float THICKNESS = 0.1F;

    // fields

    private final FocusColorScheme colorScheme;
    private final FocusStateProvider<T> focusStateProvider;
    private final boolean clipBorder;

    // constructors

    /**
     * Creates a new {@link SeahorseFocusBorder} instance based on
     * the given {@link FontSizeConverter}, focus color scheme, focus state provider, and arc multiplier.
     *
     * @param fontSizeConverter A converter to convert font sizes to pixels.
     * @param colorScheme A color scheme providing the focus color.
     * @param focusStateProvider A provider of the focus state {@code true} or {@code false}.
     * @param focusArcMultiplier The focus border's arc multiplier, {@code null} for the default one.
     * @param clipBorder Whether border should be clipped.
     * @param rounding Whether border is rounded.
     */
    public SeahorseFocusBorder(
            FontSizeConverter fontSizeConverter,
            FocusColorScheme colorScheme,
            FocusStateProvider<T> focusStateProvider,
            Float focusArcMultiplier,
            boolean clipBorder,
            final Rounding rounding
    ) {
        // Starts with no line color; updateColorIfNeeded sets one. A null arc multiplier falls
        // back to 1.5.
        super(
                fontSizeConverter,
                null,
                THICKNESS,
                focusArcMultiplier == null ? 1.5F : focusArcMultiplier,
                rounding
        );
        this.colorScheme = colorScheme;
        this.focusStateProvider = focusStateProvider;
        this.clipBorder = clipBorder;
    }
    // publics

    /**
     * Updates the border's line color based on whether focus is painted and present
     * inside the component.
     * <ul>
     *     <li>If the component is focused, set the border color to the focus color</li>
     *     <li>If the component is not focused, set the border color to {@code null}</li>
     * </ul>
     *
     * @param c The component to apply the border to.
     */
    @Override
    public void updateColorIfNeeded(final Component c) {
        // T erases to JComponent, so a component that is not a JComponent fails here with
        // ClassCastException.
        setLineColor(calculateCurrentBorderColor(focusStateProvider, (T) c));
    }

    // protecteds

    protected Color calculateCurrentBorderColor(final FocusStateProvider<T> focusStateProvider,
                                                final T component
    ) {
        // Both checks must hold, otherwise the color is null. isFocused is not called when focus
        // painting is off.
        return focusStateProvider.isFocusPainted(component) && focusStateProvider.isFocused(component)
                ? colorScheme.getFocusColor()
                : null;
    }

    // overrides

    @Override
    public Insets getClipBackgroundInsets(final Component c, final Insets insets) {
        // With clipping, the border insets are excluded from the background area.
        if (clipBorder) {
            return getBorderInsets(c, insets);
        }

        // Zeroes and returns the caller's Insets object instead of allocating a new one.
        insets.set(0, 0, 0, 0);
        return insets;
    }
}
