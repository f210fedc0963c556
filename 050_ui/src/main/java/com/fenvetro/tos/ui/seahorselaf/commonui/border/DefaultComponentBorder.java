/*
 * Builds and paints a two-layer component border: an optional outer layer that is either a focus
 * outline or a blank bottom strip reserving room for a shadow, and an optional inner layer that is
 * a state-coloured line, possibly wrapped with an inner glow. Painting goes through
 * InvertDrawingCompoundBorder, so the inner layer is drawn first and the outer one on top. Before
 * the layers are drawn, paintBorder may add a rounded shadow along the bottom edge while the
 * component is not focused. The line colour is chosen from the ButtonStateProvider and
 * FocusStateProvider each time updateColorIfNeeded runs.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.border;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.FocusStateProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.SeahorseFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.Nullable;

public class DefaultComponentBorder<T extends JComponent> extends InvertDrawingCompoundBorder implements UIResource {
    /**
     * Line border that starts with no colour; updateColorIfNeeded supplies one from the
     * component's current state.
     */
    private static class InnerBorder<T extends JComponent> extends SeahorseLineBorderImpl {
        private final ButtonStateProvider<T> buttonStateProvider;
        private final FocusStateProvider<T> focusStateProvider;

        private final BorderColorScheme borderColorScheme;

        public InnerBorder(FontSizeConverter fsc, ButtonStateProvider<T> buttonStateProvider, FocusStateProvider<T> focusStateProvider,
                           BorderColorScheme borderColorScheme, float thickness,
                           @Nullable Float borderArcMultiplier, Rounding rounding) {
            // A null arc multiplier falls back to 1.
            super(fsc, null, thickness, borderArcMultiplier == null ? 1 : borderArcMultiplier, rounding);
            this.focusStateProvider = focusStateProvider;
            this.buttonStateProvider = buttonStateProvider;
            this.borderColorScheme = borderColorScheme;
        }

        @Override
        protected void updateColorIfNeeded(Component c) {
            // Order matters: disabled is tested first, so a component that is both disabled and
            // focused gets the disabled colour.
            if (!buttonStateProvider.isEnabled((T) c)) {
                setLineColor(borderColorScheme.getDisabledBorderColor());
            } else if (focusStateProvider.isFocused((T) c)) {
                setLineColor(borderColorScheme.getFocusedBorderColor());
            } else {
                setLineColor(borderColorScheme.getBorderColor());
            }
        }
    }

    private final FocusStateProvider<T> focusStateProvider;
    private final BorderColorScheme borderColorScheme;

    /**
     * Pixel line width from the converter; paintBorder uses twice this value to size and inset the
     * bottom shadow.
     */
    private final int thickness;

    public DefaultComponentBorder(FontSizeConverter fsc, @Nullable FocusColorScheme focusColorScheme,
                                  BorderColorScheme borderColorScheme, @Nullable InnerGlowColorScheme innerGlowColorScheme,
                                  FocusStateProvider<T> focusStateProvider, ButtonStateProvider<T> buttonStateProvider, float lineThickness,
                                  Float borderArcMultiplier, Float focusArcMultiplier,
                                  boolean clipFocusBackground, Rounding rounding) {

        // The implicit super call uses the protected no-argument constructor, which leaves both
        // layers null, so they are assigned here. Either layer can still end up null, depending on
        // which schemes were given.
        this.outsideBorder = createOuterBorder(fsc, borderColorScheme, focusColorScheme, focusStateProvider, focusArcMultiplier, clipFocusBackground, rounding);
        this.insideBorder = createInnerBorder(fsc, borderColorScheme, innerGlowColorScheme, focusStateProvider, buttonStateProvider, lineThickness, borderArcMultiplier, rounding);
        // A null provider throws NullPointerException here, so the border is never built without
        // one.
        this.focusStateProvider = Objects.requireNonNull(focusStateProvider);
        this.borderColorScheme = borderColorScheme;
        this.thickness = SeahorseUIUtil.getLineThickness(fsc);
    }

    /**
     * Lets subclasses supply ready-made layers. A null borderColorScheme turns off the bottom
     * shadow through needToPaintExternalBottomShadow.
     */
    protected DefaultComponentBorder(Border outsideBorder, Border insideBorder, FontSizeConverter fsc,
                                     FocusStateProvider<T> focusStateProvider, BorderColorScheme borderColorScheme) {
        super(outsideBorder, insideBorder);
        this.focusStateProvider = Objects.requireNonNull(focusStateProvider);
        this.borderColorScheme = borderColorScheme;
        this.thickness = SeahorseUIUtil.getLineThickness(fsc);
    }

    /**
     * A focus scheme gives a focus outline. Without one, a border scheme that has a shadow colour
     * gives an empty border whose bottom inset is one line thick, for example (0, 0, 1, 0) at 1
     * px. Otherwise the outer layer is null.
     */
    private Border createOuterBorder(FontSizeConverter fsc, BorderColorScheme borderColorScheme, @Nullable FocusColorScheme focusColorScheme, FocusStateProvider<T> focusStateProvider,
                                     Float focusArcMultiplier, boolean clipFocusBackground, Rounding rounding) {
        Border outerBorder;
        if (focusColorScheme == null) {
            if (borderColorScheme == null || borderColorScheme.getBorderShadowColor() == null) {
                outerBorder = null;
            } else {
                outerBorder = new EmptyBorderWithClipBackgroundInsets(0, 0, SeahorseUIUtil.getLineThickness(fsc), 0);
            }
        } else {
            outerBorder = new SeahorseFocusBorder<>(fsc, focusColorScheme, focusStateProvider, focusArcMultiplier,
                    clipFocusBackground, rounding);
        }
        return outerBorder;
    }

    /**
     * With a glow scheme, the line becomes the outer part of a nested compound and the glow the
     * inner part. If there is no border scheme, the glow sits alone inside a null outer part.
     */
    private Border createInnerBorder(FontSizeConverter fsc, BorderColorScheme borderColorScheme, @Nullable InnerGlowColorScheme innerGlowColorScheme,
                                     FocusStateProvider<T> focusStateProvider, ButtonStateProvider<T> buttonStateProvider, float thickness, Float borderArcMultiplier, Rounding rounding) {
        Border innerBorder = null;
        if (borderColorScheme != null) {
            innerBorder = new InnerBorder<>(fsc, buttonStateProvider, focusStateProvider, borderColorScheme, thickness, borderArcMultiplier, rounding);
        }
        if (innerGlowColorScheme != null) {
            return createInvertDrawingCompoundBorder(innerBorder, new InnerGlowBorder<>(fsc, innerGlowColorScheme, buttonStateProvider));
        } else {
            return innerBorder;
        }
    }

    /**
     * Called from the constructor, so an override runs before any subclass fields are initialised.
     */
    protected Border createInvertDrawingCompoundBorder(Border outsideBorder, Border insideBorder) {
        return new InvertDrawingCompoundBorder(outsideBorder, insideBorder);
    }

    @Override
    public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
        SeahorseUIHints.tuneGraphics(g);
        if (needToPaintExternalBottomShadow(component)) {
            Color borderShadowColor = borderColorScheme.getBorderShadowColor();
            if (borderShadowColor != null) {
                // Example: a 1 px line gives ins = 2. For a 100×30 border at (0,0), this fills a 2
                // px tall rounded strip at (2, 28) that is 96 px wide. It is painted before the
                // layers, so they draw over it.
                int ins = thickness * 2;
                int shadowY = y + height - ins;
                g.setColor(borderShadowColor);
                g.fillRoundRect(x + ins, shadowY, width - 2 * ins, ins, ins, ins);
            }
        }
        super.paintBorder(component, g, x, y, width, height);
    }

    /**
     * The shadow needs a border scheme and an unfocused component; its colour is checked for null
     * separately in paintBorder.
     */
    protected boolean needToPaintExternalBottomShadow(Component component) {
        return borderColorScheme != null && !focusStateProvider.isFocused((T) component);
    }
}
