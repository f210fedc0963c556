/*
 * Label UI delegate base that paints a background whose rounding depends on the size scheme. It
 * lays out and sizes the label from a label size scheme and a layout size scheme, and applies the
 * color, font and size schemes that subclasses resolve through the abstract methods. installUI
 * applies all three schemes and then installs the context's properties tracker. The fontScheme,
 * colorSchemeGetter and sizeSchemeGetter property changes each re-apply the matching scheme.
 * Values given in font-size units become pixels through the context's FontSizeConverter. The gaps
 * that layoutCL takes off the view are added back in preferredSizeImpl.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.label;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.UIContext;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.util.FontSizeDimensionUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicLabelUI;

public abstract class AbstractSeahorseLabelUI extends BasicLabelUI {

    // fields

    protected final UIContext uiContext;

    // constructors

    protected AbstractSeahorseLabelUI(final UIContext uiContext) {
        this.uiContext = uiContext;
    }

    // overrides

    @Override
    public void update(final Graphics g, final JComponent c) {
        // The background is drawn first so the text and icon paint over it. The hints from
        // tuneGraphics are set only after the background, so they apply to the label content
        // alone.
        paintBackground(g, c);
        SeahorseUIHints.tuneGraphics(g);
        paint(g, c);
    }

    /**
     * Paints the background of the label
     *
     * @param g The graphics context
     * @param c The component to paint background for
     */
    protected void paintBackground(final Graphics g, final JComponent c) {
        // Uses Rounding.STANDARD only when the label size scheme asks for a rounded background,
        // and Rounding.NONE otherwise.
        SeahorseDrawing.drawBackground(
                g,
                c,
                c.getBackground(),
                uiContext.getFontSizeConverter(),
                resolveSizeScheme(c).isBackgroundRounded() ? Rounding.STANDARD : Rounding.NONE
        );
    }

    @Override
    public void installUI(final JComponent component) {
        // Super installs the basic defaults and listeners before the schemes are applied.
        super.installUI(component);

        // Configure UI
        applyColorScheme(component);
        applyFontSettings(component);
        // The size scheme goes last; it may set the icon-text gap and then invalidates the label.
        applySizeScheme(component);

        // Add mutable color & font scheme trackers
        uiContext.getPropertiesTracker().install(component);
    }

    @Override
    public void uninstallUI(final JComponent component) {
        // The tracker is removed before super uninstalls, the reverse of the order used in
        // installUI.
        uiContext.getPropertiesTracker().uninstall(component);

        super.uninstallUI(component);
    }

    @Override
    public void propertyChange(final PropertyChangeEvent e) {
        // Super handles the basic label properties first. Each scheme property name below maps to
        // exactly one apply method, and the early returns stop further checks.
        super.propertyChange(e);
        String prop = e.getPropertyName();

        if ("fontScheme".equals(prop)) {
            // The event source is the label this UI listens on, so the cast to JComponent holds.
            applyFontSettings((JComponent) e.getSource());
            return;
        }
        if ("colorSchemeGetter".equals(prop)) {
            applyColorScheme((JComponent) e.getSource());
            return;
        }
        if ("sizeSchemeGetter".equals(prop)) {
            applySizeScheme((JComponent) e.getSource());
        }
    }

    /**
     * Forms the string of the label to be painted.  The string may be
     * cut back with the string {@code "..."}.
     *
     * @param label  the source label
     * @param fontMetrics the font to use
     * @param text   the text to be painted
     * @param icon   the icon used in drawing the label
     * @param viewR  the view rectangle
     * @param iconR  the icon rectangle
     * @param textR  the text rectangle
     * @return String
     */
    @Override
    protected String layoutCL(
            final JLabel label,
            final FontMetrics fontMetrics,
            final String text,
            final Icon icon,
            final Rectangle viewR,
            final Rectangle iconR,
            final Rectangle textR) {

        // Shrinks the view rectangle by the scheme's gaps before the standard layout. For example,
        // a left gap of 8 px and a right gap of 4 px turn a view at x=0 with width 100 into x=8
        // with width 88.
        FontSizeConverter fontSizeConverter = uiContext.getFontSizeConverter();
        LabelSizeScheme sizeScheme = resolveSizeScheme(label);
        if (sizeScheme.getLabelLeftGap() != null) {
            int leftGap = fontSizeConverter.convertFontSizeToPixels(sizeScheme.getLabelLeftGap());
            viewR.x += leftGap;
            viewR.width -= leftGap;
        }
        if (sizeScheme.getLabelRightGap() != null) {
            viewR.width -= fontSizeConverter.convertFontSizeToPixels(sizeScheme.getLabelRightGap());
        }
        if (sizeScheme.getLabelHeight() != null) {
            int hgap = fontSizeConverter.convertFontSizeToPixels(sizeScheme.getLabelHeight()) - viewR.height;
            viewR.height -= hgap;
            viewR.y += hgap / 2; // assuming that horizontal and vertical alignment is central
        }
        // Uses the label's own alignments and icon-text gap on the adjusted view. The returned
        // text may be shortened with an ellipsis, and iconR and textR are filled in as outputs.
        return SwingUtilities.layoutCompoundLabel(
                label,
                fontMetrics,
                text,
                icon,
                label.getVerticalAlignment(),
                label.getHorizontalAlignment(),
                label.getVerticalTextPosition(),
                label.getHorizontalTextPosition(),
                viewR,
                iconR,
                textR,
                label.getIconTextGap()
        );
    }

    @Override
    public Dimension getPreferredSize(final JComponent c) {
        // A layout size scheme with a preferred dimension takes over. The label's own size is
        // computed only when isFullyDefined is false, and is then passed as the default dimension;
        // otherwise null is passed.
        LayoutSizeScheme sizeScheme = uiContext.getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension prefDim = sizeScheme.getPreferredFontSizeDimension();
            if (prefDim != null) {
                Dimension defaultDimension = FontSizeDimensionUtil.isFullyDefined(prefDim) ? null : preferredSizeImpl(c);
                return FontSizeDimensionUtil.toDimension(
                        prefDim,
                        uiContext.getFontSizeConverter(),
                        defaultDimension
                );
            }
        }

        // Used when there is no layout scheme or it has no preferred dimension.
        return preferredSizeImpl(c);
    }

    /**
     * Starts from BasicLabelUI's icon-and-text size and adds both gaps in pixels, matching the
     * width layoutCL removes. For example, a 60 px wide label with gaps of 8 and 4 becomes 72 px
     * wide. A label height replaces the height instead of adding to it.
     */
    protected Dimension preferredSizeImpl(final JComponent c) {
        Dimension pref = super.getPreferredSize(c);

        FontSizeConverter fontSizeConverter = uiContext.getFontSizeConverter();
        LabelSizeScheme sizeScheme = resolveSizeScheme(c);

        if (sizeScheme.getLabelLeftGap() != null) {
            pref.width += fontSizeConverter.convertFontSizeToPixels(sizeScheme.getLabelLeftGap());
        }

        if (sizeScheme.getLabelRightGap() != null) {
            pref.width += fontSizeConverter.convertFontSizeToPixels(sizeScheme.getLabelRightGap());
        }

        if (sizeScheme.getLabelHeight() != null) {
            pref.height = fontSizeConverter.convertFontSizeToPixels(sizeScheme.getLabelHeight());
        }

        return pref;
    }

    @Override
    public Dimension getMinimumSize(final JComponent c) {
        // Follows the same pattern as the preferred size, but the fallback is BasicLabelUI's
        // minimum size, which does not include the label gaps.
        LayoutSizeScheme sizeScheme = uiContext.getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension minDim = sizeScheme.getMinimumFontSizeDimension();
            if (minDim != null) {
                Dimension defaultDimension = FontSizeDimensionUtil.isFullyDefined(minDim) ? null : super.getMinimumSize(c);
                return FontSizeDimensionUtil.toDimension(
                        minDim,
                        uiContext.getFontSizeConverter(),
                        defaultDimension
                );
            }
        }
        return super.getMinimumSize(c);
    }

    @Override
    public Dimension getMaximumSize(final JComponent c) {
        // Resolves the maximum size the same way, with the maximum dimension and BasicLabelUI's
        // maximum as the fallback.
        LayoutSizeScheme sizeScheme = uiContext.getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension maxDim = sizeScheme.getMaximumFontSizeDimension();
            if (maxDim != null) {
                Dimension defaultDimension = FontSizeDimensionUtil.isFullyDefined(maxDim) ? null : super.getMaximumSize(c);
                return FontSizeDimensionUtil.toDimension(
                        maxDim,
                        uiContext.getFontSizeConverter(),
                        defaultDimension
                );
            }
        }
        return super.getMaximumSize(c);
    }

    @Override
    public void paint(final Graphics g, final JComponent c) {
        // Sets the graphics color to the label foreground before the basic painting runs.
        g.setColor(c.getForeground());
        super.paint(g, c);
    }

    @Override
    protected void paintDisabledText(final JLabel l, final Graphics g, final String s, final int textX, final int textY) {
        // Disabled labels draw their text the same way as enabled ones, using the label foreground
        // instead of the basic disabled rendering.
        paintEnabledText(l, g, s, textX, textY);
    }

    // protecteds

    /**
     * Installs colors from the current {@link ComponentColorScheme}.
     */
    protected void applyColorScheme(final JComponent component) {
        // The result is used at once with no null check, so resolveColorScheme must not return
        // null.
        ComponentColorScheme colorScheme = resolveColorScheme(component);
        SeahorseUIUtil.installForeground(component, colorScheme.getForegroundColor());
        SeahorseUIUtil.installBackground(component, colorScheme.getBackgroundColor());
    }

    /**
     * Updates sizes on the label.
     */
    protected void applySizeScheme(final JComponent component) {
        LabelSizeScheme sizeScheme = resolveSizeScheme(component);
        Float iconTextGap = sizeScheme.getIconTextGap();
        // A null gap leaves the label's current icon-text gap unchanged; a set gap is converted
        // from font-size units to pixels.
        if (iconTextGap != null) {
            ((JLabel) component).setIconTextGap(uiContext.getFontSizeConverter().convertFontSizeToPixels(iconTextGap));
        }
        // Invalidates the label so the next layout pass picks up the new gap and size scheme
        // values.
        component.invalidate();
    }

    /**
     * Installs font settings on the component.
     */
    protected abstract void applyFontSettings(JComponent component);

    /**
     * Resolves the current color scheme from provided component. Must be not null.
     *
     * @param component component to use for resolving the color scheme
     * @return color scheme, not null
     */
    protected abstract ComponentColorScheme resolveColorScheme(final JComponent component);

    /**
     * Supplies the gaps, height, rounding flag and icon-text gap. Layout, sizing and painting use
     * the result without a null check, so it must not return null.
     */
    protected abstract LabelSizeScheme resolveSizeScheme(JComponent component);
}
