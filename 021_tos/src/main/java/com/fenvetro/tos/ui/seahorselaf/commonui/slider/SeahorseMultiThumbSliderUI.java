/*
 * Draws and drives a horizontal slider that holds several values. Each value has its own thumb and
 * a bubble above it that shows the value and a close button. Geometry and dragging come from the
 * single-thumb base class. Before each base computation, the inherited thumbRect is pointed at one
 * thumb's rectangle and the slider value is set to that thumb's value. These programmatic updates
 * run inside the silentValueChange guard, so neither change listener feeds them back into the
 * model. The one active thumb, chosen by a mouse press, is the one whose rectangle thumbRect
 * points at and whose value the plain slider value mirrors.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.slider;

import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.DropDownDrawerBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.MultiThumbSlider;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.SliderTooltip;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SliderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SliderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.BidirectionalAnimation;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;

public class SeahorseMultiThumbSliderUI extends SeahorseSliderUI {
    protected MultiThumbSlider multiThumbSlider;
    protected ChangeListener multiThumbModelListener;

    /**
     * Entered around every programmatic setValue so that both change listeners return at once.
     * Each enter is followed by a leave in the same method.
     */
    protected final EventController silentValueChange = new EventController();

    /**
     * One entry per model value, in the same order as getValueAt(i). It is replaced whenever the
     * value count changes and set to null on uninstall.
     */
    protected ThumbData[] thumbData;
    /**
     * -1 means no thumb is active. A mouse press sets it, and rebuildThumbData resets it to -1.
     */
    protected int activeThumbIndex;

    /**
     * The component must be a MultiThumbSlider, or the cast throws ClassCastException.
     */
    public static ComponentUI createUI(JComponent component) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(component);
        return new SeahorseMultiThumbSliderUI(laf, (MultiThumbSlider) component);
    }

    protected SeahorseMultiThumbSliderUI(SeahorseLookAndFeel laf, MultiThumbSlider slider) {
        super(laf, slider);
    }

    @Override
    public void installUI(JComponent component) {
        // Both fields are set before super.installUI so that they are in place if it installs
        // listeners through the override below, which uses them.
        multiThumbSlider = (MultiThumbSlider) component;
        multiThumbModelListener = createMultiThumbModelChangeListener(multiThumbSlider);
        super.installUI(component);
        // With no layout manager, the bubble children keep the bounds that setPointedRect and
        // setSize give them.
        component.setLayout(null);
        // thumbData must exist before recalculateThumbRects and updateCanRemoveThumbs run. Both
        // return early on null.
        rebuildThumbData();
        recalculateThumbRects();
        updateCanRemoveThumbs();
    }

    @Override
    public void uninstallUI(JComponent component) {
        super.uninstallUI(component);
        // Cleared only after super.uninstallUI, because uninstallListeners still reads
        // multiThumbSlider to detach from the model.
        multiThumbSlider = null;
        thumbData = null;
    }

    @Override
    protected void installListeners(JSlider slider) {
        super.installListeners(slider);
        multiThumbSlider.getMultiThumbModel().addChangeListener(multiThumbModelListener);
    }

    @Override
    protected void uninstallListeners(JSlider slider) {
        multiThumbSlider.getMultiThumbModel().removeChangeListener(multiThumbModelListener);
        super.uninstallListeners(slider);
    }

    /**
     * The plain slider value mirrors the active thumb. A user change is pushed into the
     * multi-thumb model, which may store a different value. In that case the slider is set back to
     * the stored value, which runs this listener again with that value. With no active thumb,
     * thumbRect still aliases a thumb's rect, so a value change moves no thumb.
     */
    @Override
    protected ChangeListener createChangeListener(JSlider slider) {
        ChangeListener baseListener = super.createChangeListener(slider);
        return new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (silentValueChange.busy())
                    return;
                if (activeThumbIndex != -1) {
                    baseListener.stateChanged(e);
                    // Example: the user moves the thumb to 40 and the model keeps 35. setValue(35)
                    // then re-enters this listener, the model keeps 35, and the loop stops.
                    int desiredValue = multiThumbSlider.getValue();
                    multiThumbSlider.setAdjustedValueAt(activeThumbIndex, desiredValue);
                    int resultingValue = multiThumbSlider.getValueAt(activeThumbIndex);
                    if (resultingValue != desiredValue)
                        multiThumbSlider.setValue(resultingValue);
                }
            }
        };
    }

    protected ChangeListener createMultiThumbModelChangeListener(MultiThumbSlider slider) {
        return new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (silentValueChange.busy())
                    return;
                // While a drag is running, the model changes come from the drag itself. Rebuilding
                // then would remove the bubbles and reset activeThumbIndex to -1 in the middle of
                // the drag.
                if (!isDragging()) {
                    // A rebuild happens only when the count changes, so a value-only change keeps
                    // the active thumb and its bubble.
                    if (thumbData.length != multiThumbSlider.getValueCount())
                        rebuildThumbData();
                    recalculateThumbRects();
                    updateCanRemoveThumbs();
                    multiThumbSlider.repaint();
                }
            }
        };
    }

    @Override
    protected TrackListener createTrackListener(JSlider slider) {
        // Returns the inner TrackListener declared below, which adds thumb picking to the base
        // behaviour.
        return new TrackListener();
    }

    @Override
    protected void calculateGeometry() {
        super.calculateGeometry();
        // The base has just sized thumbRect, so every thumb copies that size and is then placed
        // again.
        recalculateThumbRects();
    }

    protected void rebuildThumbData() {
        // drop old data
        multiThumbSlider.removeAll();
        // create new ThumbData's
        thumbData = new ThumbData[multiThumbSlider.getValueCount()];
        for (int i = 0; i < multiThumbSlider.getValueCount(); i++) {
            thumbData[i] = new ThumbData();
            // The close button of bubble i removes value i. A change in the count triggers a
            // rebuild, so new listeners are made with indexes that match again.
            final int index = i;
            BubbleComponent bubbleComponent = thumbData[i].getBubbleComponent();
            bubbleComponent.addCloseButtonListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    multiThumbSlider.removeValue(index);
                }
            });
            multiThumbSlider.add(bubbleComponent);
        }
        activeThumbIndex = -1;
    }

    protected void recalculateThumbRects() {
        if (thumbData == null)
            return;

        for (ThumbData thumb : thumbData)
            thumb.getRect().setSize(thumbRect.width, thumbRect.height);
        updateThumbLocations();
    }

    protected void updateThumbLocations() {
        silentValueChange.enter();
        for (int i = 0; i < multiThumbSlider.getValueCount(); i++) {
            // The base calculateThumbLocation writes into thumbRect, so pointing thumbRect at
            // thumb i makes the base place that thumb.
            thumbRect = thumbData[i].getRect();
            multiThumbSlider.setValue(multiThumbSlider.getValueAt(i));
            calculateThumbLocation();
            // Writes back the value the slider holds after setValue, so a value the slider changed
            // on the way is stored in the model as changed.
            multiThumbSlider.setAdjustedValueAt(i, multiThumbSlider.getValue());
            // The bubble text and position follow the newly placed rectangle.
            thumbData[i].updateBubblePosition(multiThumbSlider.getValueAt(i));
        }
        if (activeThumbIndex != -1) {
            // Points thumbRect back at the active thumb and mirrors its value. Base drag code then
            // moves the right rectangle. With no values, the loop does not run and thumbRect is
            // left as it was.
            thumbRect = thumbData[activeThumbIndex].getRect();
            multiThumbSlider.setValue(multiThumbSlider.getValueAt(activeThumbIndex));
        }
        silentValueChange.leave();
    }

    protected void updateCanRemoveThumbs() {
        if (thumbData == null)
            return;
        for (ThumbData thumb : thumbData)
            thumb.setRemovable(multiThumbSlider.canRemoveValue());
    }

    @Override
    protected void paintThumbs(Graphics g) {
        for (ThumbData thumb : thumbData) {
            // Thumbs outside the clip region of this paint pass are skipped.
            if (g.getClipBounds().intersects(thumb.getRect()))
                paintThumb(g, thumb.getDiameterFS(), thumb.getRect(), thumb.getColor(), isThumbFat());
        }
    }

    @Override
    protected Shape calcTrackRectMinusThumbs() {
        Area area = new Area(trackRect);
        for (ThumbData thumb : thumbData) {
            // Each thumb's visual bounds are cut out of the track area, so the track is not
            // painted under any thumb.
            Rectangle thumbBounds = calcVisualThumbBounds(thumb.getDiameterFS(), thumb.getRect(), isThumbFat(), true);
            area.subtract(new Area(thumbBounds));
        }
        return area;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        if (multiThumbSlider.getOrientation() == SwingConstants.HORIZONTAL) {
            Dimension prefSize = new Dimension(super.getPreferredSize(c));
            // Extra height leaves room for the bubbles. Extra width on both sides lets a bubble
            // centred on a thumb at either end fit inside the component.
            prefSize.height += getExtraHeightForBubbles();
            prefSize.width += getExtraWidthForBubbles(true) + getExtraWidthForBubbles(false);
            return prefSize;
        } else
            throw new IllegalStateException("MultiThumbSlider is vertical");
    }

    @Override
    protected void calculateTrackRect() {
        super.calculateTrackRect();
        if (multiThumbSlider.getOrientation() == SwingConstants.HORIZONTAL) {
            // Moves the track down by half the bubble allowance, leaving room above it where
            // setPointedRect hangs the bubbles.
            trackRect.y += getExtraHeightForBubbles() / 2;
            int extraWidthLeft = getExtraWidthForBubbles(true);
            int extraWidthRight = getExtraWidthForBubbles(false);
            trackRect.x += extraWidthLeft;
            // The track is narrowed by the overhang at each end, so a thumb at the minimum or
            // maximum still has its bubble inside the component.
            trackRect.width -= extraWidthLeft + extraWidthRight;
        } else
            throw new IllegalStateException("MultiThumbSlider is vertical");
    }

    private int getExtraHeightForBubbles() {
        SliderSizeScheme sizeScheme = resolveSizeScheme(multiThumbSlider);
        // The tooltip body height plus a 0.8 margin, in font-size units, is converted to pixels.
        return laf.getFontSizeResolver().convertFontSizeToPixels(sizeScheme.getTooltipBodyHeight() + 0.8f);
    }

    private int getExtraWidthForBubbles(boolean left) {
        SliderSizeScheme sizeScheme = resolveSizeScheme(multiThumbSlider);
        // Left XOR inverted picks the value shown at that end. Left and not inverted gives the
        // minimum. Left and inverted gives the maximum.
        String maxText = formatValueForBubble(left ^ drawInverted() ?
                multiThumbSlider.getMinimum() :
                multiThumbSlider.getMaximum());
        Font font = laf.getFontResolver().resolveFont(resolveFontSettings(multiThumbSlider));
        int textWidth = multiThumbSlider.getFontMetrics(font).stringWidth(maxText);
        // Three horizontal margins plus one unit cover the bubble chrome around the text.
        int otherWidth = laf.getFontSizeResolver().convertFontSizeToPixels
                (3 * sizeScheme.getTooltipBodyHorizontalMargin() + 1);
        // The sum is halved because a bubble is centred on its thumb, so only half of it reaches
        // past the track end. Example: text 30 px and chrome 12 px give 21.
        return (textWidth + otherWidth) / 2;
    }

    protected String formatValueForBubble(int value) {
        // Uses the installed SliderTooltip formatter when there is one; otherwise the plain
        // decimal value.
        return SliderTooltip.isInstalled(multiThumbSlider) ?
                SliderTooltip.getFormatter(multiThumbSlider).format(value) :
                String.valueOf(value);
    }

    protected class TrackListener extends SeahorseSliderUI.TrackListener {
        @Override
        public void mousePressed(MouseEvent e) {
            if (!multiThumbSlider.isEnabled())
                return;
            // The thumb under the pointer becomes active before the base press handling runs, so
            // any drag moves that thumb. A press on the bare track gives -1.
            setActiveThumbIndex(findThumbIndexByLocation(e));
            super.mousePressed(e);
        }

        @Override
        protected void absolutePositioning(MouseEvent e) {
            // do nothing
        }

        protected void setActiveThumbIndex(int index) {
            // An unchanged index returns here, with no repaint and no setValue.
            if (index == activeThumbIndex)
                return;
            activeThumbIndex = index;
            if (activeThumbIndex != -1) {
                thumbRect = thumbData[activeThumbIndex].getRect();
                // The value is mirrored silently, so the change listener does not write it back
                // into the model.
                silentValueChange.enter();
                multiThumbSlider.setValue(multiThumbSlider.getValueAt(activeThumbIndex));
                silentValueChange.leave();
            }
            for (int i = 0; i < thumbData.length; i++) {
                thumbData[i].setActive(i == activeThumbIndex);
            }
            multiThumbSlider.repaint(contentRect);
        }

        @Override
        protected void maintainAnimation(MouseEvent e) {
            if (!slider.isEnabled())
                return;
            // During a drag, the active thumb stays highlighted even when the pointer leaves its
            // rectangle. Otherwise the thumb under the pointer is highlighted.
            int selectedIndex = isDragging() && activeThumbIndex != -1 ? activeThumbIndex : findThumbIndexByLocation(e);
            for (int i = 0; i < multiThumbSlider.getValueCount(); i++)
                thumbData[i].setSelected(i == selectedIndex);
        }

        protected int findThumbIndexByLocation(MouseEvent e) {
            // If rectangles overlap, the lowest index wins.
            for (int i = 0; i < multiThumbSlider.getValueCount(); i++)
                if (thumbData[i].getRect().contains(e.getX(), e.getY()))
                    return i;
            return -1;
        }

        @Override
        protected void maintainTooltip(boolean tooltipIsVisible) {
            // Keeps the active bubble's text and position in step with its thumb, for example
            // while dragging.
            if (activeThumbIndex != -1)
                thumbData[activeThumbIndex].updateBubblePosition(multiThumbSlider.getValueAt(activeThumbIndex));
        }
    }

    /**
     * Per-thumb visual state: the rectangle the base geometry writes into, the drawn diameter and
     * colour, a hover animation and the value bubble.
     */
    protected class ThumbData implements BidirectionalAnimation.Callback {
        /**
         * Field initialisers read the outer UI's state when the thumb is created, so a new thumb
         * starts at rest size in the normal colour.
         */
        private float diameterFS = calcThumbDiameterFS(0);
        private Color color = thumbNormalColor;
        private final Rectangle rect = new Rectangle();

        /**
         * phaseChanged divides the phase by 5, so a phase of 5 gives the full size factor of 1.
         */
        private final BidirectionalAnimation animation = new BidirectionalAnimation(0, 5, 50, 50, this);

        private final BubbleComponent bubbleComponent = new BubbleComponent();

        private boolean active;
        private boolean removable = true;
        private boolean selected;

        @Override
        public void phaseChanged(int phase) {
            // An active thumb stays at factor 1. Otherwise the factor follows the phase, for
            // example phase 2 gives 0.4.
            diameterFS = calcThumbDiameterFS(active ? 1 : 1f * phase / 5f);
            multiThumbSlider.repaint(contentRect);
        }

        public float getDiameterFS() {
            return diameterFS;
        }

        public Color getColor() {
            return color;
        }

        public Rectangle getRect() {
            return rect;
        }

        public BubbleComponent getBubbleComponent() {
            return bubbleComponent;
        }

        public void setActive(boolean active) {
            if (this.active == active)
                return;
            this.active = active;
            // Both setters go through update, so the bubble look and thumb size always reflect the
            // current pair.
            update(active, removable);
        }

        public void setRemovable(boolean removable) {
            if (this.removable == removable)
                return;
            this.removable = removable;
            update(active, removable);
        }

        protected void update(boolean active, boolean removable) {
            bubbleComponent.update(active, removable);
            // Toggling the close button and border changes the bubble's preferred size, so it is
            // resized and then placed again.
            bubbleComponent.setSize(bubbleComponent.getPreferredSize());
            bubbleComponent.setPointedRect(rect);
            // This sets the size directly and does not wait for the animation.
            diameterFS = calcThumbDiameterFS(active ? 1 : 0);
        }

        public void setSelected(boolean selected) {
            if (this.selected == selected)
                return;
            this.selected = selected;
            if (selected) {
                // The colour switches at once, while the diameter follows the animation through
                // phaseChanged.
                color = highlightColor;
                animation.goForward();
            } else {
                color = thumbNormalColor;
                animation.goBackward();
            }
        }

        public void updateBubblePosition(int value) {
            bubbleComponent.setText(formatValueForBubble(value));
            // New text can change the width, so the bubble is resized before it is centred again.
            bubbleComponent.setSize(bubbleComponent.getPreferredSize());
            bubbleComponent.setPointedRect(rect);
        }
    }

    /**
     * A transparent outer panel holds a body panel with the value label and a close button. It
     * switches between a pointed drawer border when active and an empty border when inactive.
     */
    protected class BubbleComponent extends JPanel {
        private final JPanel body;
        private final CustomLabel valueLabel;
        private final CustomButton removeButton;
        private final Border inactiveBorder;
        private final DropDownDrawerBorder activeBorder;

        private final Color activeBackground;
        private final Color inactiveBackground;
        private final Color activeForeground;
        private final Color inactiveForeground;

        public BubbleComponent() {
            super(new BorderLayout());
            SliderSizeScheme sizeScheme = resolveSizeScheme(multiThumbSlider);
            SliderColorScheme colorScheme = resolveColorScheme(multiThumbSlider);
            activeBackground = colorScheme.getTooltipBackgroundColor();
            // Fully transparent, so an inactive bubble shows only its text.
            inactiveBackground = new Color(0, 0, 0, 0);
            activeForeground = colorScheme.getTooltipTextColor();
            inactiveForeground = colorScheme.getTooltipInactiveTextColor();

            activeBorder = new DropDownDrawerBorder(laf.getFontSizeResolver(),
                    createTooltipBorderColorScheme(colorScheme),
                    createTooltipBorderSizeScheme(sizeScheme));
            // Uses the same insets as the active border, so switching state does not move the
            // label.
            inactiveBorder = new EmptyBorder(activeBorder.getBorderInsets(this));

            removeButton = new IconButton(IconFontCharacter.CLOSE, false);
            // Not focusable, so clicking the close button leaves focus where it was.
            removeButton.setFocusable(false);
            // The close button's colours come from a dark or bright scheme, whichever the look and
            // feel asks for.
            removeButton.setColorSchemeGetter(new ResourceGetter<ButtonColorScheme>() {
                @Override
                public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkRemoveButtonColorScheme(laf);
                }

                @Override
                public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightRemoveButtonColorScheme(laf);
                }
            });
            removeButton.setBorder(new SeahorseEmptyBorder(0, 0.5f, 0, 0.5f));

            valueLabel = new CustomLabel();
            valueLabel.setSizeSchemeGetter(new FixedResourceGetter<>(new LabelSizeSchemeImpl() {
                @Override
                public Float getLabelHeight() {
                    // Tied to the tooltip body height, which getExtraHeightForBubbles also uses.
                    return sizeScheme.getTooltipBodyHeight();
                }
            }));
            valueLabel.setHorizontalAlignment(SwingConstants.CENTER);

            body = new JPanel(new BorderLayout());
            body.add(valueLabel, BorderLayout.CENTER);
            body.add(removeButton, BorderLayout.EAST);
            add(body, BorderLayout.CENTER);

            // A new bubble starts inactive and removable, matching the ThumbData field defaults.
            update(false, true);
        }

        public void setText(String text) {
            valueLabel.setText(text);
        }

        public void update(boolean active, boolean removable) {
            // The close button appears only on the active thumb, and only when values may be
            // removed.
            removeButton.setVisible(active && removable);
            body.setBackground(active ? activeBackground : inactiveBackground);
            valueLabel.setForeground(active ? activeForeground : inactiveForeground);
            setBorder(active ? activeBorder : inactiveBorder);

            float inset = resolveSizeScheme(multiThumbSlider).getTooltipBodyHorizontalMargin();
            // An active bubble gets left padding. It gets right padding only when no close button
            // is shown, so a visible button sits against the edge.
            valueLabel.setBorder(new SeahorseEmptyBorder(0, active ? inset : 0,
                    0, active && !removable ? inset : 0));
        }

        public void addCloseButtonListener(ActionListener actionListener) {
            removeButton.addActionListener(actionListener);
        }

        public void setPointedRect(Rectangle rect) {
            // pointing down
            if (multiThumbSlider.getOrientation() == SwingConstants.HORIZONTAL) {
                // Centres the bubble over the rectangle, with its bottom edge on the rectangle's
                // top edge.
                setLocation(rect.x + (rect.width - getWidth()) / 2, rect.y - getHeight());
                Rectangle activeArea = new Rectangle(rect);
                // The active area is moved into the bubble's own coordinates, as
                // RELATIVE_TO_INVOKER below expects.
                activeArea.translate(-getX(), -getY());
                PointOfInterestResolver.overrideActiveArea(this, activeArea);
                // The border's pointer aims at the top centre of the thumb.
                activeBorder.setPointOfInterest(this,
                        new Point(activeArea.x + activeArea.width / 2, activeArea.y),
                        DropDownDrawerBorder.PointOfInterestType.RELATIVE_TO_INVOKER);
            } else
                throw new IllegalStateException("MultiThumbSlider is vertical");
        }
    }

    /**
     * Close button colours for the dark theme. The icon uses the same palette colour at alpha 0.4
     * normally, 0.7 on hover, full when pressed and 0.2 when disabled.
     */
    private static class DarkRemoveButtonColorScheme extends AbstractButtonColorScheme {
        public DarkRemoveButtonColorScheme(SeahorseLookAndFeel laf) {
            super(laf.getColorPalette());
        }

        @Override
        public Color getBackgroundColor() {
            return colorPalette.getColor(ColorKey.D_132);
        }

        @Override
        public Color getForegroundColor() {
            return colorPalette.getColor(ColorKey.D_102, 0.4f);
        }

        @Override
        public Color getButtonForegroundHoverColor() {
            return colorPalette.getColor(ColorKey.D_102, 0.7f);
        }

        @Override
        public Color getButtonForegroundPressedColor() {
            return colorPalette.getColor(ColorKey.D_102);
        }

        @Override
        public Color getButtonDisabledForegroundColor() {
            return colorPalette.getColor(ColorKey.D_102, 0.2f);
        }
    }

    /**
     * Close button colours for the bright theme. The icon alpha steps through 0.4, 0.6 on hover,
     * 0.8 when pressed and 0.2 when disabled.
     */
    private static class BrightRemoveButtonColorScheme extends AbstractButtonColorScheme {
        public BrightRemoveButtonColorScheme(SeahorseLookAndFeel laf) {
            super(laf.getColorPalette());
        }

        @Override
        public Color getBackgroundColor() {
            return colorPalette.getColor(ColorKey.B_232);
        }

        @Override
        public Color getForegroundColor() {
            return colorPalette.getColor(ColorKey.B_201, 0.4f);
        }

        @Override
        public Color getButtonForegroundHoverColor() {
            return colorPalette.getColor(ColorKey.B_201, 0.6f);
        }

        @Override
        public Color getButtonForegroundPressedColor() {
            return colorPalette.getColor(ColorKey.B_201, 0.8f);
        }

        @Override
        public Color getButtonDisabledForegroundColor() {
            return colorPalette.getColor(ColorKey.B_201, 0.2f);
        }
    }
}
