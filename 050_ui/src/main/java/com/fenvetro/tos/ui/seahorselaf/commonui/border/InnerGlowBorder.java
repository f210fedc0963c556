/*
 * Paints a thin rounded strip across the top edge of a button, in a colour chosen from the
 * button's state. Nothing is drawn when the scheme is null, when the provider reports the button
 * as transparent, or when the chosen colour is null. The strip height and arc are fixed in pixels
 * when the border is built.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.border;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.border.AbstractBorder;

/**
 * The simple border implementation of the inner glow for buttons and toggle buttons.
 */
public class InnerGlowBorder<T extends JComponent> extends AbstractBorder {

    private final InnerGlowColorScheme innerGlowColorScheme;
    private final ButtonStateProvider<T> buttonStateProvider;

    /**
     * Both values are computed once from the converter, so a change of scale needs a new border.
     */
    private final int thicknessPx;
    private final int thicknessArcPx;

    public InnerGlowBorder(FontSizeConverter fsc, InnerGlowColorScheme innerGlowColorScheme,
                           ButtonStateProvider<T> buttonStateProvider) {
        this.innerGlowColorScheme = innerGlowColorScheme;
        this.buttonStateProvider = buttonStateProvider;

        this.thicknessPx = SeahorseUIUtil.getLineThickness(fsc);
        this.thicknessArcPx = SeahorseDrawing.calculateArc(fsc, 1f);
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (innerGlowColorScheme == null || buttonStateProvider.isTransparent((T) c)) {
            return;
        }

        SeahorseUIHints.tuneGraphics(g);
        final Color glowColor;
        // Selected and pressed share the pressed colour and are tested before hover, so hovering
        // over a selected button keeps the pressed glow.
        if (buttonStateProvider.isSelected((T) c)) {
            glowColor = innerGlowColorScheme.getInnerGlowPressedColor();
        } else if (buttonStateProvider.isPressed((T) c)) {
            glowColor = innerGlowColorScheme.getInnerGlowPressedColor();
        } else if (buttonStateProvider.isHover((T) c)) {
            glowColor = innerGlowColorScheme.getInnerGlowHoverColor();
        } else {
            glowColor = innerGlowColorScheme.getInnerGlowColor();
        }

        if (glowColor != null) {
            // The previous colour is restored so later painting with the same Graphics is
            // unaffected.
            Color oldColor = g.getColor();
            g.setColor(glowColor);

            // The strip spans the full width and is only thicknessPx tall.
            g.fillRoundRect(x, y, width, thicknessPx, thicknessArcPx, thicknessArcPx);

            g.setColor(oldColor);
        }
    }
}
