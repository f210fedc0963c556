/*
 * Draws a slider with two thumbs and turns mouse gestures into changes of its lower value, its
 * upper value, or both at once. The lower thumb uses the inherited thumbRect, offset, thumbColor
 * and thumbAnimation. This class keeps a matching rectangle, colour, diameter and animation for
 * the upper thumb. A press picks one of three drag modes by setting a flag, and mouseDragged then
 * moves the thumb rectangles directly and writes values into the RangeSlider. The change listener
 * recomputes the upper thumb's position from its value only when no upper-thumb or whole-range
 * drag is in progress. Hover and drag state choose the thumb colours, the grow and shrink
 * animations and the tooltip text.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.slider;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.FatThumb;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.RangeSlider;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.SliderTooltip;
import com.fenvetro.tos.ui.seahorselaf.util.BidirectionalAnimation;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * SeahorseLookAndFeel UI for range slider.
 */
public class SeahorseRangeSliderUI extends SeahorseSliderUI {
    /**
     * Tooltip text for a whole-range drag when the formatter cannot format a range; the two %s
     * receive the formatted lower and upper values, in that order.
     */
    protected static final String RANGE_DEFAULT_FORMAT = "%s to %s";

    protected Color upperThumbColor;
    protected Rectangle upperThumbRect;
    /**
     * Drawn diameter of the upper thumb, recomputed on each animation phase;
     * calcTrackRectMinusThumbs also uses it to size the area cut from the track.
     */
    protected float upperThumbDiameterFS;
    /**
     * Upper value at the last change event; calculateThumbLocation compares against it to pick a
     * rounding direction when the upper value lies exactly halfway between two ticks.
     */
    protected int lastUpperValue;
    /**
     * mouseDragged checks these three flags in the order lower, upper, whole range, and
     * doMouseReleased clears all of them.
     */
    protected transient boolean lowerThumbIsDragging;
    protected transient boolean upperThumbIsDragging;
    protected transient boolean wholeRangeIsDragging;

    /**
     * The same component as the inherited slider field, cast once in installUI so upper-value and
     * range calls need no cast.
     */
    protected RangeSlider rangeSlider;
    /**
     * Upper-thumb counterpart of the inherited thumbAnimation; each phase it reports goes to
     * updateOnUpperThumbAnimation, which divides it by 5.
     */
    protected final BidirectionalAnimation upperThumbAnimation = new BidirectionalAnimation(0, 5, 50, 50,
        new BidirectionalAnimation.Callback() {
            public void phaseChanged(int phase) {
                updateOnUpperThumbAnimation(phase);
            }
        });

    /**
     * The cast assumes a JSlider; installUI then further requires a RangeSlider.
     */
    public static ComponentUI createUI(JComponent component) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(component);
        return new SeahorseRangeSliderUI(laf, (JSlider)component);
    }

    protected SeahorseRangeSliderUI(SeahorseLookAndFeel laf, JSlider slider) {
        super(laf, slider);
    }

    /**
     * rangeSlider and upperThumbRect must be set before super.installUI, because BasicSliderUI's
     * install computes geometry through the overridden calculateThumbSize and
     * calculateThumbLocation, and these read both fields. Phase 0 then sets the upper thumb's
     * resting diameter.
     */
    @Override public void installUI(JComponent component) {
        rangeSlider = (RangeSlider) component;
        upperThumbRect = new Rectangle();
        super.installUI(component);
        lastUpperValue = rangeSlider.getUpperValue();
        upperThumbIsDragging = false;
        wholeRangeIsDragging = false;
        updateOnUpperThumbAnimation(0);
    }

    /**
     * Maps the phase to a fraction of 5, so phase 3 gives 0.6, and repaints only the content area.
     */
    protected void updateOnUpperThumbAnimation(int animationPhase) {
        upperThumbDiameterFS = calcThumbDiameterFS(1f * animationPhase / 5);
        slider.repaint(contentRect);
    }

    /**
     * The thumb painted second lies on top, so the upper thumb is drawn over the lower one while
     * it is being dragged; at all other times the lower thumb ends up on top.
     */
    @Override public void paintThumbs(Graphics g) {
        if (upperThumbIsDragging) {
            paintThumb(g, thumbDiameterFS, thumbRect, thumbColor, isThumbFat());
            paintThumb(g, upperThumbDiameterFS, upperThumbRect, upperThumbColor, isUpperThumbFat());
        } else {
            paintThumb(g, upperThumbDiameterFS, upperThumbRect, upperThumbColor, isUpperThumbFat());
            paintThumb(g, thumbDiameterFS, thumbRect, thumbColor, isThumbFat());
        }
    }

    /**
     * Subtracts the upper thumb's visual bounds from the base shape, so the track is not drawn in
     * the area that thumb covers.
     */
    @Override protected Shape calcTrackRectMinusThumbs() {
        Area area = new Area(super.calcTrackRectMinusThumbs());
        Rectangle upperThumbBounds = calcVisualThumbBounds(upperThumbDiameterFS, upperThumbRect, isUpperThumbFat(), true);
        area.subtract(new Area(upperThumbBounds));
        return area;
    }

    protected boolean isUpperThumbFat() {
        return FatThumb.isUpperThumbFat(rangeSlider);
    }

    /**
     * Passes each thumb's centre along the slider axis; for example, thumbRect x=40 and width=20
     * give 50.
     */
    @Override protected void paintTrackAdditional(Graphics2D g2, Rectangle visualTrackRect) {
        int thumbCoord = rangeSlider.getOrientation() == JSlider.HORIZONTAL ?
            thumbRect.x + thumbRect.width / 2 : thumbRect.y + thumbRect.height / 2;
        int upperThumbCoord = rangeSlider.getOrientation() == JSlider.HORIZONTAL ?
            upperThumbRect.x + upperThumbRect.width / 2 : upperThumbRect.y + upperThumbRect.height / 2;
        paintMarkedTrackArea(g2, visualTrackRect, thumbCoord, thumbColor, upperThumbCoord, upperThumbColor);
    }

    /**
     * Bounding box of both thumbs and the gap between them. computeUnion writes into result, so
     * upper (100,0,20,20) and lower (40,0,20,20) give (40,0,80,20). This box is the hit area for
     * whole-range drags and the repaint area for hover changes.
     */
    protected Rectangle calcThumbRectUnion() {
        Rectangle result = new Rectangle(upperThumbRect);
        SwingUtilities.computeUnion(thumbRect.x, thumbRect.y, thumbRect.width, thumbRect.height, result);
        return result;
    }

    /**
     * The upper thumb is sized from the selected-thumb diameter and its own fat state, separately
     * from the lower thumb.
     */
    @Override protected void calculateThumbSize() {
        super.calculateThumbSize();
        Dimension size = calcThumbSize(resolveSizeScheme(slider).getSelectedThumbDiameter(), isUpperThumbFat());
        upperThumbRect.setSize(size.width, size.height);
    }

    /**
     * When snapping is on, the upper value is rounded to the nearest tick counted from the
     * minimum. Example: minimum 0, spacing 10, upper 25 and lastUpperValue 30 give 2.5, a tie. The
     * value is falling, so tick 2 is chosen and the upper value becomes 20; coming up from 20 it
     * would become 30. The rectangle is then centred on the value along the axis and aligned with
     * the track origin across it.
     */
    @Override protected void calculateThumbLocation() {
        super.calculateThumbLocation();
        if (rangeSlider.getSnapToTicks()) {
            int tickSpacing = getTickSpacing();
            // A spacing of 0 means neither tick spacing is set, so no snapping takes place.
            if (tickSpacing > 0) {
                int upperValue = rangeSlider.getUpperValue();
                int offset = upperValue - rangeSlider.getMinimum();
                if (offset % tickSpacing != 0) {
                    int tickNumber = roundRespectDirection(1f * offset / tickSpacing, upperValue, lastUpperValue);
                    int exactTickValue = rangeSlider.getMinimum() + tickNumber * tickSpacing;
                    // Writing only on a real change avoids setting a value that is already equal.
                    if (exactTickValue != upperValue)
                        rangeSlider.setUpperValue(exactTickValue);
                }
            }
        }
        if (rangeSlider.getOrientation() == JSlider.HORIZONTAL) {
            upperThumbRect.x = xPositionForValue(rangeSlider.getUpperValue()) - upperThumbRect.width / 2;
            upperThumbRect.y = trackRect.y;
        } else {
            upperThumbRect.x = trackRect.x;
            upperThumbRect.y = yPositionForValue(rangeSlider.getUpperValue()) - upperThumbRect.height / 2;
        }
    }

    protected void setUpperThumbLocation(int x, int y) {
        moveThumbRect(x, y, upperThumbRect);
    }

    /**
     * Rounds to the nearest integer, with ties broken toward the direction of movement: 3.2 gives
     * 3 and 3.7 gives 4, while 3.5 gives 3 if the value fell and 4 otherwise. The (int) cast
     * truncates, which matches flooring for the non-negative offsets passed here.
     */
    protected static int roundRespectDirection(float v, int sliderValue, int prevSliderValue) {
        int integerPart = (int) v;
        float decimalPart = v - integerPart;
        if (decimalPart < 0.5)
            return integerPart;
        if (decimalPart > 0.5)
            return integerPart + 1;
        return sliderValue < prevSliderValue ? integerPart : integerPart + 1;
    }

    /**
     * Minor spacing takes priority over major spacing; 0 is returned when neither is positive.
     */
    protected int getTickSpacing() {
        int minorTickSpacing = rangeSlider.getMinorTickSpacing();
        if (minorTickSpacing > 0)
            return minorTickSpacing;
        int majorTickSpacing = rangeSlider.getMajorTickSpacing();
        if (majorTickSpacing > 0)
            return majorTickSpacing;
        return 0;
    }

    /**
     * Installs the range-aware listener below in place of the base track listener.
     */
    @Override protected BasicSliderUI.TrackListener createTrackListener(JSlider slider) {
        return new TrackListener();
    }

    /**
     * The base listener runs first. The upper thumb is placed from its value only when no drag is
     * positioning it by pixel, because otherwise the pointer-driven position would be replaced by
     * the value-derived one. lastUpperValue is updated on every event so the next snap knows the
     * direction of movement.
     */
    @Override protected ChangeListener createChangeListener(JSlider slider) {
        final ChangeListener baseChangeListener = super.createChangeListener(slider);
        return new BasicSliderUI.ChangeHandler() {
            public void stateChanged(ChangeEvent e) {
                baseChangeListener.stateChanged(e);
                if (!upperThumbIsDragging && !wholeRangeIsDragging) {
                    calculateThumbLocation();
                    rangeSlider.repaint();
                }
                lastUpperValue = rangeSlider.getUpperValue();
            }
        };
    }

    /**
     * The upper thumb starts in the normal colour; maintainAnimation later switches it between
     * this colour and highlightColor.
     */
    @Override protected void applyColorScheme(JComponent component) {
        super.applyColorScheme(component);
        upperThumbColor = thumbNormalColor;
    }

    /**
     * upperThumbOffset and wholeRangeOffset hold the distance along the axis from the press point
     * to the leading edge of the dragged rectangle, matching the inherited offset used for the
     * lower thumb.
     */
    protected class TrackListener extends SeahorseSliderUI.TrackListener {
        protected int upperThumbOffset;
        protected int wholeRangeOffset;

        protected TrackListener() {
        }

        @Override public void doMouseReleased(MouseEvent e) {
            offset = 0;
            lowerThumbIsDragging = false;
            upperThumbOffset = 0;
            upperThumbIsDragging = false;
            wholeRangeOffset = 0;
            wholeRangeIsDragging = false;
        }

        @Override public void doMousePressed(MouseEvent e) {
            if (!slider.isEnabled())
                return;
            lowerThumbIsDragging = isDragging(); // i.e. base method detected that lower thumb is dragging
            if (!lowerThumbIsDragging) {
                // The upper thumb is tested before the union because the union rectangle also
                // contains the upper thumb.
                if (upperThumbRect.contains(currentMouseX, currentMouseY) && isAllowedToDrag(e)) {
                    startDraggingUpperThumb();
                } else if (calcThumbRectUnion().contains(currentMouseX, currentMouseY) && isAllowedToDrag(e)) {
                    startDraggingWholeRange();
                }
            }
        }

        /**
         * A click on the track outside both thumbs centres the range on the pointer. Horizontal,
         * not inverted, thumb width 20 and thumbs 80 px apart gives an offset of 10+40=50: the
         * lower thumb's left edge moves to x-50, its centre to x-40, and the upper centre to about
         * x+40. The offset is reset afterwards so later drags are not shifted, and the adjusting
         * state set by wholeRangeDragged is ended.
         */
        @Override protected void doMouseClicked(MouseEvent e) {
            if (slider.isEnabled()) {
                if (trackRect.contains(currentMouseX, currentMouseY) &&
                    !thumbRect.contains(currentMouseX, currentMouseY) &&
                    !upperThumbRect.contains(currentMouseX, currentMouseY))
                {
                    if (slider.getOrientation() == JSlider.VERTICAL) {
                        int rangeSizePixels = Math.abs(upperThumbRect.y - thumbRect.y);
                        wholeRangeOffset = thumbRect.height / 2 + (drawInverted() ? rangeSizePixels / 2 : -rangeSizePixels / 2);
                        wholeRangeDragged(e);
                        wholeRangeOffset = 0;
                    } else {
                        int rangeSizePixels = Math.abs(upperThumbRect.x - thumbRect.x);
                        wholeRangeOffset = thumbRect.width / 2 + (drawInverted() ? - rangeSizePixels / 2 : rangeSizePixels / 2);
                        wholeRangeDragged(e);
                        wholeRangeOffset = 0;
                    }
                    rangeSlider.setValueIsAdjusting(false);
                }
            }
        }

        protected boolean isAllowedToDrag(MouseEvent e) {
            // UIManager.getBoolean returns false for a missing key, so any mouse button may drag
            // unless this key is set to true.
            return !UIManager.getBoolean("Slider.onlyLeftMouseButtonDrag") || SwingUtilities.isLeftMouseButton(e);
        }

        /**
         * The offset keeps the grab point fixed within the thumb during the drag. mouseDragged
         * also calls this when the drag passes from the lower thumb to the upper one.
         */
        protected void startDraggingUpperThumb() {
            if (rangeSlider.getOrientation() == JSlider.VERTICAL) {
                upperThumbOffset = currentMouseY - upperThumbRect.y;
            } else {
                upperThumbOffset = currentMouseX - upperThumbRect.x;
            }
            upperThumbIsDragging = true;
        }

        /**
         * Called only when a drag passes from the upper thumb to the lower one; it recomputes the
         * offset from the current pointer so the thumb does not jump.
         */
        protected void startDraggingLowerThumb() {
            if (rangeSlider.getOrientation() == JSlider.VERTICAL) {
                offset = currentMouseY - thumbRect.y;
            } else {
                offset = currentMouseX - thumbRect.x;
            }
            lowerThumbIsDragging = true;
        }

        protected void startDraggingWholeRange() {
            if (rangeSlider.getOrientation() == JSlider.VERTICAL) {
                wholeRangeOffset = currentMouseY - thumbRect.y;
            } else {
                wholeRangeOffset = currentMouseX - thumbRect.x;
            }
            wholeRangeIsDragging = true;
        }

        @Override public void mouseDragged(MouseEvent e) {
            if (!rangeSlider.isEnabled())
                return;

            // The pointer fields must be current before the handover calls below, because the
            // start methods compute offsets from them.
            currentMouseX = e.getX();
            currentMouseY = e.getY();

            if (lowerThumbIsDragging) {
                lowerThumbDragged(e);
                // With independent thumbs, once the values meet or cross, the drag passes to the
                // other thumb, so the user can keep moving in the same direction.
                if (rangeSlider.isIndependentThumbs() && rangeSlider.getLowerValue() >= rangeSlider.getUpperValue()) {
                    lowerThumbIsDragging = false;
                    startDraggingUpperThumb();
                }
            } else if (upperThumbIsDragging) {
                upperThumbDragged(e);
                if (rangeSlider.isIndependentThumbs() && rangeSlider.getLowerValue() >= rangeSlider.getUpperValue()) {
                    upperThumbIsDragging = false;
                    startDraggingLowerThumb();
                }
            } else if (wholeRangeIsDragging) {
                wholeRangeDragged(e);
            }
            maintainAnimation(e);
            maintainTooltip(true);
        }

        /**
         * The lower thumb may not come closer than the minimum range size to the upper value: the
         * limit pixel is the position of max(minimum, upper - minRangeSize). With inversion this
         * limit becomes the left bound instead of the right one, and the bottom bound instead of
         * the top one. The clamps apply to the thumb centre, which is why half the thumb size is
         * subtracted from each bound. The new value is then read back from that centre.
         */
        protected void lowerThumbDragged(MouseEvent e) {
            rangeSlider.setValueIsAdjusting(true);
            if (rangeSlider.getOrientation() == JSlider.VERTICAL) {
                int positionLimit = yPositionForValue(Math.max(rangeSlider.getMinimum(), rangeSlider.getUpperValue() - rangeSlider.getMinimumRangeSize()));
                int topBound;
                int bottomBound;
                if (drawInverted()) {
                    topBound = trackRect.y;
                    bottomBound = positionLimit;
                } else {
                    topBound = positionLimit;
                    bottomBound = trackRect.y + trackRect.height - 1;
                }
                int halfThumbHeight = thumbRect.height / 2;
                int thumbY = e.getY() - offset;
                thumbY = Math.max(thumbY, topBound - halfThumbHeight);
                thumbY = Math.min(thumbY, bottomBound - halfThumbHeight);
                setThumbLocation(thumbRect.x, thumbY);
                rangeSlider.setLowerValue(valueForYPosition(thumbY + halfThumbHeight));
            } else {
                int positionLimit = xPositionForValue(Math.max(rangeSlider.getMinimum(), rangeSlider.getUpperValue() - rangeSlider.getMinimumRangeSize()));
                int leftBound;
                int rightBound;
                if (drawInverted()) {
                    leftBound = positionLimit;
                    rightBound = trackRect.x + trackRect.width - 1;

                } else {
                    leftBound = trackRect.x;
                    rightBound = positionLimit;
                }
                int halfThumbWidth = thumbRect.width / 2;
                int thumbX = e.getX() - offset;
                thumbX = Math.max(thumbX, leftBound - halfThumbWidth);
                thumbX = Math.min(thumbX, rightBound - halfThumbWidth);
                setThumbLocation(thumbX, thumbRect.y);
                rangeSlider.setLowerValue(valueForXPosition(thumbX + halfThumbWidth));
            }
        }

        /**
         * Mirrors lowerThumbDragged: the upper thumb stays at least the minimum range size above
         * the lower value, capped at the maximum. The inverted and non-inverted bounds are swapped
         * compared with the lower thumb.
         */
        protected void upperThumbDragged(MouseEvent e) {
            rangeSlider.setValueIsAdjusting(true);
            if (rangeSlider.getOrientation() == JSlider.VERTICAL) {
                int positionLimit = yPositionForValue(Math.min(rangeSlider.getMaximum(), rangeSlider.getLowerValue() + rangeSlider.getMinimumRangeSize()));
                int topBound;
                int bottomBound;
                if (drawInverted()) {
                    topBound = positionLimit;
                    bottomBound = trackRect.y + trackRect.height - 1;
                } else {
                    topBound = trackRect.y;
                    bottomBound = positionLimit;
                }
                int halfThumbHeight = upperThumbRect.height / 2;
                int thumbY = e.getY() - upperThumbOffset;
                thumbY = Math.max(thumbY, topBound - halfThumbHeight);
                thumbY = Math.min(thumbY, bottomBound - halfThumbHeight);
                setUpperThumbLocation(upperThumbRect.x, thumbY);
                rangeSlider.setUpperValue(valueForYPosition(thumbY + halfThumbHeight));
            } else {
                int positionLimit = xPositionForValue(Math.min(rangeSlider.getMaximum(), rangeSlider.getLowerValue() + rangeSlider.getMinimumRangeSize()));
                int leftBound;
                int rightBound;
                if (drawInverted()) {
                    leftBound = trackRect.x;
                    rightBound = positionLimit;
                } else {
                    leftBound = positionLimit;
                    rightBound = trackRect.x + trackRect.width - 1;
                }
                int halfThumbWidth = upperThumbRect.width / 2;
                int thumbX = e.getX() - upperThumbOffset;
                thumbX = Math.max(thumbX, leftBound - halfThumbWidth);
                thumbX = Math.min(thumbX, rightBound - halfThumbWidth);
                setUpperThumbLocation(thumbX, upperThumbRect.y);
                rangeSlider.setUpperValue(valueForXPosition(thumbX + halfThumbWidth));
            }
        }

        /**
         * Moves both thumbs while keeping the value difference fixed. The lower thumb is clamped
         * so that lower + rangeSize cannot exceed the maximum. The upper thumb keeps its previous
         * pixel gap if that position still maps to the new upper value, and otherwise snaps to
         * that value's exact pixel position. This keeps the gap from jittering through rounding.
         * The lower value is written before the upper value.
         */
        protected void wholeRangeDragged(MouseEvent e) {
            rangeSlider.setValueIsAdjusting(true);
            if (rangeSlider.getOrientation() == JSlider.VERTICAL) {
                int rangeSize = rangeSlider.getUpperValue() - rangeSlider.getLowerValue();
                int rangeSizePixels = Math.abs(upperThumbRect.y - thumbRect.y);
                int lowerThumbPositionLimit = yPositionForValue(rangeSlider.getMaximum() - rangeSize);
                int topBound;
                int bottomBound;
                if (drawInverted()) {
                    topBound = trackRect.y;
                    bottomBound = lowerThumbPositionLimit;
                } else {
                    topBound = lowerThumbPositionLimit;
                    bottomBound = trackRect.y + trackRect.height - 1;
                }
                int halfLowerThumbHeight = thumbRect.height / 2;
                int halfUpperThumbHeight = upperThumbRect.height / 2;
                int thumbY = e.getY() - wholeRangeOffset;
                thumbY = Math.max(thumbY, topBound - halfLowerThumbHeight);
                thumbY = Math.min(thumbY, bottomBound - halfLowerThumbHeight);
                int newLowerValue = valueForYPosition(thumbY + halfLowerThumbHeight);
                int newUpperValue = newLowerValue + rangeSize;
                int desiredUpperThumbLocation = drawInverted() ? thumbY + rangeSizePixels : thumbY - rangeSizePixels;
                setThumbLocation(thumbRect.x, thumbY);
                setUpperThumbLocation(upperThumbRect.x, valueForYPosition(desiredUpperThumbLocation + halfUpperThumbHeight) == newUpperValue ?
                    desiredUpperThumbLocation : yPositionForValue(newUpperValue) - halfUpperThumbHeight);
                rangeSlider.setLowerValue(newLowerValue);
                rangeSlider.setUpperValue(newUpperValue);
            } else {
                int rangeSize = rangeSlider.getUpperValue() - rangeSlider.getLowerValue();
                int rangeSizePixels = Math.abs(upperThumbRect.x - thumbRect.x);
                int lowerThumbPositionLimit = xPositionForValue(rangeSlider.getMaximum() - rangeSize);
                int leftBound;
                int rightBound;
                if (drawInverted()) {
                    leftBound = lowerThumbPositionLimit;
                    rightBound = trackRect.x + trackRect.width - 1;
                } else {
                    leftBound = trackRect.x;
                    rightBound = lowerThumbPositionLimit;
                }
                int halfLowerThumbWidth = thumbRect.width / 2;
                int halfUpperThumbWidth = upperThumbRect.width / 2;
                int thumbX = e.getX() - wholeRangeOffset;
                thumbX = Math.max(thumbX, leftBound - halfLowerThumbWidth);
                thumbX = Math.min(thumbX, rightBound - halfLowerThumbWidth);
                int newLowerValue = valueForXPosition(thumbX + halfLowerThumbWidth);
                int newUpperValue = newLowerValue + rangeSize;
                int desiredUpperThumbLocation = drawInverted() ? thumbX - rangeSizePixels : thumbX + rangeSizePixels;
                setThumbLocation(thumbX, thumbRect.y);
                setUpperThumbLocation(valueForXPosition(desiredUpperThumbLocation + halfUpperThumbWidth) == newUpperValue ?
                    desiredUpperThumbLocation : xPositionForValue(newUpperValue) - halfUpperThumbWidth, upperThumbRect.y);
                rangeSlider.setLowerValue(newLowerValue);
                rangeSlider.setUpperValue(newUpperValue);
            }
        }

        /**
         * The union is computed before the colours change so one repaint covers both thumbs. Each
         * thumb is either highlighted and grown or shown in the normal colour and shrunk. The
         * repaint happens only when a colour reference actually changes.
         */
        @Override protected void maintainAnimation(MouseEvent e) {
            if (!slider.isEnabled())
                return;
            Rectangle thumbRectUnion = calcThumbRectUnion();
            Color oldThumbColor = thumbColor;
            Color oldUpperThumbColor = upperThumbColor;
            if (isThumbSelected(e, true, thumbRectUnion)) {
                thumbColor = highlightColor;
                thumbAnimation.goForward();
            } else {
                thumbColor = thumbNormalColor;
                thumbAnimation.goBackward();
            }

            if (isThumbSelected(e, false, thumbRectUnion)) {
                upperThumbColor = highlightColor;
                upperThumbAnimation.goForward();
            } else {
                upperThumbColor = thumbNormalColor;
                upperThumbAnimation.goBackward();
            }
            if (thumbColor != oldThumbColor || upperThumbColor != oldUpperThumbColor)
                rangeSlider.repaint(thumbRectUnion);
        }

        /**
         * An active drag decides first, and a whole-range drag selects both thumbs. Without a
         * drag, hovering over a thumb selects only that thumb, and hovering over the gap inside
         * the union selects both thumbs.
         */
        protected boolean isThumbSelected(MouseEvent e, boolean lower, Rectangle thumbRectUnion) {
            if (lowerThumbIsDragging)
                return lower;
            if (upperThumbIsDragging)
                return !lower;
            if (wholeRangeIsDragging)
                return true;
            if (thumbRect.contains(e.getX(), e.getY()))
                return lower;
            if (upperThumbRect.contains(e.getX(), e.getY()))
                return !lower;
            return thumbRectUnion.contains(e.getX(), e.getY());
        }

        /**
         * Shows nothing when no drag flag is set, so hovering alone shows no tooltip; each drag
         * mode anchors its text to the rectangle it moves.
         */
        @Override protected void showTooltipIfShould() {
            if (lowerThumbIsDragging) {
                showTooltip(formatLowerThumbValue(), thumbRect);
            } else if (upperThumbIsDragging) {
                showTooltip(formatUpperThumbValue(), upperThumbRect);
            } else if (wholeRangeIsDragging) {
                showTooltip(formatRange(), calcThumbRectUnion());
            }
        }

        /**
         * Uses the formatter's own range text when it supports one; otherwise the default format
         * gives, for example, "10 to 20".
         */
        private String formatRange() {
            SliderTooltip.Formatter formatter = SliderTooltip.getFormatter(rangeSlider);
            if (formatter instanceof SliderTooltip.ExtendedRangeFormatter) {
                return ((SliderTooltip.ExtendedRangeFormatter) formatter).formatRange(rangeSlider.getLowerValue(), rangeSlider.getUpperValue());
            }
            return String.format(RANGE_DEFAULT_FORMAT, formatLowerThumbValue(), formatUpperThumbValue());
        }

        private String formatLowerThumbValue() {
            SliderTooltip.Formatter formatter = SliderTooltip.getFormatter(rangeSlider);
            return formatter.format(rangeSlider.getLowerValue());
        }

        /**
         * A RangeFormatter may format the upper value differently from the lower one; any other
         * formatter uses the same format for both.
         */
        private String formatUpperThumbValue() {
            SliderTooltip.Formatter formatter = SliderTooltip.getFormatter(rangeSlider);
            if (formatter instanceof SliderTooltip.RangeFormatter)
                return ((SliderTooltip.RangeFormatter) formatter).formatUpper(rangeSlider.getUpperValue());
            return formatter.format(rangeSlider.getUpperValue());
        }
    }
}
