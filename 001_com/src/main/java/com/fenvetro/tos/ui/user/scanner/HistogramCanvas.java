/*
 * Draws a histogram's bars with a draggable frame between two round thumbs, and keeps the frame's
 * left and right pixel bounds in step with a low and a high value model. A model change is turned
 * into a pixel position through getXByValue, and a drag is turned back into a value through
 * getValueByX and written to the models. The EventController marks model-driven updates so that
 * the setters do not write the value back into the model it came from. Column step, bar heights,
 * inset and thumb rectangles are cached and recomputed on look-and-feel change, addNotify, resize
 * and histogram replacement. Each bound change recounts the histogram entries inside the frame for
 * an optional listener, and hover or drag state drives two thumb animations and the frame colors.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.scanner.Histogram;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.HistogramCanvasColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HistogramCanvasSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.BidirectionalAnimation;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.user.watchlist.EmptyInfUpDownModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.util.stream.IntStream;

import javax.swing.JComponent;

public class HistogramCanvas extends JComponent {
    /**
     * Grid line positions as shares of the last element; paintHistogram maps each one to bar index
     * line / 100 * size, so 40 with 50 intervals gives bar 20.
     */
    private static final int[] ARITHMETIC_SCALE  = { 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };
    private static final int[] LOGARITHMIC_SCALE = { 0, 40, 58, 68, 76, 82, 86, 90, 94, 98, 100 };

    /**
     * The animation lambdas divide the phase by a literal 10.0f to get 0..1, so this step count
     * and that divisor must change together.
     */
    private static final int THUMB_ANIMATION_STEPS = 10;
    private static final int THUMB_ANIMATION_DURATION = 100;
    private static final int EXTRA_INTERVALS = 3; // how many intervals before start and after end of the histogram

    private static final ResourceGetter<HistogramCanvasSizeScheme> SIZE_SCHEME_GETTER =
        new SingleResourceGetter<HistogramCanvasSizeScheme>(laf -> laf.getControlsSizeScheme().getHistogramCanvasSizeScheme());

    private enum Side {LEFT, RIGHT}

    public interface MatchesListener {
        void updateCounter(int count);
    }

    private Histogram histogram;
    /**
     * Starts at -1, so the first computed count is reported to the listener unless getTotal itself
     * returns -1.
     */
    private int matchesCount = -1;
    /**
     * Pixel x positions of the frame edges, both inclusive, kept by the setters within
     * getFrameBoundMin to getFrameBoundMax.
     */
    private int leftBound, rightBound;

    // constraints
    private final EventController updatingFromModel = new EventController();
    /**
     * mousePressed sets at most one of these, mouseReleased clears all three, and mouseDragged
     * swaps the two bound flags when the edges cross.
     */
    private boolean leftBoundDragged, rightBoundDragged, wholeFrameDragged;
    /**
     * Distance from the press point to the dragged edge, subtracted while dragging so the edge
     * keeps its place under the cursor instead of jumping to it.
     */
    private int cursorOffset;

    // Models and listeners
    private final EmptyInfUpDownModel highModel, lowModel;
    private final MatchesListener matchesListener; // will be notified of changes of displayed matches, may be null

    // LAF configuration
    private HistogramCanvasColorScheme colorScheme;
    private HistogramCanvasSizeScheme sizeScheme;
    private FontSizeResolver fontSizeResolver;

    // configuration and cached values calculated from LAF and parameters
    private int columnStep; // calculated from the canvas width
    /**
     * One pixel height per histogram interval, indexed like the histogram itself.
     */
    private int[] barHeights; // calculated from histogram
    /**
     * Horizontal margin of half a thumb diameter plus one pixel, so a thumb centred on an extreme
     * bound still fits inside the component.
     */
    private int hInset;
    private Rectangle leftThumbRect, rightThumbRect;
    /**
     * lafUpdated gives both fields one shared Color object; paintFrame compares them by reference
     * to choose a solid border or a gradient.
     */
    private Color leftFrameColor, rightFrameColor;

    /**
     * False until the end of the constructor, so updateUI skips lafUpdated until the models and
     * listeners are assigned.
     */
    private final boolean constructed;
    /**
     * setHistogram checks this before recalculating, since the recalculation needs the schemes
     * that lafUpdated loads.
     */
    private boolean lookAndFeelInstalled;

    // animation
    private final BidirectionalAnimation leftThumbAnimation =
        new BidirectionalAnimation(0, THUMB_ANIMATION_STEPS, THUMB_ANIMATION_DURATION, THUMB_ANIMATION_DURATION,
            phase -> {
                // Phase runs from 0 to 10, and dividing by 10 gives the 0..1 blend between round
                // and stretched thumb height.
                leftThumbRect = calculateThumbRect(Side.LEFT, phase / 10.0f);
                repaint();
            });

    private final BidirectionalAnimation rightThumbAnimation =
        new BidirectionalAnimation(0, THUMB_ANIMATION_STEPS, THUMB_ANIMATION_DURATION, THUMB_ANIMATION_DURATION,
            phase -> {
                rightThumbRect = calculateThumbRect(Side.RIGHT, phase / 10.0f);
                repaint();
            });

    /**
     * Registers the model, mouse and resize listeners, then sets the constructed flag and calls
     * updateUI, which loads schemes and computes the first sizes.
     */
    public HistogramCanvas(final EmptyInfUpDownModel highModel,
        final EmptyInfUpDownModel lowModel, MatchesListener matchesListener)
    {
        this.highModel = highModel;
        this.lowModel = lowModel;
        this.matchesListener = matchesListener;

        lowModel.addChangeListener(e -> {
            // Model changes are ignored until a valid histogram is present; passing true keeps the
            // current pixel position when it already maps to the same value.
            if (isValid(histogram))
                updateFromModel(Side.LEFT, true);
        });
        highModel.addChangeListener(e -> {
            if (isValid(histogram))
                updateFromModel(Side.RIGHT, true);
        });

        addMouseMotionListener(new MouseMotionListenerImpl());
        addMouseListener(new MouseListenerImpl());
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                recalculateSizes();
            }
        });

        // Must be set before updateUI below, or lafUpdated would be skipped and the schemes would
        // stay null.
        constructed = true;
        updateUI();
    }

    /**
     * The real width is known once the component is attached to a parent, so the columns and
     * thumbs are recomputed from it here.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        recalculateSizes();
    }

    private void recalculateSizes() {
        recalculateBars();
        recalculateThumbs();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (constructed) {
            lafUpdated(LAFUtil.getCurrent(this));
            lookAndFeelInstalled = true;
        }
    }

    private void lafUpdated(SeahorseLookAndFeel laf) {
        // initialize sizes
        colorScheme = laf.getColorScheme().getHistogramCanvasColorScheme();
        sizeScheme = LAFUtil.resolve(laf, SIZE_SCHEME_GETTER);
        fontSizeResolver = laf.getFontSizeResolver();

        // If half the diameter converts to 5 pixels, hInset becomes 6.
        hInset = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getThumbDiameter() / 2.0f) + 1; // +1 for odd thumb diameter
        leftFrameColor = rightFrameColor = colorScheme.getFrameColor();
        // Preferred size needs hInset, and the bar and thumb sizes need the schemes, so both
        // recalculations come after the values above.
        setOpaque(false);
        recalculatePreferredSize();
        recalculateSizes();
    }

    private void recalculatePreferredSize() {
        Dimension preferredSize = calculatePreferredSize();
        setPreferredSize(preferredSize);
        setMinimumSize(preferredSize);
    }

    /**
     * Width reserves the intervals plus three extra on each side at a step of two grid
     * thicknesses, plus both insets; for example 50 intervals, a step of 2 and an inset of 6 give
     * 56 * 2 + 12 = 124. Height is the frame inner height plus four frame thicknesses, converted
     * in one call.
     */
    private Dimension calculatePreferredSize() {
        int defaultColumnStep = 2 * fontSizeResolver.convertFontSizeToPixels(sizeScheme.getGridThickness());
        // 50: default size of histogram, 6 extra intervals
        int histogramSize = isValid(histogram) ? histogram.size() : 50;

        int width = (histogramSize + 2 * EXTRA_INTERVALS) * defaultColumnStep + 2 * hInset;
        int height = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getFrameInnerHeight()
            + 2.0f * sizeScheme.getFrameThickness() + 2.0f * sizeScheme.getFrameThickness());
        return new Dimension(width, height);
    }

    private void recalculateThumbs() {
        leftThumbRect = calculateThumbRect(Side.LEFT, 0.0f);
        rightThumbRect = calculateThumbRect(Side.RIGHT, 0.0f);
        repaint();
    }

    /**
     * Width is always the diameter, and height blends from the diameter at phase 0 (a circle) to
     * the selected height at phase 1. For example, a diameter of 10 and a selected height of 20 at
     * phase 0.5 convert 15. The rectangle is then moved so its centre sits at the bound x and half
     * the component height.
     */
    private Rectangle calculateThumbRect(Side side, float animationPhase) {
        int width = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getThumbDiameter());
        int height = fontSizeResolver.convertFontSizeToPixels(animationPhase * sizeScheme.getSelectedThumbHeight()
            + (1.0f - animationPhase) * sizeScheme.getThumbDiameter());

        int centerX = (side == Side.LEFT ? leftBound : rightBound);
        int centerY = getHeight() / 2;
        Rectangle thumbRect = new Rectangle(centerX, centerY, width, height);
        thumbRect.translate(-thumbRect.width / 2, -thumbRect.height / 2);
        return thumbRect;
    }

    private void recalculateBars() {
        if (isValid(histogram)) {
            // Integer division leaves any remaining pixels unused at the right; a width of 130,
            // inset 6 and 50 intervals give 118 / 56 = 2.
            columnStep = Math.max(0, (getWidth() - 2 * hInset) / (histogram.size() + 2 * EXTRA_INTERVALS));
            barHeights = calculateBarHeights();
            // as histogram may change its size, ensure bounds are updated
            updateFromModel(Side.LEFT, false);
            updateFromModel(Side.RIGHT, false);
        }
    }

    /**
     * Scales every interval to the tallest one, which gets the full available height; heights 2, 4
     * and 8 with 40 pixels give 10, 20 and 40. If all heights are zero, the 0 / 0 double division
     * gives NaN, and the int cast turns it into 0.
     */
    private int[] calculateBarHeights() {
        final double maxHistogramHeight =
            IntStream.range(0, histogram.size()).mapToDouble(histogram::getHeight).max().orElse(Integer.MIN_VALUE);

        final int[] barHeights = new int[histogram.size()];
        final int availableHeight = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getHistogramHeight());
        for (int i = 0; i < histogram.size(); i++)
            barHeights[i] = (int)(availableHeight * histogram.getHeight(i) / maxHistogramHeight);

        return barHeights;
    }

    /**
     * Nothing is drawn without a valid histogram, and the frame is painted after the bars so that
     * it overlays them.
     */
    @Override
    protected void paintComponent(Graphics g) {
        if (!isValid(histogram))
            return;
        paintHistogram((Graphics2D)g);
        paintFrame((Graphics2D)g);
    }

    private void paintHistogram(Graphics2D g) {
        Color oldColor = g.getColor();

        // Each bar fills the middle half of its column; a step of 8 gives an offset of 2 and a
        // width of 4.
        final int barWidth = columnStep / 2;
        final int barOffset = columnStep / 4;
        final int histogramHeight = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getHistogramHeight());
        final int histogramTop = (getHeight() - histogramHeight + 1) / 2; // +1 for rounded up

        g.setColor(colorScheme.getGridColor());
        // paint vertical grid at key points of the histogram
        final int[] lines = histogram.isLogarithmic() ? LOGARITHMIC_SCALE : ARITHMETIC_SCALE;
        final int maxLine = lines[lines.length - 1];
        for (int line : lines) {
            int lineBar = (int)(line / (float)maxLine * histogram.size());
            int x = intervalStartX(lineBar) + barOffset;
            g.fillRect(x, histogramTop, barWidth, histogramHeight);
        }
        // paint minimum flat bars to make shape of the histogram more smooth
        for (int i = -EXTRA_INTERVALS, x; i < histogram.size() + EXTRA_INTERVALS; i++) {
            x = intervalStartX(i) + barOffset;
            int height = barWidth;
            g.fillRect(x, histogramTop + histogramHeight - height, barWidth, height);
        }
        // paint bars of the histogram
        for (int i = 0; i < histogram.size(); i++) {
            int barHeight = barHeights[i];
            if (barHeight > 0) {
                int barStart = intervalStartX(i) + barOffset;
                // A bar uses the in-frame color only when its whole width lies between the two
                // inclusive bounds.
                boolean frameContainsBar = barStart >= leftBound && barStart + barWidth - 1 <= rightBound;
                g.setColor(frameContainsBar ? colorScheme.getBarInFrameColor() : colorScheme.getBarColor());
                g.fillRect(barStart, histogramTop + histogramHeight - barHeight, barWidth, barHeight);
            }
        }

        g.setColor(oldColor);
    }

    private void paintFrame(Graphics2D g) {
        // Works on a copy of the graphics context, disposed at the end, so stroke, paint and clip
        // changes stay local.
        g = (Graphics2D)g.create();
        SeahorseUIHints.tuneGraphics(g);

        final int frameThickness = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getFrameThickness());
        final int arcDiameter = fontSizeResolver.convertFontSizeToPixels(2.0f * sizeScheme.getFrameArcRadius());
        final int frameHeight = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getFrameInnerHeight() + sizeScheme.getFrameThickness());
        final int frameTop = (getHeight() - frameHeight + 1) / 2; // +1 for rounded up
        // Plus one because both bounds are inclusive pixels.
        final int frameWidth = rightBound - leftBound + 1;
        final int frameLeft = leftBound;

        g.setColor(colorScheme.getFrameBodyColor());

        // fill region of the frame without the thumbs
        Shape frameBody = subtract(new RoundRectangle2D.Float(frameLeft, frameTop, frameWidth, frameHeight, arcDiameter, arcDiameter),
            calcThumbShapeWithInsets(leftThumbRect), calcThumbShapeWithInsets(rightThumbRect));
        g.fill(frameBody);

        // draw frame border
        g.setStroke(new BasicStroke(frameThickness));
        // When both sides hold the same Color object, a solid color is used; otherwise a
        // horizontal gradient runs from the left edge color to the right edge color.
        if (leftFrameColor == rightFrameColor) {
            g.setColor(leftFrameColor);
        } else {
            g.setPaint(new GradientPaint(frameLeft, 0, leftFrameColor, frameLeft + frameWidth - 1, 0, rightFrameColor));
        }

        {
            Shape oldClip = g.getClip();
            // The border is clipped by the enlarged thumb rectangles, not the rounded shapes, so
            // its line stops short of each thumb.
            g.setClip(subtract(oldClip, calcThumbRectWithInsets(leftThumbRect), calcThumbRectWithInsets(rightThumbRect)));
            g.drawRoundRect(frameLeft, frameTop, frameWidth, frameHeight, arcDiameter, arcDiameter);
            g.setClip(oldClip);
        }

        paintThumb(g, leftThumbRect, leftFrameColor);
        paintThumb(g, rightThumbRect, rightFrameColor);

        g.dispose();
    }

    /**
     * Area subtraction of each shape in turn from the first; the result is an Area.
     */
    private static Shape subtract(Shape from, Shape... what) {
        Area area = new Area(from);
        for(Shape shape: what) {
            area.subtract(new Area(shape));
        }
        return area;
    }

    /**
     * A square rectangle is a resting thumb drawn as a circle; a taller one is drawn as a capsule
     * with corner arcs as wide as the thumb.
     */
    private void paintThumb(Graphics g, Rectangle thumbRect, Color thumbColor) {
        g.setColor(thumbColor);
        if (thumbRect.width == thumbRect.height)
            g.fillOval(thumbRect.x, thumbRect.y, thumbRect.width, thumbRect.height);
        else
            g.fillRoundRect(thumbRect.x, thumbRect.y, thumbRect.width, thumbRect.height, thumbRect.width, thumbRect.width);
    }

    /**
     * Same shape choice as paintThumb, grown by the thumb border thickness on every side.
     */
    private Shape calcThumbShapeWithInsets(Rectangle thumbRect) {
        Rectangle r = calcThumbRectWithInsets(thumbRect);
        if (thumbRect.width == thumbRect.height)
            return new Ellipse2D.Float(r.x, r.y, r.width, r.height);
        else
            return new RoundRectangle2D.Float(r.x, r.y, r.width, r.height, r.width, r.width);
    }

    private Rectangle calcThumbRectWithInsets(Rectangle thumbRect) {
        final int thumbInset = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getThumbBorderThickness());
        return new Rectangle(thumbRect.x - thumbInset, thumbRect.y - thumbInset,
            thumbRect.width + 2 * thumbInset, thumbRect.height + 2 * thumbInset);
    }

    /**
     * A null or invalid histogram is accepted; before the look and feel is installed it is only
     * stored, and lafUpdated recalculates later.
     */
    public void setHistogram(Histogram histogram) {
        this.histogram = histogram;
        // if lafUpdated was not performed yet, prevent calculations
        if (lookAndFeelInstalled) {
            recalculatePreferredSize();
            recalculateBars();
        }
    }

    /**
     * The enter and leave calls mark the update as model-driven, so the setters do not write the
     * value back into the model. With saveX true, the bound moves only if the old and new pixels
     * map to different values, so a position chosen by a drag inside the same interval is kept.
     */
    private void updateFromModel(Side side, boolean saveX) {
        updatingFromModel.enter();

        if (side == Side.LEFT) {
            int newLeftBound = getXByValue(lowModel.getValue(), Side.LEFT);
            if (!saveX || !TosMath.equals(getValueByX(leftBound, Side.LEFT), getValueByX(newLeftBound, Side.LEFT)))
                setLeftBound(newLeftBound);
        } else {
            int newRightBound = getXByValue(highModel.getValue(), Side.RIGHT);
            if (!saveX || !TosMath.equals(getValueByX(rightBound, Side.RIGHT), getValueByX(newRightBound, Side.RIGHT)))
                setRightBound(newRightBound);
        }

        updatingFromModel.leave();
    }

    /**
     * For the left side, a value below the first minimum goes to the minimum bound; otherwise the
     * bound goes to the start of the first interval whose maximum exceeds the value, or to the
     * maximum bound. With intervals [0,10) and [10,20), 12 gives the start of interval 1. The
     * right side mirrors this, using the end of the last interval whose minimum is below the
     * value.
     */
    private int getXByValue(double value, Side side) {
        if (side == Side.LEFT) {
            if (value < histogram.getMinimum(0))
                return getFrameBoundMin();
            for (int i = 0; i <= histogram.size() - 1; i++) {
                if (value < histogram.getMaximum(i))
                    return intervalStartX(i);
            }
            return getFrameBoundMax();
        } else {
            if (value > histogram.getMaximum(histogram.size() - 1))
                return getFrameBoundMax();
            for (int i = histogram.size() - 1; i >= 0; i--) {
                if (value > histogram.getMinimum(i))
                    return intervalEndX(i);
            }
            return getFrameBoundMin();
        }
    }

    /**
     * Inverse of getXByValue. On the left, a pixel before the first interval means no lower limit,
     * a pixel after the last interval gives the last maximum, and anything else gives the minimum
     * of the interval under the pixel. The right side mirrors this with positive infinity and
     * interval maxima.
     */
    private double getValueByX(int x, Side side) {
        if (side == Side.LEFT) {
            if (x < intervalStartX(0))
                return Double.NEGATIVE_INFINITY;
            if (x > intervalEndX(histogram.size() - 1))
                return histogram.getMaximum(histogram.size() - 1);
            return histogram.getMinimum(intervalIndex(x)); // may cause a problem (lowModel maximum value?)
        } else {
            if (x > intervalEndX(histogram.size() - 1))
                return Double.POSITIVE_INFINITY;
            if (x < intervalStartX(0))
                return histogram.getMinimum(0);
            return histogram.getMaximum(intervalIndex(x)); // may cause a problem, see lowModel
        }
    }

    private int intervalIndex(int x) {
        // A zero step returns 0 instead of dividing. Integer division truncates toward zero, so
        // with a step of 4 and a first start of 18, x = 16 gives -2 / 4 = 0, and only x at 14 or
        // below gives a negative index.
        return columnStep != 0 ? (x - intervalStartX(0)) / columnStep : 0;
    }

    private int intervalStartX(int intervalIndex) {
        // With hInset 6 and a step of 4, interval 0 starts at 6 + 3 * 4 = 18, after the three
        // extra columns.
        return hInset + (EXTRA_INTERVALS + intervalIndex) * columnStep;
    }

    private int intervalEndX(int intervalIndex) {
        // Inclusive end, one pixel before the next start; interval 0 in the example above ends at
        // 21.
        return intervalStartX(intervalIndex + 1) - 1;
    }

    private boolean isWithinFrame(MouseEvent e) {
        // Checks the frame's horizontal span over the full component height.
        return e.getX() >= leftBound && e.getX() <= rightBound && e.getY() >= 0 && e.getY() < getHeight();
    }

    private void moveWholeFrame(int newLeftBound) {
        // Keeps the current frame width and clamps the new left edge so that the right edge cannot
        // pass the maximum bound; the right bound is then set from the already clamped leftBound.
        int frameSize = Math.abs(rightBound - leftBound);
        newLeftBound = putIntoRange(newLeftBound, getFrameBoundMin(), getFrameBoundMax() - frameSize);
        setLeftBound(newLeftBound);
        setRightBound(leftBound + frameSize);
    }

    /**
     * Runs on every mouse event; a selected side animates its thumb outward and takes the
     * highlight color, and an unselected side animates back and takes the plain color.
     */
    private void maintainAnimation(MouseEvent e) {
        Color oldLeftFrameColor = leftFrameColor;
        if (isThumbSelected(e, Side.LEFT)) {
            leftThumbAnimation.goForward();
            leftFrameColor = colorScheme.getHighlightedFrameColor();
        } else {
            leftThumbAnimation.goBackward();
            leftFrameColor = colorScheme.getFrameColor();
        }

        Color oldRightFrameColor = rightFrameColor;
        if (isThumbSelected(e, Side.RIGHT)) {
            rightThumbAnimation.goForward();
            rightFrameColor = colorScheme.getHighlightedFrameColor();
        } else {
            rightThumbAnimation.goBackward();
            rightFrameColor = colorScheme.getFrameColor();
        }

        if (oldLeftFrameColor != leftFrameColor || oldRightFrameColor != rightFrameColor)
            repaint();
    }

    /**
     * An active drag decides first; whole-frame dragging or hovering inside the frame selects both
     * sides. On hover, the left thumb is checked before the right, while mousePressed gives the
     * right thumb priority.
     */
    private boolean isThumbSelected(MouseEvent e, Side side) {
        if (leftBoundDragged)
            return side == Side.LEFT;
        else if (rightBoundDragged)
            return side == Side.RIGHT;
        else if (wholeFrameDragged)
            return true;
        else if (leftThumbRect.contains(e.getX(), e.getY()))
            return side == Side.LEFT;
        else if (rightThumbRect.contains(e.getX(), e.getY()))
            return side == Side.RIGHT;
        else if (isWithinFrame(e))
            return true;
        else
            return false;
    }

    /**
     * Returns the inclusive first interval in 0..size, where size stands for an empty range.
     */
    public int getLeftNormalizedBound() {
        int leftInterval = intervalIndex(leftBound);
        // if left bound is after last interval, then search returns empty range
        if (leftInterval > histogram.size() - 1) return histogram.size();
        int fromInclusive = putIntoRange(leftInterval, 0, histogram.size() - 1);
        return fromInclusive;
    }

    /**
     * Returns the exclusive end interval in 0..size; a right bound inside interval 4 gives 5.
     */
    public int getRightNormalizedBound() {
        int rightInterval = intervalIndex(rightBound);
        // if right bound is before first interval, then search returns empty range
        if (rightInterval < 0) return 0;
        int toExclusive = putIntoRange(rightInterval + 1, 1, histogram.size());
        return toExclusive;
    }

    private void setLeftBound(int newLeftBound) {
        newLeftBound = putIntoRange(newLeftBound, getFrameBoundMin(), getFrameBoundMax());
        // An unchanged pixel returns here, so no model write, recount or repaint happens.
        if (newLeftBound == leftBound) return;
        leftBound = newLeftBound;
        // Only the thumb's x is moved; its size and y come from calculateThumbRect.
        leftThumbRect.x = leftBound - leftThumbRect.width / 2;
        // Outside a model-driven update, the model receives the value of the new pixel, which in
        // turn fires the model listener registered in the constructor.
        if (!updatingFromModel.busy())
            lowModel.setValue(getValueByX(leftBound, Side.LEFT));
        updateMatchesCount();
        repaint();
    }

    private void setRightBound(int newRightBound) {
        newRightBound = putIntoRange(newRightBound, getFrameBoundMin(), getFrameBoundMax());
        if (newRightBound == rightBound) return;
        rightBound = newRightBound;
        rightThumbRect.x = rightBound - rightThumbRect.width / 2;
        if (!updatingFromModel.busy())
            highModel.setValue(getValueByX(rightBound, Side.RIGHT));
        updateMatchesCount();
        repaint();
    }

    private void updateMatchesCount() {
        int newMatchesCount = calculateMatchesCount();
        // The listener is called only when the count changes.
        if (newMatchesCount != matchesCount) {
            matchesCount = newMatchesCount;
            if (matchesListener != null)
                matchesListener.updateCounter(matchesCount);
        }
    }

    private int calculateMatchesCount() {
        return histogram.getTotal(getLeftNormalizedBound(), getRightNormalizedBound());
    }

    private int getFrameBoundMin() {
        // The bounds run from hInset to width - hInset - 1; a width of 130 and an inset of 6 give
        // 6 to 123, and both are at least 0 for tiny widths.
        return Math.max(0, Math.min(hInset, getWidth() - 1));
    }

    private int getFrameBoundMax() {
        return Math.max(0, getWidth() - hInset - 1);
    }

    private static int putIntoRange(int x, int from, int to) {
        return Math.min(Math.max(from, x), to);
    }

    private static boolean isValid(Histogram h) {
        // Checks only the first interval's minimum, which must exist and be finite.
        return h != null && !Double.isNaN(h.getMinimum(0)) && !Double.isInfinite(h.getMinimum(0));
    }

    private class MouseListenerImpl implements MouseListener {
        @Override
        public void mouseClicked(MouseEvent e) {
            if (!isValid(histogram))
                return;
            // Centres the frame on the clicked x by moving its left edge half the frame width to
            // the left.
            moveWholeFrame(e.getX() - Math.abs(rightBound - leftBound) / 2);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (!isValid(histogram))
                return;
            // The right thumb wins where the thumbs overlap, and a whole-frame drag starts only
            // when the press misses both thumbs but lands inside the frame.
            rightBoundDragged = rightThumbRect.contains(e.getX(), e.getY());
            leftBoundDragged = !rightBoundDragged && leftThumbRect.contains(e.getX(), e.getY());
            wholeFrameDragged = !leftBoundDragged && !rightBoundDragged && isWithinFrame(e);
            // The offset is taken from the right bound only for a right-edge drag; left-edge and
            // whole-frame drags measure from the left bound.
            cursorOffset = rightBoundDragged ? e.getX() - rightBound : e.getX() - leftBound;
            maintainAnimation(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (!isValid(histogram))
                return;
            leftBoundDragged = false;
            rightBoundDragged = false;
            wholeFrameDragged = false;
            cursorOffset = 0;
            maintainAnimation(e);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            if (!isValid(histogram))
                return;
            maintainAnimation(e);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if (!isValid(histogram))
                return;
            maintainAnimation(e);
        }
    }

    private class MouseMotionListenerImpl implements MouseMotionListener {
        @Override
        public void mouseDragged(MouseEvent e) {
            if (!isValid(histogram))
                return;
            if (leftBoundDragged) {
                int newLeftBound = e.getX() - cursorOffset;
                // When the dragged left edge would reach or pass the right bound, the roles swap:
                // the drag continues as a right-edge drag with a new offset, and the target pixel
                // goes to the right bound.
                if (newLeftBound < rightBound) {
                    setLeftBound(newLeftBound);
                } else {
                    leftBoundDragged = false;
                    rightBoundDragged = true;
                    cursorOffset = e.getX() - rightBound;
                    setRightBound(newLeftBound);
                }
            } else if (rightBoundDragged) {
                int newRightBound = e.getX() - cursorOffset;
                // Mirror of the left-edge case: reaching or passing the left bound turns this into
                // a left-edge drag.
                if (newRightBound > leftBound) {
                    setRightBound(newRightBound);
                } else {
                    rightBoundDragged = false;
                    leftBoundDragged = true;
                    cursorOffset = e.getX() - leftBound;
                    setLeftBound(newRightBound);
                }
            } else if (wholeFrameDragged) {
                moveWholeFrame(e.getX() - cursorOffset);
            }
            // Run after the bounds move so that the highlight follows the new frame position.
            maintainAnimation(e);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            if (!isValid(histogram))
                return;
            maintainAnimation(e);
        }
    }
}
