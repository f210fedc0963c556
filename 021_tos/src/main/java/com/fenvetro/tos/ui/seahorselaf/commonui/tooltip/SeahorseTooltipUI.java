/*
 * Swing tooltip delegate that draws plain tip text line by line, splitting at line breaks, and
 * hands HTML text to the basic tooltip UI for both painting and sizing. On install it applies
 * colors, a shadow-and-margin border and a font, each taken from the tooltip's own getters or
 * settings when present and from the look-and-feel otherwise. A property listener reapplies them
 * when the getters or font scheme change and refreshes the HTML renderer when text, font or
 * foreground change. Mouse presses on the tooltip are forwarded to the shared ToolTipManager.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.tooltip;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.LinearShadowBorder;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTooltip;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToolTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ShadowBorderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ToolTipSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.basic.BasicToolTipUI;

import org.jetbrains.annotations.NotNull;

/**
 * Tooltips UI for seahorse look and feel
 */
public class SeahorseTooltipUI extends BasicToolTipUI implements LafAwareUI {

    /**
     * Matches LF or CRLF, so a lone CR is not a break; split drops trailing empty strings, so
     * "a\n\n" gives one line and adds no extra height.
     */
    private static final Pattern NEWLINE = Pattern.compile("\\r?\\n");

    protected final SeahorseLookAndFeel laf;
    protected PropertyChangeListener propertyChangeListener;
    private MouseListener tooltipPressedListener;

    public SeahorseTooltipUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    @SuppressWarnings({"unused", "MethodOverridesStaticMethodOfSuperclass"})
    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new SeahorseTooltipUI(laf);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // The tooltip is non-opaque, so the background is drawn here explicitly before the text.
        SeahorseUIHints.tuneGraphics(g);

        paintBackground(g, c);
        paint(g, c);
    }

    protected void paintBackground(Graphics g, JComponent c) {
        SeahorseDrawing.drawBackground(g, c, c.getBackground());
    }

    @Override
    protected void installDefaults(JComponent c) {
        // Not calling super skips the basic colors, font and border; those come from the scheme
        // methods called in installUI instead.
        c.setOpaque(false);
    }

    @Override
    public void installUI(JComponent component) {
        // super.installUI runs installDefaults and installListeners first, so the schemes applied
        // next override the basic setup; the tracker is removed in uninstallUI before super runs.
        super.installUI(component);
        applyColorAndSizeScheme(component);
        applyFontSettings(component);

        laf.getPropertiesTracker().install(component);
    }

    @Override
    protected void installListeners(JComponent c) {
        // Both listeners are kept in fields so uninstallListeners can remove exactly these
        // instances.
        c.addPropertyChangeListener(propertyChangeListener = createPropertyChangeListener(c));
        c.addMouseListener(tooltipPressedListener = createTooltipMouseListener(c));
    }

    @Override
    protected void uninstallListeners(JComponent c) {
        c.removePropertyChangeListener(propertyChangeListener);
        propertyChangeListener = null;
        c.removeMouseListener(tooltipPressedListener);
        tooltipPressedListener = null;
    }

    @Override
    public void uninstallUI(JComponent component) {
        laf.getPropertiesTracker().uninstall(component);
        super.uninstallUI(component);
    }

    @Override
    public void paint(Graphics g, JComponent component) {
        String text = ((JToolTip) component).getTipText();

        // Null or whitespace-only text paints nothing, matching the zero size from
        // getPreferredSize.
        if (text == null || text.trim().isEmpty()) {
            return;
        }

        // The check is case-insensitive but leading whitespace is not trimmed, so " <html>" is
        // drawn as plain text.
        if (text.toLowerCase().startsWith("<html>")) {
            super.paint(g, component);
            return;
        }

        g.setFont(component.getFont());

        final FontMetrics metrics = component.getFontMetrics(component.getFont());

        final Insets insets = component.getInsets();
        // The first baseline sits one ascent below the top inset, and each later line moves down
        // one full font height.
        int y = insets.top + metrics.getAscent();

        g.setColor(component.getForeground());

        for (String line : NEWLINE.split(text)) {
            g.drawString(line, insets.left, y);
            y += metrics.getHeight();
        }
    }

    @Override
    public Dimension getPreferredSize(JComponent component) {
        String text = ((JToolTip) component).getTipText();

        if (text == null || text.trim().isEmpty()) {
            return new Dimension(0, 0);
        }

        if (text.toLowerCase().startsWith("<html>")) {
            return super.getPreferredSize(component);
        }

        // Size is the insets plus the widest line by the line count times the font height. With 4
        // px insets, 16 px lines and two lines of widths 30 and 50, the result is 58 × 40.
        final Insets insets = component.getInsets();
        int width = insets.left + insets.right;
        int height = insets.top + insets.bottom;

        int maxLineWidth = 0;
        final FontMetrics fm = component.getFontMetrics(component.getFont());

        for (String line : NEWLINE.split(text)) {
            height += fm.getHeight();

            int lineWidth = SwingUtilities.computeStringWidth(fm, line);
            if (lineWidth > maxLineWidth) {
                maxLineWidth = lineWidth;
            }
        }

        width += maxLineWidth;

        return new Dimension(width, height);
    }

    protected PropertyChangeListener createPropertyChangeListener(JComponent component) {
        return evt -> {
            String name = evt.getPropertyName();

            // Updating the HTML view here keeps the HTML branches of paint and getPreferredSize
            // working from the current text and font.
            if ("tiptext".equals(name) | "font".equals(name) | "foreground".equals(name)) {
                JToolTip tip = (JToolTip) evt.getSource();
                String text = tip.getTipText();
                BasicHTML.updateRenderer(tip, text);
            } else if ("colorSchemeGetter".equals(name) || "sizeSchemeGetter".equals(name)) {
                applyColorAndSizeScheme((JComponent) evt.getSource());
            } else if ("fontScheme".equals(name)) {
                applyFontSettings((JComponent) evt.getSource());
            }
        };
    }

    protected MouseListener createTooltipMouseListener(JComponent c) {
        return new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Lets the shared manager handle a press on the tooltip itself as it handles
                // presses on the owning component.
                ToolTipManager.sharedInstance().mousePressed(e);
            }
        };
    }

    /**
     * Resolves the tooltip color scheme:
     * <ul>
     *     <li>If {@code target} implements {@link CustomTooltip} and {@link CustomTooltip#getColorSchemeGetter() colorSchemeGetter} is
     *     not null, then tooltip color scheme received by the colorSchemeGetter is returned.
     *     <li>Otherwise, the color scheme from current laf is returned.
     * </ul>
     *
     * @param target a target tooltip
     * @return tooltip color scheme
     */
    protected ToolTipColorScheme resolveColorScheme(JComponent target) {
        ResourceGetter<ToolTipColorScheme> colorSchemeGetter = null;

        if (target instanceof CustomTooltip) {
            colorSchemeGetter = ((CustomTooltip) target).getColorSchemeGetter();
        }

        if (colorSchemeGetter == null) {
            colorSchemeGetter = SeahorseTooltipDefaults.TOOLTIP_COLOR_SCHEME_GETTER;
        }

        return LAFUtil.resolve(laf, colorSchemeGetter);
    }

    /**
     * Resolves the font settings:
     * <ul>
     *     <li>If target implements {@link CustomLabel} and {@link CustomLabel#getFontSettings() fontSettings} is not null,
     *     return fontSettings.
     *     <li>Otherwise, return default font settings
     * </ul>
     *
     * @param component component for which we are trying to get font settings
     * @return font settings for tooltip
     */
    protected FontSettings resolveFontSettings(JComponent component) {
        FontSettings fontSettings = null;

        if (component instanceof CustomLabel) {
            fontSettings = ((CustomLabel) component).getFontSettings();
        }

        // A CustomLabel that returns null falls back to the defaults, the same as any other
        // component.
        return fontSettings == null
                ? FontSettings.DEFAULT_FONT_SETTINGS
                : fontSettings;
    }

    /**
     * Resolves the tooltip size scheme:
     * <ul>
     *     <li>If {@code target} implements {@link CustomTooltip} and {@link CustomTooltip#getSizeSchemeGetter() sizeSchemeGetter}
     *     is not null, then tooltip size scheme received by the sizeSchemeGetter is returned.
     *     <li>Otherwise, the size scheme from current laf is returned.
     * </ul>
     *
     * @param target a target tooltip
     * @return tooltip size scheme
     */
    protected ToolTipSizeScheme resolveSizeScheme(JComponent target) {
        ResourceGetter<ToolTipSizeScheme> sizeSchemeGetter = null;

        if (target instanceof CustomTooltip) {
            sizeSchemeGetter = ((CustomTooltip) target).getSizeSchemeGetter();
        }

        if (sizeSchemeGetter == null) {
            sizeSchemeGetter = SeahorseTooltipDefaults.TOOLTIP_SIZE_SCHEME_GETTER;
        }

        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }

    protected void applyColorAndSizeScheme(JComponent component) {
        final ToolTipColorScheme colorScheme = resolveColorScheme(component);
        final ToolTipSizeScheme sizeScheme = resolveSizeScheme(component);

        // Colors are installed unconditionally; the border is installed only when both shadow
        // sub-schemes exist, and otherwise the current border is left in place.
        SeahorseUIUtil.installForeground(component, colorScheme.getForegroundColor());
        SeahorseUIUtil.installBackground(component, colorScheme.getBackgroundColor());

        Border shadowBorder = createShadowBorder(sizeScheme, colorScheme);

        if (shadowBorder != null) {
            SeahorseUIUtil.installBorder(component, shadowBorder);
        }
    }

    protected Border createShadowBorder(
            @NotNull ToolTipSizeScheme sizeScheme,
            @NotNull ToolTipColorScheme colorScheme) {

        ShadowBorderSizeScheme shadowBorderSizeScheme = sizeScheme.getShadowBorderSizeScheme();
        ShadowBorderColorScheme shadowBorderColorScheme = colorScheme.getShadowBorderColorScheme();

        // Without either shadow sub-scheme no border is built at all, which also skips the margin.
        if (shadowBorderColorScheme == null || shadowBorderSizeScheme == null) {
            return null;
        }

        LinearShadowBorder shadowBorder = new LinearShadowBorder(
                laf.getFontSizeResolver(),
                shadowBorderSizeScheme,
                shadowBorderColorScheme);
        Border marginBorder = createMarginBorder(sizeScheme, colorScheme);

        // Shadow outside, margin inside; the result is a UIResource.
        return new BorderUIResource.CompoundBorderUIResource(shadowBorder, marginBorder);
    }

    protected Border createMarginBorder(
            @NotNull ToolTipSizeScheme sizeScheme,
            @NotNull ToolTipColorScheme colorScheme) {

        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();

        // Each inset is given in font-size units and converted to pixels; these become the
        // component insets that paint and getPreferredSize read.
        int top = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getInsets().getTopInset());
        int left = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getInsets().getLeftInset());
        int bottom = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getInsets().getBottomInset());
        int right = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getInsets().getRightInset());

        // The matte border is filled with the tooltip background, so it reads as padding rather
        // than a visible edge.
        return BorderFactory.createMatteBorder(top, left, bottom, right, colorScheme.getBackgroundColor());
    }

    protected void applyFontSettings(JComponent component) {
        final FontSettings fontSettings = resolveFontSettings(component);
        // The resolved settings go through the look-and-feel's font resolver, so they follow its
        // font scale.
        SeahorseUIUtil.installFont(component, laf.getFontResolver().resolveFont(fontSettings));
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }

}
