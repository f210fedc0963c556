/*
 * Computes the geometry of a ring-shaped pie chart from a PieChartModel. For each value it builds
 * a full sector for mouse hit-testing, a narrower inset sector for painting, and dashed mark
 * shapes for the value's ghost values. recalculate must run before any other method because they
 * read the bounds, size scheme and font resolver it stores; it also writes a minimum percent into
 * the model before reading the values. Sizes from the size scheme are font units, converted to
 * pixels and then to degrees of the outer circumference. Pieces start at the top and run
 * clockwise.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.piechart;

import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChartGhostValue;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChartModel;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChartValue;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PieChartSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Visual part of a pie chart.
 */
class PieChartForm {
    /**
     * Zero-size shape returned for pieces too narrow to keep any area after both insets.
     */
    private static final Shape EMPTY_SHAPE = new Rectangle2D.Double();

    private final PieChartModel model;
    private final List<PieChartPiece> pieces = new ArrayList<>();
    private final List<PieChartMark> marks = new ArrayList<>();

    private Rectangle bounds;
    private PieChartSizeScheme sizeScheme;
    private FontSizeResolver fontSizeResolver;

    /**
     * Degrees cached by recalculate and used by every shape built in that pass.
     */
    private double insetAngle;
    private double markAngle;

    public PieChartForm(PieChartModel model) {
        this.model = model;
    }

    public List<PieChartPiece> getPieces() {
        return Collections.unmodifiableList(pieces);
    }

    public List<PieChartMark> getMarks() {
        return Collections.unmodifiableList(marks);
    }

    public double getInnerRadius() {
        return pieInnerRadius();
    }

    /**
     * Recalculates a shape of the pie chart
     */
    public void recalculate(Rectangle bounds, PieChartSizeScheme sizeScheme, FontSizeResolver fontSizeResolver) {
        this.bounds = bounds;
        this.sizeScheme = sizeScheme;
        this.fontSizeResolver = fontSizeResolver;

        // pre-calculate values used multiple times
        insetAngle = calcInsetAngle();
        markAngle = calcMarkAngle();

        // Minimum visible sector as a fraction of the full circle; with zero width calcMinAngle
        // gives 360, so this is 1.0.
        model.setMinPercent(calcMinAngle() / 360.0);
        pieces.clear();
        marks.clear();

        // In Arc2D degrees, 90 is the top and angles grow counter-clockwise, so subtracting each
        // sweep lays the pieces out clockwise.
        double startAngle = 90;
        double angleSum = 0;

        // Example: percents 0.25 and 0.5 give a piece from 90 sweeping 90 degrees, then one from 0
        // sweeping 180; the remaining 90 degrees becomes an empty piece starting at -180.
        for (PieChartValue v : model.getValues()) {
            double angle = v.getPercent() * 360.0;

            // piece
            pieces.add(createPiece(startAngle, angle, v));

            // marks
            if (angle >= calcMarkAngle()) {
                for (PieChartGhostValue m : model.getGhostValues(v)) {
                    marks.add(createMark(startAngle, angle, m));
                }
            }

            startAngle -= angle;
            angleSum += angle;
        }

        double remainingAngle = 360.0 - angleSum;
        if (remainingAngle > 0.0) {
            // The uncovered part of the circle becomes a default value whose percent is the
            // remaining fraction.
            pieces.add(createPiece(startAngle, remainingAngle, createDefaultEmptyValue(remainingAngle)));
        }

        // A lone piece, either one value at 100% or the empty filler when the model has no values,
        // becomes a full ring with no inset gap.
        if (pieces.size() == 1) {
            pieces.set(0, toFullCircle(pieces.get(0)));
        }
    }

    private PieChartPiece createPiece(double startAngleClockwise, double angle, PieChartValue value) {
        Shape mouseEventShape = createPieceShape(startAngleClockwise, angle);
        Shape paintedShape = createPieceShapeMinusInsets(startAngleClockwise, angle);
        return new PieChartPiece(mouseEventShape, paintedShape, value);
    }

    private PieChartMark createMark(double startAngleClockwise, double angle, PieChartGhostValue pieChartGhostValue) {
        // The ghost value's percent offset is converted to degrees within the piece.
        Shape paintedShape = createMarkShape(startAngleClockwise, angle, pieChartGhostValue.getPercentOffset() * 360.0);
        return new PieChartMark(paintedShape, pieChartGhostValue);
    }

    private PieChartPiece toFullCircle(PieChartPiece piece) {
        Shape fullCircle = createPieceShape(0, 360);
        return new PieChartPiece(fullCircle, fullCircle, piece.getValue());
    }

    private PieChartValue createDefaultEmptyValue(double angle) {
        return new PieChartValue(angle / 360, null, true, false, null);
    }

    private Shape createPieceShape(double fromAngleClockwise, double angle) {
        return createSector(pieInnerRadius(), pieRadius(), fromAngleClockwise, angle);
    }

    private Shape createPieceShapeMinusInsets(double fromAngleClockwise, double angle) {
        // Example: with a 2-degree inset, a 3-degree piece is not wider than 4 degrees, so it
        // paints nothing but still has a hit-test shape.
        if (angle <= 2.0 * insetAngle) {
            // too small to put insets
            return EMPTY_SHAPE;
        }
        // Moves the start clockwise by one inset and shrinks the sweep by two, leaving an
        // inset-wide gap on each side.
        return createSector(pieInnerRadius(), pieRadius(),
                fromAngleClockwise - insetAngle, angle - 2 * insetAngle);
    }

    private Shape createMarkShape(double pieceStartAngleClockwise, double pieceAngle, double markAngleOffset) {
        // Example: piece 90, offset 45, inset 2, mark 4: relativeOffset 0.5, availableAngle 82, so
        // the mark starts 2 + 41 = 43 degrees clockwise from the piece start. Any offset from 0 to
        // the piece angle keeps the whole mark between the insets.
        double relativeOffset = markAngleOffset / pieceAngle; // in [0; 1]
        double availableAngle = pieceAngle - 2 * insetAngle - markAngle;
        double markStartAngleClockwise = pieceStartAngleClockwise - insetAngle - relativeOffset * availableAngle;

        float markDashSize = fontSizeResolver.convertFontSizeToFloatPixels(sizeScheme.getMarkDashSize());
        float markGapSize = fontSizeResolver.convertFontSizeToFloatPixels(sizeScheme.getMarkGapSize());

        Shape sector = createSector(pieInnerRadius(), pieRadius(), markStartAngleClockwise, markAngle);
        Area markShape = new Area(sector);

        // Dashes are cut as thin rings. Example: inner radius 40, gap 2, dash 4: a hole from 40 to
        // 41, then rings at 45 to 47, 51 to 53, and so on while the ring's inner radius is within
        // the outer radius.
        if (markGapSize > 0 && markDashSize > 0) {
            // small hole in the center
            markShape.subtract(new Area(createRing(pieInnerRadius(), markGapSize / 2)));
            // first dash outside of the center ring
            for (double innerRadius = pieInnerRadius() + markGapSize / 2 + markDashSize;
                 innerRadius <= pieRadius(); innerRadius += markDashSize + markGapSize) {
                markShape.subtract(new Area(createRing(innerRadius, markGapSize)));
            }
        }

        return markShape;
    }

    private Shape createRing(double innerRadius, double thickness) {
        return createSector(innerRadius, innerRadius + thickness, 0, 360);
    }


    // builds a ring sector from an inner and an outer arc joined by straight lines
    private Shape createSector(double innerRadius, double outerRadius, double fromAngleClockwise, double angle) {
        // The inner arc runs counter-clockwise from (from - angle) to from, and the outer arc runs
        // back from from to (from - angle). The two joining lines then close one loop without
        // crossing.
        Arc2D innerArc = new Arc2D.Double(centeredRect(innerRadius * 2), fromAngleClockwise - angle, angle, Arc2D.OPEN);
        Arc2D outerArc = new Arc2D.Double(centeredRect(outerRadius * 2), fromAngleClockwise, -angle, Arc2D.OPEN);
        Path2D path = new Path2D.Double(innerArc);
        path.append(new Line2D.Double(innerArc.getEndPoint(), outerArc.getStartPoint()), true);
        path.append(outerArc, true);
        path.append(new Line2D.Double(outerArc.getEndPoint(), innerArc.getStartPoint()), true);
        path.closePath();

        return path;
    }

    private double calcInsetAngle() {
        // The inset is given as an arc length along the outer edge.
        float outerArcLength = fontSizeResolver.convertFontSizeToFloatPixels(sizeScheme.getInsetArcLength());
        return calcAngle(outerArcLength);
    }

    /**
     * Calculates a min angle for percent value. All percent values less that that are shown as a min angle sector.
     */
    private double calcMinAngle() {
        if (bounds.width == 0) {
            return 360;
        }
        // The minimum sector covers one inset plus twice the minimum visible arc; the sum is taken
        // in font units before conversion.
        float outerArcLength = fontSizeResolver.convertFontSizeToFloatPixels(sizeScheme.getInsetArcLength() +
                2 * sizeScheme.getMinVisibleArcLength());
        return calcAngle(outerArcLength);
    }

    private double calcMarkAngle() {
        if (bounds.width == 0) {
            return 0;
        }
        float outerArcLength = fontSizeResolver.convertFontSizeToFloatPixels(sizeScheme.getMarkArcLength());
        return calcAngle(outerArcLength);
    }

    private double calcAngle(double outerArcLength) {
        // Example: radius 50 gives a circumference of about 314.16, so a 10 px arc is about 11.46
        // degrees. A zero radius yields 0 instead of dividing by zero.
        double fullArcLength = 2.0 * Math.PI * pieRadius();
        return fullArcLength != 0 ? outerArcLength / fullArcLength * 360.0 : 0;
    }

    private double pieRadius() {
        // bounds are bigger than the drawn piechart for 1 pixel (width and height)
        int diameter = Math.max(Math.min(bounds.width, bounds.height) - 1, 0);
        return 1.0 * diameter / 2;
    }

    private double pieInnerRadius() {
        return pieRadius() * sizeScheme.getDiameterRatio();
    }

    private Rectangle2D centeredRect(double side) {
        Point2D center = center();
        return new Rectangle2D.Double(center.getX() - side / 2, center.getY() - side / 2, side, side);
    }

    private Point2D.Double center() {
        // Uses only the width and height of bounds, so every shape is placed relative to (0, 0),
        // not to bounds.x and bounds.y.
        return new Point2D.Double(1.0 * bounds.width / 2, 1.0 * bounds.height / 2);
    }

    public boolean contains(Point p) {
        Point2D.Double center = center();
        double radius = pieRadius();
        double deltaX = (p.x - center.x);
        double deltaY = (p.y - center.y);
        // Tests the whole outer disc, so points inside the inner hole also count as contained.
        return deltaX*deltaX + deltaY*deltaY <= radius*radius;
    }
}
