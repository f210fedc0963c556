package com.fenvetro.tos.ui.seahorselaf.commonui.scroll;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomScrollPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ScrollBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.ColorKit;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.PaintableCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.PaintableCharacterCache;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class SeahorseScrollBarUI extends BasicScrollBarUI implements LafAwareUI {

    protected static final FontSettings DEFAULT_FONT_SETTINGS = FontSettings.DEFAULT_FONT_SETTINGS;
    /**
     * Both the dark and the bright variants resolve to the look and feel's own scroll bar scheme.
     */
    protected static final ResourceGetter<ScrollBarColorScheme> DEFAULT_COLOR_SCHEME_GETTER = new ResourceGetter<ScrollBarColorScheme>() {

        @Override
        public ScrollBarColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getScrollBarColorScheme();
        }

        @Override
        public ScrollBarColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getScrollBarColorScheme();
        }
    };
    protected final static FontSettings ICON_FONT_SETTINGS = FontSettings.DEFAULT_ICON_FONT_SETTINGS;
    /**
     * Sizes here are in font-size units and are turned into pixels by the font size resolver in
     * installDefaults.
     */
    public static final float SCROLLBAR_WIDTH = 1.2f;
    protected static final float MIN_THUMB_SIZE = 0.6f;

    protected final SeahorseLookAndFeel laf;
    protected JButton extraDecrButton;
    protected ColorKit trackColor;
    protected ColorKit thumbColor;
    protected ColorKit iconColor;
    protected ColorKit buttonColor;
    protected PaintableCharacter thumbIcon;
    protected int lineThickness;
    
    /**
     * Null when the inherited getValue cannot be looked up or opened; getValue then reads the
     * scroll bar directly.
     */
    private final Method superGetValue = openSuperGetValueMethod();

    public SeahorseScrollBarUI(SeahorseLookAndFeel lookAndFeel) {
        super();
        this.laf = lookAndFeel;
    }

    public static ComponentUI createUI(JComponent component) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(component);
        return new SeahorseScrollBarUI(laf);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        paintBackground(g, c);
        SeahorseUIHints.tuneGraphics(g);
        paint(g, c);
    }

    /**
     * Paints the background of the {@code component} with its background color.
     * Override this to paint the background differently.
     *
     * @param g the {@code Graphics} object to specify paint properties and context
     * @param c component to draw
     */
    protected void paintBackground(Graphics g, JComponent c) {
        SeahorseDrawing.drawBackground(g, c, c.getBackground());
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        applyColorScheme(c);
        applyFontSettings(c);

        laf.getPropertiesTracker().install(c);
    }

    @Override
    public void uninstallUI(JComponent c) {
        laf.getPropertiesTracker().uninstall(c);
        super.uninstallUI(c);
        // Cleared only after super.uninstallUI, because the inherited uninstallListeners and
        // uninstallComponents still use this button to detach the mouse listener and remove it
        // from the scroll bar.
        this.extraDecrButton = null;
    }

    @Override
    protected void installListeners() {
        // The superclass creates buttonListener here, so the extra button can only be hooked up
        // after this call; installUI runs installComponents before installListeners, so the button
        // normally exists by now.
        super.installListeners();
        if (extraDecrButton != null) {
            extraDecrButton.addMouseListener(buttonListener);
        }
    }

    @Override
    protected void uninstallListeners() {
        super.uninstallListeners();
        if (extraDecrButton != null) {
            extraDecrButton.removeMouseListener(buttonListener);
        }
    }

    @Override
    protected void installComponents() {
        super.installComponents();
        switch (scrollbar.getOrientation()) {
            case Adjustable.VERTICAL:
                extraDecrButton = createDecreaseButton(NORTH);
                break;
            case Adjustable.HORIZONTAL:
                if (scrollbar.getComponentOrientation().isLeftToRight()) {
                    extraDecrButton = createDecreaseButton(WEST);
                } else {
                    extraDecrButton = createDecreaseButton(EAST);
                }
                break;
        }
        // The extra decrement button always sits next to the increment button, on the far side of
        // the track from the ordinary decrement button, and scrolls the same way.
        scrollbar.add(extraDecrButton);
        // was invoked in super method for original increment and decrement buttons
        // now invoked it for extra decrement button
        scrollbar.setEnabled(scrollbar.isEnabled());
    }

    @Override
    protected void uninstallComponents() {
        super.uninstallComponents();
        scrollbar.remove(extraDecrButton);
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();

        FontSizeResolver fontSizeResolver = this.laf.getFontSizeResolver();
        // In font-size units the minimum thumb is half the bar width; pixel rounding may make the
        // ratio inexact.
        this.scrollBarWidth = fontSizeResolver.convertFontSizeToPixels(SCROLLBAR_WIDTH);
        int minThumbDimension = fontSizeResolver.convertFontSizeToPixels(MIN_THUMB_SIZE);
        this.minimumThumbSize = new Dimension(minThumbDimension, minThumbDimension);

        // The thumb glyph depends on orientation and is chosen once, when defaults are installed.
        this.thumbIcon = PaintableCharacterCache.get(getThumbIcon(), this.laf.getFontResolver().resolveFont(ICON_FONT_SETTINGS));
        this.lineThickness = fontSizeResolver.convertFontSizeToPixels(0.1f);
    }

    @Override
    protected PropertyChangeListener createPropertyChangeListener() {
        final PropertyChangeListener parentListener = super.createPropertyChangeListener();
        return new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The inherited listener runs first so its handling of the event is done before
                // colours or font are reapplied.
                parentListener.propertyChange(evt);
                String prop = evt.getPropertyName();
                if ("fontScheme".equals(prop)) {
                    applyFontSettings((JComponent) evt.getSource());
                } else if ("colorSchemeGetter".equals(prop)) {
                    applyColorScheme((JComponent) evt.getSource());
                }
            }
        };
    }

    private IconFontCharacter getThumbIcon() {
        return scrollbar.getOrientation() == Adjustable.VERTICAL ? IconFontCharacter.LIST : IconFontCharacter.DRAG;
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        // Nothing is painted for a hidden thumb (the layout sets empty bounds when it doesn't fit)
        // or for a disabled bar. That is why the thumb colour kit has no disabled colour.
        if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
            return;
        }
        paintCommonElement(g, thumbColor, thumbIcon, thumbBounds, isThumbRollover(), isThumbPressed());
    }

    /**
     * isDragging is the inherited flag that stays true while the thumb is being dragged.
     */
    protected boolean isThumbPressed() {
        // workaround to use the field from super class
        return isDragging;
    }

    /**
     * Paint the {@code bounds}, using {@code backgroundColorKit} to get the color,
     * draw the {@code character} with the icon color, then restore
     * color and font in {@code g}.
     *
     * @param g     graphics
     * @param backgroundColorKit  color kit for background
     * @param character  character to draw. Might be {@code null}
     * @param bounds  bounds to fill using background color
     * @param isRollover current rollover state
     * @param isPressed  current pressed state
     */
    protected void paintCommonElement(Graphics g, ColorKit backgroundColorKit,
                                      PaintableCharacter character, Rectangle bounds,
                                      boolean isRollover, boolean isPressed) {
        // A null clip means the whole area is being painted. Otherwise, elements outside the clip
        // are skipped entirely.
        Rectangle clipRect = g.getClipBounds();
        if (clipRect != null && !clipRect.intersects(bounds)) {
            return;
        }
        Color oldColor = g.getColor();
        // The font is saved as well as the colour because the character painter may change it.
        Font oldFont = g.getFont();

        boolean disabled = !scrollbar.isEnabled();
        g.setColor(backgroundColorKit.resolve(isRollover, isPressed, disabled));
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

        if (character != null) {
            g.setColor(iconColor.resolve(isRollover, isPressed, disabled));
            character.paintCentered(g, bounds);
        }

        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        // The track never reacts to rollover or pressing, only to the enabled state.
        paintCommonElement(g, trackColor, null, trackBounds, false, false);
    }


    @Override
    protected void layoutVScrollbar(JScrollBar sb) {
        Dimension sbSize = sb.getSize();
        Insets sbInsets = sb.getInsets();

        /* Width and left edge of the buttons and thumb.
         */
        JButton butt = getVScrollbarAdditionalButton();
        int itemL = sbInsets.left;
        int itemW = sbSize.width - (sbInsets.left + sbInsets.right);

        /* Nominal locations of the buttons, assuming their preferred
         * size will fit.
         */
        int decrButtonH = decrButton.getPreferredSize().height;
        int decrButtonY = sbInsets.top;

        int bottomButtonH = butt == null ? 0 : butt.getPreferredSize().height;
        int bottomButtonY = sbSize.height - (sbInsets.bottom + bottomButtonH);

        int incrButtonH = incrButton.getPreferredSize().height;
        int incrButtonY = bottomButtonY - incrButtonH;

        int extraDecrButtonH = extraDecrButton.getPreferredSize().height;
        int extraDecrButtonY = incrButtonY - extraDecrButtonH;

        // calculate trackH from here out to the constraints
        int buttonsH = decrButtonH + incrButtonH + extraDecrButtonH + bottomButtonH;
        float trackH = sbSize.height - (sbInsets.top + sbInsets.bottom + buttonsH) - (decrGap + incrGap);

        /* The thumb must fit within the decrement/increment buttons.
         */
        float min = sb.getMinimum();
        float extent = sb.getVisibleAmount();
        float range = sb.getMaximum() - min;
        float value = getValue(sb);

        // The thumb length is proportional to extent over range: a 200 pixel track with extent 10
        // and range 100 gives 20. It is then clamped between the minimum and maximum thumb sizes.
        int thumbH = (range <= 0) ? getMaximumThumbSize().height : (int) (trackH * (extent / range));
        thumbH = Math.max(thumbH, getMinimumThumbSize().height);
        thumbH = Math.min(thumbH, getMaximumThumbSize().height);

        // back into the old calc for thumbY (thumbH is calculated above)
        int thumbY = extraDecrButtonY - incrGap - thumbH;
        if (value < sb.getMaximum() - sb.getVisibleAmount()) {
            float thumbRange = trackH - thumbH;
            // With trackH 200, thumbH 20, min 0, max 100, extent 10 and value 45, this gives 0.5 +
            // 180 * 45 / 90 = 90.5, truncated to 90, before the top offset is added.
            thumbY = (int) (0.5f + (thumbRange * ((value - min) / (range - extent))));
            thumbY += decrButtonY + decrButtonH + decrGap;
        }

        /* If the buttons don't fit, allocate half of the available
         * space to each of them.
         */
        int availableButtonH = sbSize.height - sbInsets.top - sbInsets.bottom;
        // Shrinking happens in two stages. First the extra decrement button is dropped to zero
        // height at the increment button's position. Only if that is still not enough are the
        // remaining buttons split evenly.
        if (availableButtonH < buttonsH) {
            // procedure for the case when the absence of extra decrement button fixes the layout
            buttonsH -= extraDecrButtonH;
            extraDecrButtonH = 0;
            extraDecrButtonY = incrButtonY;

            if (availableButtonH < buttonsH) {
                if (butt == null) {
                    // procedure for two buttons
                    decrButtonH = incrButtonH = availableButtonH / 2;
                    // The zero-height extra button shares the increment button's position, so the
                    // track runs right up to the increment button.
                    incrButtonY = extraDecrButtonY = sbSize.height - (sbInsets.bottom + incrButtonH);
                } else {
                    // procedure for three buttons
                    decrButtonH = availableButtonH / 3;
                    incrButtonH = availableButtonH / 3;
                    bottomButtonH = availableButtonH - (incrButtonH + decrButtonH);
                    bottomButtonY = sbSize.height - (sbInsets.bottom + bottomButtonH);
                    incrButtonY = extraDecrButtonY = bottomButtonY - incrButtonH;
                }
            }
        }
        decrButton.setBounds(itemL, decrButtonY, itemW, decrButtonH);
        incrButton.setBounds(itemL, incrButtonY, itemW, incrButtonH);
        extraDecrButton.setBounds(itemL, extraDecrButtonY, itemW, extraDecrButtonH);
        if (butt != null) {
            butt.setBounds(itemL, bottomButtonY, itemW, bottomButtonH);
        }

        /* Update the track.
         */
        int trackRectY = decrButtonY + decrButtonH + decrGap;
        int trackRectH = extraDecrButtonY - incrGap - trackRectY;
        setTrackBounds(itemL, trackRectY, itemW, trackRectH);

        /* Make sure the thumbH is legal; hide the thumb if it doesn't fit the track.
         */
        if (thumbH >= (int) trackH) {
            setThumbBounds(0, 0, 0, 0);
        } else {
            /* Make sure that the thumbRect, if the size thumb allows,
             * doesn't overlap any of the buttons.
             */
            if ((thumbY + thumbH) > (extraDecrButtonY - incrGap)) {
                thumbY = extraDecrButtonY - incrGap - thumbH;
            }
            if (thumbY < (decrButtonY + decrButtonH + decrGap)) {
                thumbY = decrButtonY + decrButtonH + decrGap + 1;
            }
            setThumbBounds(itemL, thumbY, itemW, thumbH);
        }
    }

    /**
     * @return the button that is drawn below the {@code incrementButton}
     * in vertical orientation. If this method returns {@code null}, then
     * only 3 buttons are drawn.
     */
    protected JButton getVScrollbarAdditionalButton() {
        return null;
    }

    @Override
    protected void layoutHScrollbar(JScrollBar sb) {
        Dimension sbSize = sb.getSize();
        Insets sbInsets = sb.getInsets();
        boolean leftToRight = sb.getComponentOrientation().isLeftToRight();


        JButton butt = getHScrollbarAdditionalButton();

        /* Height and top edge of the buttons and thumb.
         */
        int itemT = sbInsets.top;
        int itemH = sbSize.height - (sbInsets.top + sbInsets.bottom);

        /* Nominal locations of the buttons, assuming their preferred
         * size will fit.
         */
        int leftButtonW;
        int rightButtonW;
        int extraLeftButtonW = 0;
        int extraRightButtonW = 0;
        int additionalLeftButtonW = 0;
        int additionalRightButtonW = 0;
        leftButtonW = decrButton.getPreferredSize().width;
        rightButtonW = incrButton.getPreferredSize().width;

        // In right-to-left orientation the decrement and increment buttons trade sides. The extra
        // decrement button then sits on the left and the additional button at the far left. Left
        // to right, the order is decrement, track, extra, increment, additional.
        if (!leftToRight) {
            int temp = leftButtonW;
            leftButtonW = rightButtonW;
            rightButtonW = temp;
            extraLeftButtonW = extraDecrButton.getPreferredSize().width;
        } else {
            extraRightButtonW = extraDecrButton.getPreferredSize().width;
        }

        if (!leftToRight && butt != null) {
            additionalLeftButtonW = butt.getPreferredSize().width;
        } else if (leftToRight && butt != null) {
            additionalRightButtonW = butt.getPreferredSize().width;
        }

        int leftButtonX = sbInsets.left + additionalLeftButtonW;
        int rightButtonX = sbSize.width - (sbInsets.right + rightButtonW + additionalRightButtonW);

        int extraLeftButtonX = sbInsets.left + leftButtonW + additionalLeftButtonW;
        int extraRightButtonX =
                sbSize.width - (sbInsets.right + extraRightButtonW + rightButtonW + additionalRightButtonW);

        int additionalLeftButtonX = sbInsets.left;
        int additionalRightButtonX = sbSize.width - (sbInsets.right + additionalRightButtonW);

        // The gaps follow their buttons, so they swap sides with the orientation.
        int leftGap = leftToRight ? decrGap : incrGap;
        int rightGap = leftToRight ? incrGap : decrGap;

        // calculate trackW from here out to the constraints
        int buttonsW = leftButtonW + rightButtonW
                + extraLeftButtonW + extraRightButtonW
                + additionalLeftButtonW + additionalRightButtonW;
        float trackW = sbSize.width - (sbInsets.left + sbInsets.right + buttonsW) - (leftGap + rightGap);

        /* The thumb must fit within the increment/decrement buttons.
         */
        float min = sb.getMinimum();
        float max = sb.getMaximum();
        float extent = sb.getVisibleAmount();
        float range = max - min;
        float value = getValue(sb);

        int thumbW = (range <= 0) ? getMaximumThumbSize().width : (int) (trackW * (extent / range));
        thumbW = Math.max(thumbW, getMinimumThumbSize().width);
        thumbW = Math.min(thumbW, getMaximumThumbSize().width);

        // The default puts the thumb at the maximum end: against the extra button on the right in
        // left-to-right, or just after it on the left in right-to-left.
        int thumbX = leftToRight ? extraRightButtonX - rightGap - thumbW : extraLeftButtonX + extraLeftButtonW + leftGap;
        if (value < max - sb.getVisibleAmount()) {
            float thumbRange = trackW - thumbW;
            if (leftToRight) {
                thumbX = (int) (0.5f + (thumbRange * ((value - min) / (range - extent))));
            } else {
                // Right to left, the fraction is mirrored: value equal to min yields the full
                // thumbRange, placing the thumb at the right end.
                thumbX = (int) (0.5f + (thumbRange * ((max - extent - value) / (range - extent))));
            }
            thumbX += extraLeftButtonX + extraLeftButtonW + leftGap;
        }

        /* If the buttons don't fit, allocate half of the available
         * space to each of them.
         */
        int availableButtonW = sbSize.width - (sbInsets.left + sbInsets.right);
        if (availableButtonW < buttonsW) {
            // procedure for the case when the absence of extra decrement button fixes the layout
            buttonsW -= extraRightButtonW + extraLeftButtonW;
            extraLeftButtonW = 0;
            extraRightButtonW = 0;
            extraLeftButtonX = leftButtonX + leftButtonW;
            extraRightButtonX = rightButtonX;

            if (availableButtonW < buttonsW) {
                if (butt == null) {
                    leftButtonW = rightButtonW = availableButtonW / 2;
                    leftButtonX = sbInsets.left;
                    rightButtonX = sbSize.width - (sbInsets.right + rightButtonW);
                    extraLeftButtonX = leftButtonX + leftButtonW;
                    extraRightButtonX = rightButtonX;
                } else {
                    leftButtonW = rightButtonW = availableButtonW / 3;
                    if (leftToRight) {
                        additionalRightButtonW = availableButtonW - (leftButtonW + rightButtonW);
                    } else {
                        additionalLeftButtonW = availableButtonW - (leftButtonW + rightButtonW);
                    }
                    leftButtonX = sbInsets.left + additionalLeftButtonW;
                    rightButtonX = sbSize.width - (sbInsets.right + rightButtonW + additionalRightButtonW);
                    extraLeftButtonX = leftButtonX + leftButtonW;
                    extraRightButtonX = rightButtonX;
                    additionalLeftButtonX = sbInsets.left;
                    additionalRightButtonX = sbSize.width - (sbInsets.right + additionalRightButtonW);
                }
            }
        }
        (leftToRight ? decrButton : incrButton).setBounds(leftButtonX, itemT, leftButtonW, itemH);
        (leftToRight ? incrButton : decrButton).setBounds(rightButtonX, itemT, rightButtonW, itemH);
        if (leftToRight) {
            extraDecrButton.setBounds(extraRightButtonX, itemT, extraRightButtonW, itemH);
            if (butt != null) {
                butt.setBounds(additionalRightButtonX, itemT, additionalRightButtonW, itemH);
            }
        } else {
            extraDecrButton.setBounds(extraLeftButtonX, itemT, extraLeftButtonW, itemH);
            if (butt != null) {
                butt.setBounds(additionalLeftButtonX, itemT, additionalLeftButtonW, itemH);
            }
        }

        /* Update the track.
         */
        int trackRectX = extraLeftButtonX + extraLeftButtonW + leftGap;
        int trackRectW = extraRightButtonX - rightGap - trackRectX;
        setTrackBounds(trackRectX, itemT, trackRectW, itemH);

        /* Make sure the thumb fits between the buttonRects and
         * calculate thumbX and thumbW with those constraints in mind.
         * The approach here is similar to the vertical case.
         * In particular see the comments in [layoutVScrollbar].
         */

        if (thumbW >= (int) trackW) {
            setThumbBounds(0, 0, 0, 0);
        } else {
            if ((thumbX + thumbW) > (extraRightButtonX - rightGap)) {
                thumbX = extraRightButtonX - rightGap - thumbW;
            }
            if (thumbX < (extraLeftButtonX + extraLeftButtonW + leftGap)) {
                thumbX = extraLeftButtonX + extraLeftButtonW + leftGap + 1;
            }
            setThumbBounds(thumbX, itemT, thumbW, itemH);
        }
    }

    /**
     * @return the button that is drawn at the outer end after the {@code incrementButton}
     * in horizontal orientation. If this method returns {@code null}, then
     * only 3 buttons are drawn.
     */
    protected JButton getHScrollbarAdditionalButton() {
        return null;
    }

    /**
     * Returns the current value of the {@code sb}, using the following algorithm:
     *  - invoke {@code getValue} method of super class, which is done using reflection
     *    because the method is not accessible from subclasses;
     *  - if reflection fails, just call {@link JScrollBar#getValue()}.
     */
    protected int getValue(JScrollBar sb) {
        if (this.superGetValue != null) {
            try {
                // Reflection failures fall through to the scroll bar's own value, so layout still
                // works without the inherited helper.
                return (Integer) this.superGetValue.invoke(this, sb);
            } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException ignored) {}
        }
        return sb.getValue();
    }

    protected void setTrackBounds(int x, int y, int width, int height) {
        trackRect.setBounds(x, y, width, height);
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return new ArrowButton(orientation);
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        return new ArrowButton(orientation);
    }

    @Override
    protected TrackListener createTrackListener() {
        return new SeahorseTrackListener();
    }

    /**
     * Resolve the color scheme. First check whether current color scheme
     * getter is set (this may happen for scroll pane). If not, fall back to
     * default color scheme getter
     *
     * @return color scheme appropriate for current state
     * @param component component for which color scheme should be resolved.
     */
    protected ScrollBarColorScheme resolveColorScheme(JComponent component) {
        ResourceGetter<ScrollBarColorScheme> colorSchemeGetter = null;
        // A custom scroll bar may carry its own colour scheme getter. A null getter, or any other
        // component, falls back to the default.
        if (component instanceof CustomScrollPane.CustomScrollBar) {
            colorSchemeGetter = ((CustomScrollPane.CustomScrollBar) component).getColorSchemeGetter();
        }
        if (colorSchemeGetter == null) {
            colorSchemeGetter = DEFAULT_COLOR_SCHEME_GETTER;
        }
        return LAFUtil.resolve(this.laf, colorSchemeGetter);
    }

    /**
     * Resolve the font settings.
     *
     * @return font settings, appropriate for current state
     * @param component component for which font settings should be resolved.
     */
    protected FontSettings resolveFontSettings(JComponent component) {
        FontSettings fontSettings = null;
        // Same fallback rule as for colours: a null from a custom scroll bar means the default
        // font settings.
        if (component instanceof CustomScrollPane.CustomScrollBar) {
            fontSettings = ((CustomScrollPane.CustomScrollBar) component).getFontSettings();
        }
        return fontSettings == null ? DEFAULT_FONT_SETTINGS : fontSettings;
    }


    protected void applyColorScheme(JComponent component) {
        ScrollBarColorScheme colorScheme = resolveColorScheme(component);
        this.trackColor = new ColorKit(
                colorScheme.getTrackColor(),
                colorScheme.getTrackDisabledColor());
        this.thumbColor = new ColorKit(
                colorScheme.getThumbColor(),
                colorScheme.getThumbRolloverColor(),
                colorScheme.getThumbPressedColor());
        this.iconColor = new ColorKit(
                colorScheme.getIconColor(),
                colorScheme.getIconRolloverColor(),
                colorScheme.getIconPressedColor(),
                colorScheme.getIconDisabledColor());
        this.buttonColor = new ColorKit(
                colorScheme.getButtonColor(),
                colorScheme.getButtonRolloverColor(),
                colorScheme.getButtonPressedColor(),
                colorScheme.getButtonDisabledColor()
        );
    }

    protected void applyFontSettings(JComponent component) {
        FontSettings fontSettings = resolveFontSettings(component);
        SeahorseUIUtil.installFont(component, this.laf.getFontResolver().resolveFont(fontSettings));
    }

    /**
     * Looks up the inherited non-public getValue(JScrollBar) once per UI instance. Returns null
     * instead of throwing if it is absent or access is refused.
     */
    private static Method openSuperGetValueMethod() {
        try {
            Method getValue = BasicScrollBarUI.class.getDeclaredMethod("getValue", JScrollBar.class);
            getValue.setAccessible(true);
            return getValue;
        } catch (NoSuchMethodException | RuntimeException ignored) {
            return null;
        }
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }

    protected class ArrowButton extends BasicArrowButton {

        protected PaintableCharacter arrowIcon;

        public ArrowButton(int direction) {
            super(direction);
        }

        @Override
        public void setDirection(int direction) {
            super.setDirection(direction);
            // The arrow glyph is rebuilt on every direction change. chooseIcon accepts only the
            // four compass directions and throws for any other.
            this.arrowIcon = PaintableCharacterCache.get(chooseIcon(direction), laf.getFontResolver().resolveFont(ICON_FONT_SETTINGS));
        }

        @Override
        public void paint(Graphics g) {
            // Paints in the button's own coordinates, so the bounds start at the origin.
            Rectangle bounds = new Rectangle(0, 0, getWidth(), getHeight());
            ButtonModel model = getModel();
            paintCommonElement(g, buttonColor, arrowIcon, bounds, model.isRollover(), model.isPressed());
        }

        protected IconFontCharacter chooseIcon(int direction) {
            if (direction == NORTH) {
                return IconFontCharacter.ARROW_NORTH;
            } else if (direction == SOUTH) {
                return IconFontCharacter.ARROW_SOUTH;
            } else if (direction == WEST) {
                return IconFontCharacter.ARROW_WEST;
            } else if (direction == EAST) {
                return IconFontCharacter.ARROW_EAST;
            } else {
                throw new IllegalArgumentException("Invalid direction");
            }
        }

        @Override
        public Dimension getPreferredSize() {
            // Arrow buttons are square, with a side equal to the scroll bar width.
            return new Dimension(scrollBarWidth, scrollBarWidth);
        }
    }

    protected class SeahorseTrackListener extends TrackListener {

        protected SeahorseTrackListener() {
            super();
        }

        @Override
        public void mousePressed(MouseEvent e) {
            super.mousePressed(e);
            Rectangle thumbBounds = getThumbBounds();
            if (thumbBounds.contains(e.getX(), e.getY())) {
                // super.mousePressed starts the drag, so repainting the thumb here lets it switch
                // to its pressed colour immediately.
                scrollbar.repaint(getThumbBounds());
            }
        }
    }
}
