/*
 * Paints a popup's frame as a rounded outline with a shadow and, when the popup lies beside its
 * invoker, a triangular tail pointing at a chosen target point. setPointOfInterest stores the
 * invoker and target. Each paintBorder then decides which side faces the invoker's active area and
 * where the tail sits along it, keeping both in fields that calculateBorderShape reads. The shadow
 * and line borders are the compound's outside and inside borders, and both draw through
 * calculateBorderShape, so they share the same tail. Finally the tail's interior is filled with
 * the popup background.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.dropdown;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.LinearShadowBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;

import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

/**
 * Border for drop down drawer.
 */
public class DropDownDrawerBorder extends CompoundBorder {

    /**
     * The width is halved before conversion to pixels.
     */
    private final int tailHalfWidth;    // half of tail width
    private final int tailHeight;       // tail height
    /**
     * Pixel line thickness; a null scheme value falls back to 0.1 font units.
     */
    private final int borderThicknessPx;
    /**
     * Shrinks the inner tail outline and narrows the fill triangle. Example: a 3 px line gives
     * (int)(3 × 1.414) = 4.
     */
    private final int deltaPx;
    private final PopupColorScheme colorScheme;

    private enum TailPosition {
        UP, DOWN, LEFT, RIGHT, NONE
    }

    /**
     * Paint state, recomputed at the start of every paintBorder before the child borders draw,
     * which read it through calculateBorderShape.
     */
    private TailPosition tailPosition = TailPosition.NONE;
    /**
     * Tail tip coordinate along its side, relative to the component: x for UP and DOWN, y for LEFT
     * and RIGHT. It keeps its old value while the tail is NONE.
     */
    private int arrowPoint;
    private Component invoker;
    private Point pointOfInterest;
    private PointOfInterestType pointOfInterestType;

    /**
     * ABSOLUTE points are screen coordinates; RELATIVE_TO_INVOKER points are in the invoker's
     * coordinate space.
     */
    public enum PointOfInterestType {
        ABSOLUTE,
        RELATIVE_TO_INVOKER
    }


    public DropDownDrawerBorder(FontSizeConverter fontSizeConverter,
                                PopupColorScheme colorScheme,
                                PopupMenuSizeScheme sizeScheme) {
        this.tailHalfWidth = fontSizeConverter.convertFontSizeToPixels(sizeScheme.getTailWidth() / 2f);
        this.tailHeight = fontSizeConverter.convertFontSizeToPixels(sizeScheme.getTailHeight());
        this.colorScheme = colorScheme;

        float borderThickness = sizeScheme.getPopupBorderThickness() == null ? 0.1f : sizeScheme.getPopupBorderThickness();
        borderThicknessPx = fontSizeConverter.convertFontSizeToPixels(borderThickness);
        deltaPx = (int) (borderThicknessPx * Math.sqrt(2)); // maximum possible difference

        // Overrides the shadow's shape so the shadow also follows the tail; thicknessArcPx here is
        // the shadow border's own field.
        this.outsideBorder = new LinearShadowBorder(fontSizeConverter,
                colorScheme.getShadowColor(),
                colorScheme.getInitialOpacity(),
                sizeScheme.getShadowThickness(),
                sizeScheme.getShadowArcMultiplier()) {
            @Override
            protected Shape getBorderShape(int x, int y, int width, int height) {
                return calculateBorderShape(x, y, width, height, thicknessArcPx, tailHalfWidth, tailHeight);
            }
        };
        // Receives the font-relative thickness, not borderThicknessPx.
        this.insideBorder = new ArrowedBorder(fontSizeConverter, colorScheme.getPopupBorderColor(), borderThickness,
                sizeScheme.getPopupArcMultiplier());
    }

    /**
     * Point to arrow menu's tail
     */
    public void setPointOfInterest(Component invoker, Point pointOfInterest, PointOfInterestType pointOfInterestType) {
        this.invoker = invoker;
        this.pointOfInterest = pointOfInterest;
        this.pointOfInterestType = pointOfInterestType;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        SeahorseUIHints.tuneGraphics(g);

        // Both positions are taken in screen coordinates, so popup and invoker compare directly
        // even across windows.
        Point location = c.getLocationOnScreen();
        Point invokerLocation = invoker == null || !invoker.isShowing() ? null : invoker.getLocationOnScreen();

        // Without a showing invoker or a target point, no tail is drawn.
        if (location != null && invokerLocation != null && pointOfInterest != null) {
            Rectangle activeAreaRect = new Rectangle(PointOfInterestResolver.resolveActiveArea(invoker));
            activeAreaRect.translate(invokerLocation.x, invokerLocation.y);

            // The invoker's active area is tested above, below, right, then left of the popup.
            // Example: popup top at y=300 and area spanning 250..290 gives UP, since 290 ≤ 300. An
            // overlapping area gives NONE.
            if (activeAreaRect.y + activeAreaRect.height <= location.y) {
                tailPosition = TailPosition.UP;
            } else if (activeAreaRect.y >= location.y + c.getHeight()) {
                tailPosition = TailPosition.DOWN;
            } else if (activeAreaRect.x >= location.x + c.getWidth()) {
                tailPosition = TailPosition.RIGHT;
            } else if (activeAreaRect.x + activeAreaRect.width <= location.x) {
                tailPosition = TailPosition.LEFT;
            } else {
                tailPosition = TailPosition.NONE;
            }

            Point pointOfInterestOnScreen;
            if (pointOfInterestType == PointOfInterestType.RELATIVE_TO_INVOKER) {
                // Copied before conversion, so the stored point stays invoker-relative for later
                // paints.
                pointOfInterestOnScreen = new Point(pointOfInterest);
                SwingUtilities.convertPointToScreen(pointOfInterestOnScreen, invoker);
            } else if (pointOfInterestType == PointOfInterestType.ABSOLUTE) {
                pointOfInterestOnScreen = pointOfInterest;
            } else {
                // A null type also lands here.
                throw new IllegalStateException("Unknown PointOfInterestType");
            }

            if (isVerticalOriented()) {
                // The tail sits at the target's offset from the popup origin, clamped inside the
                // line thickness at each end. Example: x 0, width 200, thickness 2, target 250 px
                // right gives min(max(250, 2), 198) = 198.
                arrowPoint = Math.min(
                        Math.max(pointOfInterestOnScreen.x - location.x, x + borderThicknessPx),
                        x + width - borderThicknessPx);
            } else if (isHorizontalOriented()) {
                arrowPoint = Math.min(
                        Math.max(pointOfInterestOnScreen.y - location.y, y + borderThicknessPx),
                        y + height - borderThicknessPx);
            }
        } else {
            tailPosition = TailPosition.NONE;
        }

        Shape oldClip = g.getClip();
        // Restricts the child borders to the inset ring so they never paint over the content area.
        g.setClip(createClipWithoutShadowBorderInsets(c));
        super.paintBorder(c, g, x, y, width, height);
        g.setClip(oldClip);

        if (tailPosition != TailPosition.NONE) {
            // Only the shadow insets; adding borderThicknessPx below puts the triangle's base on
            // the inner edge of the line.
            Insets insets = outsideBorder.getBorderInsets(c);

            // The base is narrowed by deltaPx and widened by 1 px per side. Example: arrowPoint
            // 100, half width 8, delta 4 gives 95..105.
            int arrowStart = arrowPoint - tailHalfWidth + deltaPx - 1;
            int arrowEnd = arrowPoint + tailHalfWidth - deltaPx + 1;
            int[] fillY;
            int[] fillX;

            if (isHorizontalOriented()) {
                fillY = new int[] {arrowStart, arrowPoint, arrowEnd};

                if (tailPosition == TailPosition.LEFT) {
                    int xStart = insets.left + x + borderThicknessPx;
                    // The tip points outward, tailHeight beyond the base.
                    fillX = new int[] {xStart, xStart - tailHeight, xStart};
                } else {
                    int xEnd = x + width - insets.right - borderThicknessPx;
                    fillX = new int[] {xEnd, xEnd + tailHeight, xEnd};
                }
            } else { // isVerticalOriented()
                fillX = new int[] {arrowStart, arrowPoint, arrowEnd};

                if (tailPosition == TailPosition.UP) {
                    int yStart = y + insets.top + borderThicknessPx;
                    fillY = new int[] {yStart, yStart - tailHeight, yStart};
                } else {
                    int yEnd = y + height - insets.bottom - borderThicknessPx;
                    fillY = new int[] {yEnd, yEnd + tailHeight, yEnd};
                }
            }

            // Saved and restored so later painting on the shared Graphics keeps its color.
            Color oldColor = g.getColor();
            g.setColor(colorScheme.getPopupBackground());
            g.fillPolygon(fillX, fillY, fillX.length);
            g.setColor(oldColor);
        }
    }

    /**
     * Builds the ring between the component bounds and its content area, using the combined insets
     * of both borders. Example: 100×50 with insets of 5 all round leaves everything outside (5, 5,
     * 90, 40).
     */
    private Shape createClipWithoutShadowBorderInsets(Component c) {
        Rectangle bigRect = new Rectangle(0, 0, c.getWidth(), c.getHeight());

        Insets insets = getBorderInsets(c);
        Rectangle smallRect = new Rectangle(bigRect);
        smallRect.height -= insets.top + insets.bottom;
        smallRect.y += insets.top;
        smallRect.width -= insets.left + insets.right;
        smallRect.x += insets.left;

        Area clip = new Area(bigRect);
        clip.subtract(new Area(smallRect));

        return clip;
    }

    /**
     * Traces the outline clockwise on screen from the top edge, with quadratic corners of radius
     * thicknessArcPx. On the side named by tailPosition it adds a triangle tailHalfWidth either
     * side of arrowPoint, with its tip tailHeight outward. arrowPoint is not offset by x or y, so
     * inner and outer tails share one axis.
     */
    private Shape calculateBorderShape(int x, int y, int width, int height, int thicknessArcPx, int tailHalfWidth, int tailHeight) {
        int xEnd = x + width;
        int yEnd = y + height;

        Path2D shape = new Path2D.Float();
        shape.moveTo(x + thicknessArcPx, y);                    // top left
        if (tailPosition == TailPosition.UP) {                  // top tail
            shape.lineTo(arrowPoint - tailHalfWidth, y);
            shape.lineTo(arrowPoint, y - tailHeight);
            shape.lineTo(arrowPoint + tailHalfWidth, y);
        }
        shape.lineTo(xEnd - thicknessArcPx, y);                 // top right
        shape.quadTo(xEnd, y, xEnd, y + thicknessArcPx);        // top right corner rounding
        if (tailPosition == TailPosition.RIGHT) {               // right tail
            shape.lineTo(xEnd, arrowPoint - tailHalfWidth);
            shape.lineTo(xEnd + tailHeight, arrowPoint);
            shape.lineTo(xEnd, arrowPoint + tailHalfWidth);
        }
        shape.lineTo(xEnd, yEnd - thicknessArcPx);              // bottom right
        shape.quadTo(xEnd, yEnd, xEnd - thicknessArcPx, yEnd);  // bottom right corner rounding
        if (tailPosition == TailPosition.DOWN) {                // bottom tail
            shape.lineTo(arrowPoint + tailHalfWidth , yEnd);
            shape.lineTo(arrowPoint, yEnd + tailHeight);
            shape.lineTo(arrowPoint - tailHalfWidth, yEnd);
        }
        shape.lineTo(x + thicknessArcPx, yEnd);                 // bottom left
        shape.quadTo(x, yEnd, x, yEnd - thicknessArcPx);        // bottom left corner rounding
        if (tailPosition == TailPosition.LEFT) {                // left tail
            shape.lineTo(x, arrowPoint + tailHalfWidth);
            shape.lineTo(x - tailHeight, arrowPoint);
            shape.lineTo(x, arrowPoint - tailHalfWidth);
        }
        shape.lineTo(x, y + thicknessArcPx);                    // top left
        shape.quadTo(x, y, x + thicknessArcPx, y);              // top left corner rounding
        shape.closePath();
        return shape;
    }

    private boolean isHorizontalOriented() {
        return tailPosition == TailPosition.LEFT || tailPosition == TailPosition.RIGHT;
    }

    private boolean isVerticalOriented() {
        return tailPosition == TailPosition.UP || tailPosition == TailPosition.DOWN;
    }

    /**
     * Draws the line as the ring between two outlines. The inner one is inset by the line
     * thickness on every side, with its tail shrunk by deltaPx.
     */
    private class ArrowedBorder extends SeahorseLineBorderImpl {

        public ArrowedBorder(FontSizeConverter fontSizeConverter,
                             Color color,
                             float thickness,
                             float arcMultiplier) {
            super(fontSizeConverter, color, thickness, arcMultiplier);
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Graphics2D g2 = (Graphics2D) g;
            Color oldColor = g2.getColor();
            g2.setColor(getLineColor());

            // thicknessPx comes from the superclass and is doubled because the inner outline is
            // inset on both sides.
            int size = thicknessPx * 2;
            Shape outer = calculateBorderShape(x, y, width, height,
                    thicknessArcPx, tailHalfWidth, tailHeight);
            Shape inner = calculateBorderShape(x + thicknessPx, y + thicknessPx,
                    width - size, height - size,
                    thicknessArcPx, tailHalfWidth - deltaPx, tailHeight - deltaPx);

            // Even-odd filling paints only the band between the two outlines, tail included,
            // leaving the inside empty.
            Path2D path = new Path2D.Float(Path2D.WIND_EVEN_ODD);
            path.append(outer, false);
            path.append(inner, false);
            g2.fill(path);

            g2.setColor(oldColor);
        }

    }
}
