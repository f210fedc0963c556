/*
 * Line border of fixed thickness. Its color is the hover color while the state provider reports
 * the component as hovered, and null otherwise. updateColorIfNeeded has to run before painting for
 * the color to follow the hover state. The border also supplies clip-background insets: its own
 * border insets when clipping is enabled, or all zeros when it is not.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.colorchooser;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.BorderWithClipBackgroundInsets;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.ButtonStateProvider;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.plaf.UIResource;

public class SeahorseHoverBorder<T extends JComponent> extends SeahorseLineBorderImpl implements BorderWithClipBackgroundInsets, UIResource {
    public static final float THICKNESS = 0.2f;
    private static final float ARC_MULTIPLIER = 0.75f;

    private final Color hoverColor;
    private final ButtonStateProvider<T> buttonStateProvider;
    private final boolean clipBorder;

    public SeahorseHoverBorder(FontSizeResolver fontSizeResolver,
                               Color hoverColor,
                               ButtonStateProvider<T> buttonStateProvider,
                               Float focusArcMultiplier,
                               boolean clipBorder) {
        // The line starts with no color, 0.2 thickness, and an arc multiplier of 0.75 whenever the
        // given one is null.
        super(fontSizeResolver, null,
            THICKNESS, focusArcMultiplier == null ? ARC_MULTIPLIER : focusArcMultiplier);
        this.hoverColor = hoverColor;
        this.buttonStateProvider = buttonStateProvider;
        this.clipBorder = clipBorder;
    }

    public void updateColorIfNeeded(Component c) {
        // Every call overwrites the line color, so once hover ends the next call sets it back to
        // null.
        setLineColor(calculateCurrentBorderColor(buttonStateProvider, (T) c));
    }

    protected Color calculateCurrentBorderColor(ButtonStateProvider<T> stateProvider, T t) {
        if (stateProvider.isHover(t)) {
            return hoverColor;
        }
        // Any state other than hover yields null.
        return null;
    }

    public Insets getClipBackgroundInsets(Component c, Insets insets) {
        // The caller's Insets object is either replaced by getBorderInsets' result or zeroed in
        // place, and then returned.
        if (clipBorder) {
            // return correct insets to draw border with active color
            insets = getBorderInsets(c, insets);
        } else {
            // don't clip background under border
            insets.set(0, 0, 0, 0);
        }
        return insets;
    }
}
