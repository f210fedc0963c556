/*
 * Paints a high-low graph control as a horizontal bar growing from a vertical zero line at the
 * centre of its inner area, rightwards for a positive degree and leftwards for a negative one.
 * Colours come from a scheme chosen once per UI instance by the dark or bright variant of the
 * look-and-feel. Each paint first lets the label UI draw, then adds the zero line and the bar on
 * top.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.hilowgraph;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.user.columns.thinkscript.highlowgraph.HighLowGraphControl;
import com.fenvetro.tos.ui.user.columns.thinkscript.highlowgraph.HighLowGraphValue;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class SeahorseHighLowGraphControlUI extends SeahorseLabelUI {

    private static final ResourceGetter<HighLowGraphColorScheme> COLOR_SCHEME_GETTER =
        new ResourceGetter<HighLowGraphColorScheme>() {
            @Override
            public HighLowGraphColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new DarkHighLowGraphColorScheme(laf.getColorPalette());
            }

            @Override
            public HighLowGraphColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new BrightHighLowGraphColorScheme(laf.getColorPalette());
            }
        };

    /**
     * Corner rounding; each bar also overshoots by this much on its zero-line side, so the
     * rounding there falls outside the clip.
     */
    private static final int ARC_DIAMETER = 4;

    private final HighLowGraphColorScheme colorScheme;

    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new SeahorseHighLowGraphControlUI(laf);
    }

    public SeahorseHighLowGraphControlUI(SeahorseLookAndFeel laf) {
        super(laf);
        colorScheme = LAFUtil.resolve(laf, COLOR_SCHEME_GETTER);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        SeahorseUIHints.tuneGraphics(g);

        HighLowGraphValue value = ((HighLowGraphControl) c).getValue();
        // An empty value draws neither zero line nor bar, though the label content painted by
        // super still shows.
        if (value.isEmpty()) {
            return;
        }

        Insets in = c.getInsets();
        // Inner area after insets; all bar geometry is measured relative to it.
        Rectangle area = new Rectangle(in.left, in.top,
            c.getWidth() - in.left - in.right, c.getHeight() - in.top - in.bottom);

        paintZeroLine(g, area);

        // A degree that TosMath compares as equal to zero leaves only the zero line.
        int sign = TosMath.compare(value.getDegree(), 0.0);
        if (sign > 0) {
            paintPositiveBar(g, area, value);
        } else if (sign < 0) {
            paintNegativeBar(g, area, value);
        }
    }

    private void paintPositiveBar(Graphics g, Rectangle area, HighLowGraphValue value) {
        g.setColor(colorScheme.getBarColor(value));
        // The half-width is integer-divided before scaling: a width of 101 gives 50, so a degree
        // of 0.5 gives w = 25, with the bar starting one pixel right of the zero line.
        int w = (int) ((area.width / 2) * value.getDegree());
        int x = area.x + area.width / 2 + 1;
        g.clipRect(x, area.y, w, area.height);
        // The rectangle starts ARC_DIAMETER left of the clip, so only the far right end shows
        // rounded corners.
        g.fillRoundRect(x - ARC_DIAMETER, area.y, w + ARC_DIAMETER, area.height, ARC_DIAMETER, ARC_DIAMETER);
    }

    private void paintNegativeBar(Graphics g, Rectangle area, HighLowGraphValue value) {
        g.setColor(colorScheme.getBarColor(value));
        int w = (int) ((area.width / 2) * -value.getDegree());
        // Mirrored case: a width of 101 and a degree of -0.5 give w = 25 and x = centre - 25, so
        // the bar ends at the zero line.
        int x = area.x + area.width / 2 - w;
        g.clipRect(x, area.y, w, area.height);
        // Extended ARC_DIAMETER past the clip on the right, so that end stays square and only the
        // left end is rounded.
        g.fillRoundRect(x, area.y, w + ARC_DIAMETER, area.height, ARC_DIAMETER, ARC_DIAMETER);
    }

    private void paintZeroLine(Graphics g, Rectangle area) {
        g.setColor(colorScheme.getZeroLineColor());
        int x = area.x + area.width / 2;
        g.drawLine(x, area.y, x, area.y + area.height);
    }

}
