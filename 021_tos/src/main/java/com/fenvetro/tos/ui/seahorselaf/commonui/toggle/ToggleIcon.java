/*
 * Paints a toggle switch as an icon whose sizes are derived from font-size units. It draws a
 * rounded body framed by a top and a bottom border strip, then a switcher knob placed by the
 * toggle's position, then a focus border around everything. Colors depend on the enabled state
 * first and on the position second. The focus border's insets are read once at construction and
 * used both for painting and for the reported icon size, so the two always agree.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.toggle;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseInvertDrawingCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.DefaultFocusProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.SeahorseFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.Toggle;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.TogglePosition;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Icon for single toggle button
 */
class ToggleIcon implements Icon {

    private final FontSizeResolver fontSizeResolver;
    private final ToggleColorScheme toggleColorScheme;
    private final SwitcherIcon switcherIcon;
    private final Border focusBorder;
    private final Insets focusBorderInsets;

    public ToggleIcon(FontSizeResolver fontSizeResolver, FontResolver fontResolver, ToggleColorScheme toggleColorScheme) {
        this.fontSizeResolver = fontSizeResolver;
        this.toggleColorScheme = toggleColorScheme;
        this.switcherIcon = new SwitcherIcon(fontSizeResolver, fontResolver, toggleColorScheme);
        this.focusBorder = createFocusBorder(fontSizeResolver, toggleColorScheme);
        // Insets are taken once, with no component, and reused for every paint and size query.
        this.focusBorderInsets = focusBorder.getBorderInsets(null);
    }

    private static CompoundBorder createFocusBorder(FontSizeResolver fontSizeResolver,
            ToggleColorScheme toggleColorScheme) {
        SeahorseFocusBorder<Toggle> outsideBorder =
                new SeahorseFocusBorder<>(fontSizeResolver,
                        toggleColorScheme.getFocusColorScheme(),
                        DefaultFocusProvider.getInstance(),
                        null,
                        false,
                        Rounding.STANDARD);
        SeahorseLineBorderImpl insideBorder = new SeahorseLineBorderImpl(fontSizeResolver, null);
        // The inner line border copies the focus border's arc multiplier so both outlines round
        // their corners alike.
        insideBorder.setArcMultiplier(outsideBorder.getArcMultiplier());
        return new SeahorseInvertDrawingCompoundBorder(outsideBorder, insideBorder);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // The component must be a Toggle; any other component makes this cast throw.
        final Toggle toggle = (Toggle) c;
        Color oldColor = g.getColor();

        g.translate(x, y);
        // The body and knob are drawn relative to the inner corner of the focus border insets.
        g.translate(focusBorderInsets.left, focusBorderInsets.top);

        // Three equal rects are shifted down by 0, 2 and 1 border thicknesses; the body goes last
        // and covers the middle, leaving strips of the top color above and the bottom color below.
        // With thickness 2 and height 24 px, top spans 0–24, bottom 4–28 and body 2–26, so the
        // visible strips are 0–2 and 26–28.
        paintRoundRect(g, resolveTopBorderColor(toggle), 0);
        paintRoundRect(g, resolveBottomBorderColor(toggle), 2);
        paintRoundRect(g, resolveBodyColor(toggle), 1);

        paintSwitcherIcon(toggle, g);

        // Only the inset shift is undone, so the focus border is painted from the icon origin over
        // the full icon size.
        g.translate(-focusBorderInsets.left, -focusBorderInsets.top);

        paintFocusBorder(toggle, g);

        g.translate(-x, -y);
        g.setColor(oldColor);
    }

    private void paintRoundRect(Graphics g, Color color, int offsetMultiplier) {
        int yOffset = offsetMultiplier * calcBorderThickness();
        int width = calcBodyWidth();
        int height = calcBodyHeight();
        // All three rects share this corner diameter, so their outlines stay parallel.
        int arcDiameter = fontSizeResolver.convertFontSizeToPixels(0.2f);

        g.setColor(color);

        g.translate(0, yOffset);
        g.fillRoundRect(0, 0, width, height, arcDiameter, arcDiameter);
        g.translate(0, -yOffset);
    }

    private void paintSwitcherIcon(Toggle toggle, Graphics g) {
        int margin = fontSizeResolver.convertFontSizeToPixels(0.1f);
        // A RIGHT toggle puts the knob against the right margin and any other position puts it at
        // the left margin; its top lines up with the body, one border thickness down.
        int xOffset = toggle.getPosition() == TogglePosition.RIGHT
                ? calcBodyWidth() - margin - switcherIcon.getIconWidth()
                : margin;
        int yOffset = calcBorderThickness();

        switcherIcon.paintIcon(toggle, g, xOffset, yOffset);
    }

    private void paintFocusBorder(Toggle toggle, Graphics g) {
        focusBorder.paintBorder(toggle, g, 0, 0, getIconWidth(), getIconHeight());
    }

    private Color resolveTopBorderColor(Toggle toggle) {
        // Disabled overrides position, and any position other than RIGHT takes the left colors;
        // the body and bottom resolvers follow the same rule.
        return !toggle.isEnabled()
                ? toggleColorScheme.getTopBorderDisabledColor()
                : toggle.getPosition() == TogglePosition.RIGHT
                        ? toggleColorScheme.getTopBorderRightColor()
                        : toggleColorScheme.getTopBorderLeftColor();
    }

    private Color resolveBottomBorderColor(Toggle toggle) {
        return !toggle.isEnabled()
                ? toggleColorScheme.getBottomBorderDisabledColor()
                : toggle.getPosition() == TogglePosition.RIGHT
                        ? toggleColorScheme.getBottomBorderRightColor()
                        : toggleColorScheme.getBottomBorderLeftColor();
    }

    private Color resolveBodyColor(Toggle toggle) {
        return !toggle.isEnabled()
                ? toggleColorScheme.getBodyDisabledColor()
                : toggle.getPosition() == TogglePosition.RIGHT
                        ? toggleColorScheme.getBodyRightColor()
                        : toggleColorScheme.getBodyLeftColor();
    }

    private int calcBorderThickness() {
        return fontSizeResolver.convertFontSizeToPixels(0.1f);
    }

    private int calcBodyHeight(){
        return fontSizeResolver.convertFontSizeToPixels(1.2f);
    }

    private int calcBodyWidth(){
        return fontSizeResolver.convertFontSizeToPixels(2.0f);
    }

    @Override
    public int getIconWidth() {
        return calcBodyWidth() + focusBorderInsets.left + focusBorderInsets.right;
    }

    @Override
    public int getIconHeight() {
        // Both strips are added because the body starts one thickness down and the bottom strip
        // reaches one thickness below it; the width has no strips.
        return calcBodyHeight() + 2 * calcBorderThickness() + focusBorderInsets.top + focusBorderInsets.bottom;
    }
}
