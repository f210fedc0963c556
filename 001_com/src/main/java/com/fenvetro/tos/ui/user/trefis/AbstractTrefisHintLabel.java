/*
 * Draws a speech-balloon label: a seven-vertex polygon (rectangular body plus a small triangular
 * tail) is filled and outlined in help-balloon colors, then the label's own text is painted on
 * top. Subclasses pick the shape by calling either the bottom-tail or the side-tail setter, which
 * fill the shared xs/ys vertex arrays that paintComponent reads. A setter must run before the
 * first paint; until then every vertex sits at (0,0) and the polygon is degenerate. Subclasses
 * also supply the horizontal text offset.
 */
package com.fenvetro.tos.ui.user.trefis;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Graphics;

public abstract class AbstractTrefisHintLabel extends CustomLabel {
    /**
     * Depth of the tail in pixels and half the width of its base.
     */
    protected static final int TAIL_SIZE = 3;
    private static final int POINTS = 7;

    /**
     * Vertex arrays shared by the coordinate setters and paintComponent; their length must stay
     * equal to POINTS.
     */
    private final int[] xs = new int[POINTS];
    private final int[] ys = new int[POINTS];

    /**
     * Background comes from the palette's transparent color, so only the painted polygon shows a
     * balloon fill; the text uses the help-balloon content foreground.
     */
    private static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER = new SingleResourceGetter<>(
        laf -> new ComponentColorSchemeImpl(
            () -> laf.getColorPalette().getTransparent(),
            () -> laf.getColorScheme().getHelpBalloonColorScheme().getContentForeground()
        ));

    protected AbstractTrefisHintLabel() {
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
        AwrySwingUtil.setForceFalseOpaque(this);
    }

    /**
     * Body spans the full width and height minus TAIL_SIZE; the tail hangs below it with its tip
     * at x = tail - 1. For width 50, height 20, tail 10: body bottom y = 16, tail base from x 12
     * to x 6, tip (9, 19). The base ends are clamped to the body's left and right edges.
     */
    protected void setBottomTailCoords(int width, int horisontalHap, int tail, int height, int textHeight) {
        xs[0] = xs[1] = 0;
        xs[2] = xs[3] = width - 1;
        xs[4] = Math.min(tail + TAIL_SIZE - 1, xs[2]);
        xs[5] = tail - 1;
        xs[6] = Math.max(tail - TAIL_SIZE - 1, xs[0]);

        ys[0] = ys[3] = ys[4] = ys[6] = height - TAIL_SIZE - 1;
        ys[1] = ys[2] = 0;
        ys[5] = height - 1;
    }

    /**
     * With left true the body spans x 0..width-4 and the tip sits on the right edge; with left
     * false the body spans x 3..width-1 and the tip sits at x 0.
     */
    protected void setSideTailCoords(int width, int horisontalHap, boolean left, int height) {
        if (left) {
            setSideTailCoordsX(0, width - TAIL_SIZE - 1, width - 1);
        } else {
            setSideTailCoordsX(width - 1, TAIL_SIZE, 0);
        }

        setSideTailCoordsY(height);
    }

    private void setSideTailCoordsX(int edgeX, int bodyX, int tipX) {
        xs[0] = xs[1] = edgeX;
        xs[2] = xs[3] = xs[5] = xs[6] = bodyX;
        xs[4] = tipX;
    }

    /**
     * The tail is centered vertically: for height 20 it spans y 7..13 with the tip at y 10.
     */
    private void setSideTailCoordsY(int height) {
        ys[0] = ys[6] = height - 1;
        ys[1] = ys[2] = 0;
        ys[3] = height / 2 - TAIL_SIZE;
        ys[4] = height / 2;
        ys[5] = height / 2 + TAIL_SIZE;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Color oldColor = g.getColor();

        SeahorseLookAndFeel laf = LAFUtil.getCurrent(this);

        g.setColor(laf.getColorScheme().getHelpBalloonColorScheme().getPopupBackground());
        // Fill first, then draw the outline with the same vertices so the border sits on top of
        // the fill.
        g.fillPolygon(xs, ys, POINTS);

        g.setColor(laf.getColorScheme().getHelpBalloonColorScheme().getPopupBorderColor());
        g.drawPolygon(xs, ys, POINTS);

        // Restored before text painting so the label draws its text in its own foreground, not the
        // border color.
        g.setColor(oldColor);

        int xTextShift = getTextLeftShift();
        g.translate(xTextShift, 0);
        super.paintComponent(g);
        // Undo the shift so later painting with this Graphics is not offset.
        g.translate(-xTextShift, 0);
    }

    protected abstract int getTextLeftShift();
}
