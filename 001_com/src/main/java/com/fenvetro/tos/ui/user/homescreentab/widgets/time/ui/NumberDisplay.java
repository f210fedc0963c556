package com.fenvetro.tos.ui.user.homescreentab.widgets.time.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Path2D;

import javax.swing.JComponent;

/**
 * Draws a timer icon: two 400x250 halves with a 10-unit gap between them, a sand trapezoid driven
 * by sliderPos, and a centered number. The geometry is laid out in fixed units and scaled by
 * sizeUnit/100 at paint time.
 */
class NumberDisplay extends JComponent {
    private final LAFAwareColorPalette palette;
    private double scale;
    private String bgLabel;
    private final Shape
            upperShape,
            upperBorder,
            lowerShape,
            lowerBorder,
            middleGap;
    private Shape trapezoid;
    private String numberString = "0";
    /**
     * Ranges 0..1. Below 0.5 the sand is in the upper half; from 0.5 up it is in the lower half.
     */
    private double sliderPos;

    NumberDisplay(int sizeUnit, final LAFAwareColorPalette palette) {
        this.palette = palette;

        // Starting here, the layout is: upper shape (50,0)-(450,250), upper border
        // (75,240,350,10), gap (50,250,400,10), lower shape (50,260)-(450,510), lower border
        // (50,490,400,20).
        Point topLeft = new Point(50, 0);
        // build the timer display as a set of shapes to draw
        // start w/ the upper half
        upperShape = createTopShape(topLeft);

        // add the border, ellipse-rect clockface
        final Rectangle upperShapeRect = upperShape.getBounds();
        // The border is the bottom 10 units of the upper shape, inset 25 on each side to clear the
        // curved corners.
        topLeft.move(topLeft.x + 25, upperShapeRect.height - 10);
        upperBorder = new Rectangle(topLeft, new Dimension(upperShapeRect.width - 50, 10));

        // add the gap separating the 2 halves
        topLeft.move(topLeft.x - 25, topLeft.y + 10);
        middleGap = new Rectangle(topLeft, new Dimension(upperShapeRect.width, 10));


        // add the lower half ellipse-rect
        topLeft.move(topLeft.x, topLeft.y + 10);
        lowerShape = createBottomShape(topLeft);

        // add the border, ellipse-rect clockface
        final Rectangle lowerShapeRect = lowerShape.getBounds();
        // topLeft.y is 260 here, so the border starts at 260+250-20 = 490 and covers the last 20
        // units of the lower shape.
        topLeft.move(topLeft.x, topLeft.y + lowerShapeRect.height - 20);
        lowerBorder = new Rectangle(topLeft, new Dimension(lowerShapeRect.width, 20));

        // set the scale from the size unit
        updateScale(sizeUnit);
    }

    public void setDisplayBackground(String bgLabel) {
        this.bgLabel = bgLabel;
    }

    public void updateScale(double sizeUnit) {
        // Shapes are built in units where sizeUnit 100 draws 1:1; sizeUnit 50 gives scale 0.5.
        // This only stores the value.
        scale = sizeUnit / 100.;
    }

    String getNumberString() {
        return numberString;
    }

    void setNumberString(String numberString) {
        this.numberString = numberString;
    }

    double getSliderPos() { return sliderPos; }

    /**
     * Does not rebuild the shape; call addTrapezoid afterwards for the new position to show.
     */
    void setSliderPos(double sliderPos) { this.sliderPos = sliderPos; }

    /**
     * At 0 or 1 this stores null, so no trapezoid is drawn.
     */
    void addTrapezoid() { trapezoid = createTrapezoid(sliderPos); }

    void removeTrapezoid() { trapezoid = null; }

    /**
     * Widens the text rect by 50 on each side: x becomes 50-50 = 0, width 400+100 = 500, height
     * stays 510. Only the size is scaled, which works because x and y are 0. At sizeUnit 100 this
     * is 500x510; at 50 it is 250x255 (int truncation).
     */
    Rectangle getBackgroundRect() {
        Rectangle rect = getTextBackgroundRect();
        rect.x -= 50;
        rect.width += 100;
        rect.width *= scale;
        rect.height *= scale;
        return rect;
    }

    /**
     * Returns the sand line in scaled pixels: the top edge in the upper half, the bottom edge in
     * the lower half. sliderPos 0.25 gives 125*scale; 0.75 gives (260+125)*scale = 385*scale.
     */
    public double getTrapezoidY() {
        double baseY = (sliderPos < 0.5) ?
                getUpperShapeBounds().getLocation().y:
                getLowerShapeBoundingRect().getLocation().y;
        return (baseY + computeTrapezoidOffsetFromTop(sliderPos)) * scale;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Works on a copy so the scale and antialiasing hint stay out of the caller's Graphics;
        // the copy is disposed at the end.
        Graphics2D gclone = (Graphics2D) g.create();
        gclone.scale(scale, scale);

        gclone.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON
        );

        // draw and fill the upper half shape
        gclone.setPaint(palette.getUpperShapeColor());
        gclone.draw(upperShape);
        gclone.fill(upperShape);

        // draw and fill the upper shape border
        gclone.setPaint(palette.getUpperShapeBorderColor());
        gclone.fill(upperBorder);

        // draw and fill the lower half shape
        gclone.setPaint(palette.getLowerShapeColor());
        gclone.draw(lowerShape);
        gclone.fill(lowerShape);

        // draw and fill the lower shape border
        gclone.setPaint(palette.getLowerShapeBorderColor());
        gclone.fill(lowerBorder);

        // draw and fill the trapezoid
        gclone.setPaint(sliderPos < 0.5 ? palette.getUpperTrapezoidColor() : palette.getLowerTrapezoidColor());
        if(trapezoid != null) {
            gclone.draw(trapezoid);
            gclone.fill(trapezoid);
        }

        // draw the number string
        drawCenteredNumber(gclone);

        // fill in the gap separating the 2 halves
        gclone.setColor(palette.getBackgroundColor(this.bgLabel));
        // Filled last so the gap cuts through the number and sand drawn before it, keeping the
        // halves visibly apart. A null bgLabel gives the edge background color.
        gclone.fill(middleGap);
        gclone.dispose();
    }

    ///////////////////////////
    // Private Helper Functions

    // returns a shape to act as the upper half of a timer icon
    private static Shape createTopShape(Point topLeft) {
        // define the upper shape
        // shape is a rounded rect box with flat top, curved sides/bottom
        Path2D.Float shape = new Path2D.Float();
        shape.moveTo(topLeft.getX(), topLeft.getY());
        shape.lineTo(topLeft.getX() + 400, topLeft.getY());
        shape.lineTo(topLeft.getX() + 400, topLeft.getY() + 225);
        shape.quadTo(topLeft.getX() + 375, topLeft.getY() + 225, topLeft.getX() + 375, topLeft.getY() + 250);
        shape.lineTo(topLeft.getX() + 25, topLeft.getY() + 250);
        shape.quadTo(topLeft.getX() + 25, topLeft.getY() + 225, topLeft.getX(), topLeft.getY() + 225);
        shape.closePath();
        return shape;
    }

    // returns a shape to act as the bottom half of a timer icon
    private static Shape createBottomShape(Point topLeft) {
        // define the lower shape
        // shape is a rounded rect box with curved top corners, flat bottom
        Path2D.Float shape = new Path2D.Float();
        shape.moveTo(topLeft.getX(), topLeft.getY() + 25);
        shape.quadTo(topLeft.getX() + 25, topLeft.getY() + 25, topLeft.getX() + 25, topLeft.getY());
        shape.lineTo(topLeft.getX() + 375, topLeft.getY());
        shape.quadTo(topLeft.getX() + 375, topLeft.getY() + 25, topLeft.getX() + 400, topLeft.getY() + 25);
        shape.lineTo(topLeft.getX() + 400, topLeft.getY() + 250);
        shape.lineTo(topLeft.getX(), topLeft.getY() + 250);
        shape.closePath();
        return shape;
    }

    // returns a shape to act as the sand inside the timer icon
    private Shape createTrapezoid(double sliderPosition) {
        Path2D.Float shape = new Path2D.Float();
        Point pos = new Point();

        // At the ends (0 and 1) this returns null rather than an empty path.
        if(sliderPosition == 0 || sliderPosition == 1) return null;

        if(sliderPosition < 0.5) {
            // we are in the upper shape
            Point topLeft = getUpperShapeBounds().getLocation();

            // The overhang grows 0..50 as the upper sand drains. At 0.25 it is 25, and the top
            // edge runs from x 25 to 475 at y 125, sloping in to the bottom corners at x 75 and
            // 425.
            int overhang = (int)((sliderPosition / 0.5) * 50);
            pos.x = topLeft.x - overhang;
            pos.y = topLeft.y + computeTrapezoidOffsetFromTop(sliderPosition);
            shape.moveTo(pos.x, pos.y);

            pos.x = topLeft.x + 400 + overhang;
            shape.lineTo(pos.x, pos.y);

            pos.x = topLeft.x + 375;
            pos.y = topLeft.y + 250;
            shape.lineTo(pos.x, pos.y);

            pos.x = topLeft.x + 25;
            shape.lineTo(pos.x, pos.y);
        } else {
            // we are in the lower shape
            Point topLeft = getLowerShapeBoundingRect().getLocation();

            // Mirrored for the lower half: 50 at 0.5, 0 at 1. At 0.75 the bottom edge runs from x
            // 25 to 475 at y 385, under a top edge from 75 to 425 at y 260.
            int overhang = (int)(((1 - sliderPosition) / 0.5) * 50);
            pos.x = topLeft.x + 25;
            pos.y = topLeft.y;
            shape.moveTo(pos.x, pos.y);

            pos.x = topLeft.x + 375;
            shape.lineTo(pos.x, pos.y);

            pos.x = topLeft.x + 400 + overhang;
            pos.y = topLeft.y + computeTrapezoidOffsetFromTop(sliderPosition);
            shape.lineTo(pos.x, pos.y);

            pos.x = topLeft.x - overhang;
            shape.lineTo(pos.x, pos.y);
        }

        shape.closePath();
        return shape;
    }

    private int computeTrapezoidOffsetFromTop(double sliderPos) {
        // if in lower shape, recompute as if in upper shape
        if(sliderPos >= 0.5) sliderPos -= 0.5;
        // Maps each half of the slider range to 0..250 units down its 250-unit shape; 0.25 and
        // 0.75 both give 125, and the cast truncates.
        return (int)((sliderPos / 0.5) * 250.0);
    }

    // draws the number centered on the background
    private void drawCenteredNumber(final Graphics g) {
        // Size 300 is in unscaled units; the Graphics scale shrinks it along with the shapes.
        final Font font = new Font("SansSerif", Font.PLAIN, 300);
        final FontMetrics metrics = g.getFontMetrics(font);
        final Rectangle rect = getTextBackgroundRect();
        int x = rect.x + (rect.width - metrics.stringWidth(numberString))/2;
        // Baseline = top + half the spare height + ascent, which centers the line box vertically
        // in the 400x510 rect.
        int y = rect.y + (rect.height - metrics.getHeight())/2 + metrics.getAscent();
        g.setFont(font);
        g.setColor(palette.getNumberForegroundColor());
        g.drawString(numberString, x, y);
    }

    public Rectangle getTextBackgroundRect() {
        Rectangle rect = new Rectangle();
        // Returns an empty rect if either shape is not built.
        if(null == upperShape || null == lowerShape) return rect;
        Point
                upperLeft = upperShape.getBounds().getLocation(),
                lowerRight = new Point();
        // Spans from the upper shape's top-left (50,0) to the lower shape's bottom-right
        // (450,510), giving 400x510 including the gap.
        rect.setLocation(upperLeft);
        lowerRight.x = lowerShape.getBounds().x + lowerShape.getBounds().width;
        lowerRight.y = lowerShape.getBounds().y + lowerShape.getBounds().height;
        rect.setSize(new Dimension(
                lowerRight.x - upperLeft.x,
                lowerRight.y - upperLeft.y
        ));
        return rect;
    }

    private Rectangle getUpperShapeBounds() {
        return (upperShape == null) ? new Rectangle() : upperShape.getBounds();
    }

    private Rectangle getLowerShapeBoundingRect() {
        return (lowerShape == null) ? new Rectangle() : lowerShape.getBounds();
    }
}
