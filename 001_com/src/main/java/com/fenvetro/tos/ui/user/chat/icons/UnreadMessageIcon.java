/*
 * Paints a filled circle whose size and color follow the current Seahorse look and feel. The
 * constructor asks LAFAwareUtil to apply the look and feel where needed, and lookAndFeelUpdated
 * turns the half font size diameter into pixels and resolves the blinker color. Width and height
 * both report that pixel diameter, and getOutline gives the same circle as a shape.
 */
package com.fenvetro.tos.ui.user.chat.icons;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.Icon;

/**
 * Round badge that marks a chat room with unread messages, filled with the blinker color.
 */
public class UnreadMessageIcon implements LAFAware, Icon {

    /**
     * Badge diameter in font-size units.
     */
    private static final float DIAMETER = 0.5f;

    private static final ResourceGetter<Color> COLOR_GETTER = new SingleResourceGetter<>(laf ->
        laf.getColorScheme().getBlinkerColorScheme().getBlinkerColor());

    /**
     * Zero until lookAndFeelUpdated runs, which makes the icon zero by zero.
     */
    private int diameter; // value in the px
    private Color color;

    public UnreadMessageIcon() {
        LAFAwareUtil.updateToSeahorseIfNeeded(this);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // The copy keeps the tuning hints and color from reaching the caller's graphics and is
        // disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        SeahorseUIHints.tuneGraphics(g2);
        // Before a look and feel is applied the color is null, so the circle takes the graphics'
        // current color.
        if (color != null) {
            g2.setColor(color);
        }
        g2.fill(getOutline(x, y, 0));
        g2.dispose();
    }

    /**
     * The badge circle at x, y, grown by inset pixels on every side.
     */
    public Shape getOutline(int x, int y, int inset) {
        // For example, diameter 6 and inset 2 at (10, 10) give a 10 by 10 circle starting at (8,
        // 8).
        return new Ellipse2D.Float(x - inset, y - inset, diameter + 2 * inset, diameter + 2 * inset);
    }

    @Override
    public int getIconWidth() {
        return diameter;
    }

    @Override
    public int getIconHeight() {
        return diameter;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        diameter = laf.getFontSizeResolver().convertFontSizeToPixels(DIAMETER);
        color = LAFUtil.resolve(laf, COLOR_GETTER);
    }
}
