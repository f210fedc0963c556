package com.fenvetro.tos.ui.seahorselaf.commonui.slider;

import com.fenvetro.tos.gui.widgets.PseudoLogarithmicSlider;
import com.fenvetro.tos.gui.widgets.ui.LogarithmicSliderUiLogic;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.ColoredFontIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

public class SeahorseLogarithmicSliderUI<T> extends SeahorseSliderUI {
    private static final ResourceGetter<Color> ARROW_COLOR_GETTER
        = new SimpleColorGetter(ColorKey.D_137, ColorKey.B_246);

    private static final float TICK_LENGTH = 0.3f;
    private static final float ARROW_OFFSET = 0.5f;

    protected final PseudoLogarithmicSlider<T> logarithmicSlider;
    protected final LogarithmicSliderUiLogic<T> logic;
    protected final Icon lessArrow, greaterArrow;
    protected final int arrowOffset;

    protected final int tickLength;

    protected boolean outOfBounds;
    
    protected SeahorseLogarithmicSliderUI(SeahorseLookAndFeel laf, PseudoLogarithmicSlider<T> slider) {
        super(laf, slider);
        logarithmicSlider = slider;
        logic = new LogarithmicSliderUiLogic<>(slider);

        tickLength = LAFUtil.convertFontSizeToPixels(laf, TICK_LENGTH);
        arrowOffset = LAFUtil.convertFontSizeToPixels(laf, ARROW_OFFSET);
        
        Color arrowColor = LAFUtil.resolve(laf, ARROW_COLOR_GETTER);
        lessArrow = createColoredIcon(laf, arrowColor, true);
        greaterArrow = createColoredIcon(laf, arrowColor, false);
    }

    /**
     * Creates a UI delegate for the component.
     *
     * @param component an <code>JComponent</code> object
     * @return a <code>ComponentUI</code> object
     */
    public static ComponentUI createUI(final JComponent component) {
        // The component must be a PseudoLogarithmicSlider, or the cast throws ClassCastException.
        return new SeahorseLogarithmicSliderUI<>(LAFUtil.getCurrent(component), (PseudoLogarithmicSlider<?>)component);
    }
    
    /**
     * Paints the slider and, when the value is out of range, the arrows beside the track.
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        boolean wasOutOfBounds = outOfBounds;
        // This must run before super.paint so that paintThumbs and the thumb position see the
        // current state.
        checkBounds();
        // calculateThumbLocation reads outOfBounds, so the thumb is placed again only when that
        // state flips since the last paint. Otherwise it would stay hidden after the value comes
        // back into range, or stay visible after the value leaves it.
        if (wasOutOfBounds != outOfBounds) calculateThumbLocation();
        super.paint(g, c);
        paintArrows(g, c);
    }

    protected void checkBounds() {
        // The value is treated as out of bounds when it is above the maximum or below the minimum.
        outOfBounds = logarithmicSlider.isValueGreaterMax() || logarithmicSlider.isValueLessMin();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    protected void paintArrows(Graphics g, JComponent c) {
        // Arrows are drawn only when the slider also allows drawRectangle(). The greater arrow
        // starts arrowOffset pixels past the right end of the track.
        if (logarithmicSlider.isValueGreaterMax() && logarithmicSlider.drawRectangle()) {
            int x = trackRect.x + trackRect.width + arrowOffset;
            greaterArrow.paintIcon(c, g, x, trackRect.y - greaterArrow.getIconHeight() / 4);
        }

        if (logarithmicSlider.isValueLessMin() && logarithmicSlider.drawRectangle()) {
            // The less arrow is placed so that its right edge sits arrowOffset pixels before the
            // track start. Both arrows are raised by a quarter of their height above the track
            // top.
            int x = trackRect.x - arrowOffset - lessArrow.getIconWidth();
            lessArrow.paintIcon(c, g, x, trackRect.y - lessArrow.getIconHeight() / 4);
        }
    }

    protected void paintThumbs(Graphics g) {
        // An out-of-range value has no meaningful position, so the thumb is not painted and the
        // arrows show the direction instead.
        if (outOfBounds) return;
        super.paintThumbs(g);
    }

    /**
     * Creates a listener to handle track events in the specified slider.
     */
    @Override
    protected BasicSliderUI.TrackListener createTrackListener(final JSlider slider) {
        return new SeahorseSliderUI.TrackListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // The logic supplies the thumb position for the drag, and the raw mouse
                // coordinates are stored only after the thumb has moved.
                Point point = logic.mouseDragLogic(e, thumbRect, trackRect, offset);
                setThumbLocation(point.x, point.y);
                currentMouseX = e.getX();
                currentMouseY = e.getY();
                maintainAnimation(e);
                maintainTooltip(true);
            }
        };
    }

    /**
     * Returns the x location of the slider position of a horizontal slider
     * for the given value.
     */
    @Override
    public int xPositionForValue(int value) {
        return logic.xPositionForValue(value, trackRect);
    }

    /**
     * Returns the value for the given x coordinate.
     */
    @Override
    public int valueForXPosition(int xPos) {
        return logic.valueForXPosition(xPos, trackRect);
    }

    @Override
    protected int getTickLength() { return tickLength; }

    /**
     * Calculates the location of the thumb.
     */
    @Override
    protected void calculateThumbLocation() {
        if (outOfBounds) {
            // move the thumb far outside the visible area
            thumbRect.y = thumbRect.x = Short.MAX_VALUE / 2;
        } else {
            thumbRect.x = logic.getValuePosition(trackRect)- thumbRect.width / 2;
            thumbRect.y = trackRect.y;
        }
    }

    /**
     * Scrolls by the specified unit count in the given direction.
     */
    @Override
    public void scrollByUnit(int direction) {
        logic.scrollByUnit(direction);
    }

    /**
     * Recalculates the trackBuffer; when the JSlider paints labels, the buffer
     * is at least half the width of the widest of the lowest and highest labels.
     */
    @Override
    protected void calculateTrackBuffer() {
        super.calculateTrackBuffer();

        if (slider.getPaintLabels() && (slider.getLabelTable() != null)) {
            Component highLabel = getHighestValueLabel();
            Component lowLabel = getLowestValueLabel();
            int maxLabelWidth = Math.max(highLabel.getBounds().width, lowLabel.getBounds().width);

            // For example, with labels 40 and 60 pixels wide, the buffer becomes at least 30
            // pixels, so half of each edge label fits beside the track.
            trackBuffer = Math.max(trackBuffer, maxLabelWidth / 2);
        }
    }

    /**
     * Calculates the rectangle for one or multiple tick categories
     */
    @Override
    protected void calculateTickRect() {
        tickRect.x = trackRect.x;
        // The ticks start just below the track's centre line. For example, height 20 and thickness
        // 4 give y + 12, because the +1 rounds the half up.
        tickRect.y = trackRect.y + (trackRect.height + trackThickness + 1) / 2;
        tickRect.width = trackRect.width;
        tickRect.height = getTickLength();
    }
    
    /**
     * Paints the labels that fit on the track, each with a full-length tick.
     */
    @Override
    public void paintLabels(Graphics g) {
        Map<Component, LogarithmicSliderUiLogic.LabelPosition> paintableLabels = logic.getPaintableLabels(trackRect);
        for (Map.Entry<Component, LogarithmicSliderUiLogic.LabelPosition> label : paintableLabels.entrySet()) {
            g.translate(label.getValue().getLeft(), labelRect.y);
            label.getKey().paint(g);
            // The origin is restored before the next label and before the tick, because both are
            // drawn in track coordinates.
            g.translate(-label.getValue().getLeft(), -labelRect.y);
            // The colour is set again after each label, since painting a label may change it.
            g.setColor(trackColor);
            paintTick(g, label.getValue().getCenter(), getTickLength());
        }
    }

    /**
     * Paints the minor ticks at the positions given by the slider logic.
     *
     * @param g the graphics object
     * @see #calculateTickRect
     * @see #paint
     */
    @Override
    public void paintTicks(Graphics g) {
        if (!logarithmicSlider.getPaintTicks()) {
            return;
        }

        g.setColor(trackColor);
        // Minor ticks are half the full length, rounded up, so a length of 5 gives 3.
        int minorTickHeight = (getTickLength() + 1) / 2;
        for(int xPos: logic.getTickPositions(trackRect)) {
            paintTick(g, xPos, minorTickHeight);
        }
    }

    private void paintTick(Graphics g, int x, int height) {
        // Each tick is centred on x, but it is clamped so that it never starts left of the track.
        g.fillRect(Math.max(x - trackThickness / 2, trackRect.x), tickRect.y, trackThickness, height);
    }
    
    private static ColoredFontIcon createColoredIcon(SeahorseLookAndFeel laf, Color arrowColor, boolean less) {
        IconFontCharacter character = less ? IconFontCharacter.NARROW_ARROW_WEST : IconFontCharacter.NARROW_ARROW_EAST;
        
        return new ColoredFontIcon(
            character,
            FontSettings.DEFAULT_ICON_FONT_SETTINGS,
            laf.getFontResolver(),
            arrowColor,
            false
        );
    }
}
