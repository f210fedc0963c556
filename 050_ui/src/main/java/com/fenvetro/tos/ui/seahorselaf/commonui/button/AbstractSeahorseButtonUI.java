/*
 * Abstract Swing button delegate that paints a state-colored background, text and icon, and sizes
 * the button from font-relative size schemes. Subclasses supply the color scheme, size scheme,
 * border and font settings. installDefaults applies fonts first, then the scheme colors, margin,
 * border and icon gap. Size queries check the layout size scheme from the UI context first, then
 * the button scheme's width and height overrides, and last the Basic UI result. A property-change
 * listener reapplies fonts, margin or schemes when the matching button properties change.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.button;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.ButtonStateProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.UIContext;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.CenteredPointOfInterestProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.FocusStateProvider;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.util.FontSizeDimensionUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.border.Border;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * The common UI for buttons.
 */
public abstract class AbstractSeahorseButtonUI extends BasicButtonUI implements PointOfInterestProvider {

    /**
     * Shared context that supplies the properties tracker, the layout size scheme and the font
     * size converter used for every font-size-to-pixel conversion here.
     */
    protected final UIContext uiContext;
    protected final ButtonStateProvider<AbstractButton> buttonStateProvider;
    protected final FocusStateProvider<AbstractButton> focusStateProvider;

    protected AbstractSeahorseButtonUI(UIContext uiContext) {
        this.uiContext = uiContext;
        // Both providers are fixed to the shared default instances, so all state and focus queries
        // made while resolving colors read the button and its model directly.
        this.buttonStateProvider = ButtonStateProviderImpl.DEFAULT;
        this.focusStateProvider = ButtonFocusProviderImpl.DEFAULT;
    }

    /** {@inheritDoc} */
    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // The tracker registration comes after the Basic install, and uninstallUI removes it
        // before the Basic uninstall runs.
        uiContext.getPropertiesTracker().install(c);
    }

    /** {@inheritDoc} */
    @Override
    protected void installDefaults(AbstractButton b) {
        // installProperty leaves a value the client set explicitly untouched; rollover has to be
        // enabled for the model's rollover flag, and so the hover colors, to take effect.
        LookAndFeel.installProperty(b, "rolloverEnabled", Boolean.TRUE);
        // Paired with clearForceFalseOpaque in uninstallUI.
        AwrySwingUtil.setForceFalseOpaque(b);
        // Fonts come first because applyColorAndSizeScheme calls updateDefaultMargin, which skips
        // the margin while the button has no font.
        applyFontSettings(b);
        applyColorAndSizeScheme(b);
    }

    /** {@inheritDoc} */
    @Override
    protected BasicButtonListener createButtonListener(AbstractButton b) {
        // Adds handling for font, icon, fontScheme and scheme-getter property changes on top of
        // the Basic listener.
        return new SeahorseButtonListener(b);
    }

    /** {@inheritDoc} */
    @Override
    public void update(Graphics g, JComponent c) {
        // Unlike the Basic update, no opaque rectangle fill is done; the graphics hints are tuned
        // first, then the state-colored background is drawn underneath what paint draws.
        SeahorseUIHints.tuneGraphics(g);
        paintBackground(g, c);
        paint(g, c);
    }

    /** {@inheritDoc} */
    @Override
    public Dimension getMinimumSize(JComponent c) {
        // A non-null minimum from the layout size scheme wins. getMinimumSizeImpl is computed only
        // as the fallback passed to toDimension when that minimum is not fully defined, or when
        // there is no layout scheme or minimum at all.
        LayoutSizeScheme sizeScheme = uiContext.getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension minDim = sizeScheme.getMinimumFontSizeDimension();
            if (minDim != null) {
                Dimension defaultDimension;
                if (FontSizeDimensionUtil.isFullyDefined(minDim)) {
                    defaultDimension = null;
                } else {
                    defaultDimension = getMinimumSizeImpl(c);
                }
                return FontSizeDimensionUtil.toDimension(minDim, uiContext.getFontSizeConverter(), defaultDimension);
            }
        }
        return getMinimumSizeImpl(c);
    }

    /**
     * Basic minimum size with any button width or height override from the size scheme applied.
     */
    protected Dimension getMinimumSizeImpl(JComponent c) {
        return getCustomDimension(c, super.getMinimumSize(c));
    }

    /** {@inheritDoc} */
    @Override
    public Dimension getPreferredSize(JComponent c) {
        // Same precedence as getMinimumSize, applied to the preferred dimension.
        LayoutSizeScheme sizeScheme = uiContext.getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension prefDim = sizeScheme.getPreferredFontSizeDimension();
            if (prefDim != null) {
                Dimension defaultDimension;
                if (FontSizeDimensionUtil.isFullyDefined(prefDim)) {
                    defaultDimension = null;
                } else {
                    defaultDimension = getPreferredSizeImpl(c);
                }
                return FontSizeDimensionUtil.toDimension(prefDim, uiContext.getFontSizeConverter(), defaultDimension);
            }
        }
        return getPreferredSizeImpl(c);
    }

    protected Dimension getPreferredSizeImpl(JComponent c) {
        return getCustomDimension(c, getBasePreferredSize(c));
    }

    /**
     * Hook for subclasses to change the base preferred size before the button size overrides are
     * applied.
     */
    protected Dimension getBasePreferredSize(JComponent c) {
        return super.getPreferredSize(c);
    }

    /** {@inheritDoc} */
    @Override
    public Dimension getMaximumSize(JComponent c) {
        // Same precedence as getMinimumSize, applied to the maximum dimension.
        LayoutSizeScheme sizeScheme = uiContext.getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension maxDim = sizeScheme.getMaximumFontSizeDimension();
            if (maxDim != null) {
                Dimension defaultDimension;
                if (FontSizeDimensionUtil.isFullyDefined(maxDim)) {
                    defaultDimension = null;
                } else {
                    defaultDimension = getMaximumSizeImpl(c);
                }
                return FontSizeDimensionUtil.toDimension(maxDim, uiContext.getFontSizeConverter(), defaultDimension);
            }
        }
        return getMaximumSizeImpl(c);
    }

    protected Dimension getMaximumSizeImpl(JComponent c) {
        return getCustomDimension(c, super.getMaximumSize(c));
    }

    /**
     * Returns custom dimension override configured in the size scheme or the initial dimension passed to this method.
     *
     * @param c                 the component
     * @param initialDimension  the default dimension
     * @return  override or initial dimension
     */
    private Dimension getCustomDimension(JComponent c, Dimension initialDimension) {
        ButtonSizeScheme sizeScheme = resolveSizeScheme(c);
        // Both values are in font-size units, and null means no override on that axis.
        Float fsWidth = sizeScheme.getButtonWidth();
        Float fsHeight = sizeScheme.getButtonHeight();
        // With both overrides set, initialDimension is ignored even if it is null. With one set,
        // the other axis comes from initialDimension, and this happens only when it is non-null; a
        // null initial dimension with a partial override is returned as null. Example: width
        // override set, height null, initial 80x24 gives the converted width and a height of 24.
        if ((fsWidth != null && fsHeight != null) /* full override */
                || (initialDimension != null && (fsWidth != null || fsHeight != null))) { /* partial override */
            FontSizeConverter fontSizeConverter = uiContext.getFontSizeConverter();
            int width = fsWidth != null ? fontSizeConverter.convertFontSizeToPixels(fsWidth) : initialDimension.width;
            int height = fsHeight != null ? fontSizeConverter.convertFontSizeToPixels(fsHeight) : initialDimension.height;
            return new Dimension(width, height);
        } else {
            return initialDimension;
        }
    }

    /** Create margin for button */
    protected InsetsUIResource createMargin(JComponent c) {
        // The margin has no vertical part; the left and right insets are the scheme's gaps
        // converted to pixels.
        FontSizeConverter fontSizeConverter = uiContext.getFontSizeConverter();
        ButtonSizeScheme sizeScheme = resolveSizeScheme(c);
        int left = fontSizeConverter.convertFontSizeToPixels(sizeScheme.getButtonLeftGap());
        int right = fontSizeConverter.convertFontSizeToPixels(sizeScheme.getButtonRightGap());
        // InsetsUIResource marks the margin as a look-and-feel default rather than a client value.
        return new InsetsUIResource(0, left, 0, right);
    }

    /** {@inheritDoc} */
    @Override
    public void uninstallUI(JComponent c) {
        // Reverses the installDefaults and installUI steps before the Basic uninstall.
        AwrySwingUtil.clearForceFalseOpaque(c);
        uiContext.getPropertiesTracker().uninstall(c);
        super.uninstallUI(c);
    }

    @Override
    protected void paintIcon(Graphics g, JComponent c, Rectangle iconRect) {
        // The resolved icon color is set on the Graphics before the Basic icon painting, and the
        // previous color is restored afterwards so later painting is unaffected.
        Color oldColor = g.getColor();
        g.setColor(resolveIconColor((AbstractButton) c));
        super.paintIcon(g, c, iconRect);
        g.setColor(oldColor);
    }

    /** {@inheritDoc} */
    @Override
    protected void paintText(Graphics g, AbstractButton b,
                             Rectangle textRect, String text) {
        Color oldColor = g.getColor();
        g.setColor(resolveForegroundColor(b));

        // The underline marks the displayed mnemonic character; an index of -1 draws no underline.
        int mnemonicIndex = b.getDisplayedMnemonicIndex();
        Point paintPoint = getPaintTextPoint(g, b, textRect);
        BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemonicIndex, paintPoint.x, paintPoint.y);

        g.setColor(oldColor);
    }

    /**
     * Gets the location where the text will be painted.
     *
     * @param g         Graphics context.
     * @param b         Button component.
     * @param textRect  Rectangle, occupied by the text.
     * @return The location where the text will be painted.
     */
    protected Point getPaintTextPoint(Graphics g, AbstractButton b, Rectangle textRect) {
        FontMetrics fm = b.getFontMetrics(g.getFont());
        // The baseline is the top of the text rectangle plus the font ascent, and the Basic press
        // shift is added on both axes. For example, textRect at (10,4) with ascent 12 and shift 0
        // gives (10,16).
        return new Point(textRect.x + getTextShiftOffset(),
                         textRect.y + fm.getAscent() + getTextShiftOffset());
    }

    /**
     * Paint background of the button.
     *
     * @param g Graphics context.
     * @param c Button component.
     */
    protected void paintBackground(Graphics g, JComponent c) {
        AbstractButton button = (AbstractButton) c;
        // A button with content-area filling turned off gets no background at all; otherwise the
        // fill uses the scheme's rounding and arc multiplier.
        if (!buttonStateProvider.isTransparent(button)) {
            Color background = resolveBackgroundColor(button);
            ButtonSizeScheme sizeScheme = resolveSizeScheme(button);
            SeahorseDrawing.drawBackground(g, button, background, uiContext.getFontSizeConverter(),
                                           sizeScheme.getRounding(), sizeScheme.getBorderArcMultiplier());
        }
    }

    /**
     * Resolves foreground color for given button.
     *
     * @param button  the button to resolve foreground color for.
     * @return  The resolved foreground color.
     */
    protected Color resolveForegroundColor(AbstractButton button) {
        // A foreground that is not a UIResource is used unchanged. Otherwise the color follows
        // disabled, then focus, then pressed, selected and hover, in that priority. An enabled,
        // unfocused button in none of these states keeps its installed foreground.
        return SeahorseButtonUIUtil.resolveForegroundColor(button,
                                                           resolveColorScheme(button),
                                                           buttonStateProvider,
                                                           focusStateProvider);
    }

    /**
     * Resolves background color for given button.
     *
     * @param button  the button to resolve background color for.
     * @return  The resolved background color.
     */
    protected Color resolveBackgroundColor(AbstractButton button) {
        // The scheme color is used only when the background is a UIResource and the button is
        // disabled, pressed, hovered or selected; otherwise the installed background stays.
        return SeahorseButtonUIUtil.resolveBackgroundColor(button,
                                                           resolveColorScheme(button),
                                                           buttonStateProvider);
    }

    /**
     * Resolves icon color for given button.
     *
     * @param button  the button to resolve icon color for.
     * @return  The resolved icon color.
     */
    protected Color resolveIconColor(AbstractButton button) {
        // Follows the same priority as the foreground, but every enabled state has its own scheme
        // icon color, and a client-set foreground becomes the icon color.
        return SeahorseButtonUIUtil.resolveIconColor(button,
                                                     resolveColorScheme(button),
                                                     buttonStateProvider,
                                                     focusStateProvider);
    }

    /**
     * Called on every paint and size query as well as at install; callers use the result without a
     * null check.
     */
    protected abstract ButtonColorScheme resolveColorScheme(JComponent jComponent);

    /**
     * Must return a non-null scheme, because sizing, margin and background painting read from it
     * directly.
     */
    protected abstract ButtonSizeScheme resolveSizeScheme(JComponent jComponent);

    /**
     * @param prop  changed property name
     * @param e     source of the property change event
     * @return  whether change of the property should lead to {@link #applyColorAndSizeScheme(JComponent)} call;
     *          default implementation checks if color scheme or size scheme related property changed.
     */
    protected boolean updateColorAndSizeScheme(String prop, PropertyChangeEvent e) {
        // By default only the two scheme-getter property names trigger a full reapply; subclasses
        // can widen this.
        return "colorSchemeGetter".equals(prop) || "sizeSchemeGetter".equals(prop);
    }

    /**
     * Applies color and size scheme to specified button.
     * Note, border is updated as well.
     *
     * @param jComponent  to apply color and size scheme to.
     */
    protected void applyColorAndSizeScheme(JComponent jComponent) {
        AbstractButton button = (AbstractButton) jComponent;
        ButtonColorScheme colorScheme = resolveColorScheme(button);
        ButtonSizeScheme sizeScheme = resolveSizeScheme(button);
        // Base colors come from the scheme. The state-specific colors are chosen later, at paint
        // time, by the resolve methods.
        SeahorseUIUtil.installBackground(button, colorScheme.getBackgroundColor());
        SeahorseUIUtil.installForeground(button, colorScheme.getForegroundColor());
        updateDefaultMargin(button);
        SeahorseUIUtil.installBorder(button, createBorder(colorScheme, sizeScheme));
        // installProperty keeps an icon-text gap the client set explicitly.
        LookAndFeel.installProperty(button, "iconTextGap",
                                    uiContext.getFontSizeConverter().convertFontSizeToPixels(sizeScheme.getIconTextGap()));
    }

    protected void updateDefaultMargin(AbstractButton button) {
        // Without a font the margin is skipped; the font change handled in SeahorseButtonListener
        // calls this again once a font is set.
        if (button.getFont() != null) {
            SeahorseUIUtil.installMargin(button, createMargin(button));
        }
    }

    /**
     * Creates a new border for button.
     *
     * @param colorScheme  to create border from.
     * @param sizeScheme  to create border from.
     * @return  A new border for button.
     */
    protected abstract Border createBorder(ButtonColorScheme colorScheme, ButtonSizeScheme sizeScheme);

    /** Applies font settings for given button */
    protected abstract void applyFontSettings(JComponent b);


    /** {@inheritDoc} */
    @Override
    public Point getPointOfInterest(JComponent component) {
        // Delegates to the shared CenteredPointOfInterestProvider instance.
        return CenteredPointOfInterestProvider.INSTANCE.getPointOfInterest(component);
    }

    protected class SeahorseButtonListener extends BasicButtonListener {

        public SeahorseButtonListener(AbstractButton b) {
            super(b);
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Basic handling runs first. The branches are exclusive: font and icon changes only
            // refresh the margin, fontScheme reapplies the fonts, and any other property reapplies
            // colors, margin, border and icon gap only if updateColorAndSizeScheme accepts its
            // name.
            super.propertyChange(e);
            String prop = e.getPropertyName();
            if ("font".equals(prop) || "icon".equals(prop)) {
                updateDefaultMargin((AbstractButton) e.getSource());
            } else if ("fontScheme".equals(prop)) {
                applyFontSettings((JComponent) e.getSource());
            } else if (updateColorAndSizeScheme(prop, e)) {
                applyColorAndSizeScheme((JComponent) e.getSource());
            }
        }
    }
}
