/*
 * Tooltip for the heat map leaf under the pointer: a bold label line (the node label) above the
 * record's tooltip text lines, sized to fit the widest line. A caller passes the current leaf to
 * activeLeafUpdated, which recomputes the size and repaints. paint then draws the label and the
 * lines with the same fonts and insets. Nothing is sized or painted until lookAndFeelUpdated has
 * resolved the label font and the extra inset, so that callback must run before content appears.
 * Colors come from the look and feel's dark or bright palette through the static getters.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTooltip;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToolTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.util.text.Constants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.stream.Stream;

public class HeatMapToolTip extends CustomTooltip implements LAFAware {
    private static final ResourceGetter<Color> BORDER_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_110, ColorKey.B_234);
    /**
     * Chooses background and foreground palette keys by whether the active look and feel is dark
     * or bright. The scheme reads the palette each time a color is requested.
     */
    private static final ResourceGetter<ToolTipColorScheme> COLOR_SCHEME_GETTER = new ResourceGetter<ToolTipColorScheme>() {
        @Override
        public ToolTipColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new HeatMapToolTipColorScheme(laf.getColorPalette(), ColorKey.D_134, ColorKey.D_102);
        }

        @Override
        public ToolTipColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new HeatMapToolTipColorScheme(laf.getColorPalette(), ColorKey.B_234, ColorKey.B_201);
        }
    };

    private static final FontSettings LABEL_FONT_SETTINGS = new FontSettings(FontSize.BIG, FontStyle.BOLD);

    /**
     * Holds the last non-null leaf passed in. Null updates are ignored, so it stays set.
     */
    protected HeatMapNode activeLeaf;
    private final ContextDescriptor cd;
    /**
     * Null until lookAndFeelUpdated runs; sizing and painting both return early while it is null.
     */
    private Font labelFont;
    /**
     * Pixel padding added on each side inside the border insets, obtained from the look and feel's
     * font size resolver.
     */
    private int additionalInset;

    public HeatMapToolTip(ContextDescriptor cd) {
        this.cd = cd;
        setFontSettings(FontSettings.BIG_FONT_SETTINGS);
        setBorder(new SeahorseLineBorder(0.1f, BORDER_COLOR_GETTER));
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
        // Returns at once here, since no leaf or label font exists yet.
        updateToolTipSize();
    }

    public void activeLeafUpdated(HeatMapNode activeLeaf) {
        if (activeLeaf != null) {
            this.activeLeaf = activeLeaf;
            updateToolTipSize();
        }
    }

    public void updateToolTipSize() {
        if (activeLeaf == null || labelFont == null)
            return;

        // paint fetches these lines again, so the record must return the same lines both times for
        // the size to match the drawn text.
        String[] textLines = activeLeaf.getData().getToolTipTextLines(cd);

        int linesWidth = Stream.of(textLines)
                .mapToInt(line -> getStringWidth(line, getFont()))
                .max()
                .orElse(0);

        int width = Math.max(linesWidth, getStringWidth(activeLeaf.getLabel(), labelFont));
        width += getInsets().left + getInsets().right + additionalInset * 2;

        int height = getFontMetrics(labelFont).getHeight() +
                getFontMetrics(getFont()).getHeight() * textLines.length + getInsets().top + getInsets().bottom + additionalInset * 2;

        Dimension size = new Dimension(width, height);
        // Both sizes are set: setSize changes the current bounds, and setPreferredSize is the
        // value layout reads.
        setSize(size);
        setPreferredSize(size);
        repaint();
    }

    @Override
    public void paint(Graphics g) {
        if (activeLeaf == null || labelFont == null) {
            return;
        }

        SeahorseUIHints.tuneGraphics(g);
        SeahorseDrawing.drawBackground(g, this, getBackground());
        // The border is painted by hand over the full component bounds, after the background.
        getBorder().paintBorder(this, g, 0, 0, getWidth(), getHeight());
        g.setColor(getForeground());

        FontMetrics labelFontMetrics = getFontMetrics(labelFont);
        int fontHeight = getFontMetrics(getFont()).getHeight();
        g.setFont(labelFont);
        int x = getInsets().left + additionalInset;
        // The label is drawn at the first baseline, which is one base-font ascent below the top
        // inset plus padding. The first step down uses the label font's height, and each later
        // line moves down one base-font height.
        int y = getFontMetrics(getFont()).getAscent() + getInsets().top + additionalInset;

        g.drawString(activeLeaf.getLabel(), x, y);

        y += labelFontMetrics.getHeight();
        g.setFont(getFont());
        String[] textLines = activeLeaf.getData().getToolTipTextLines(cd);
        for (String textLine : textLines) {
            g.drawString(textLine, x, y);
            y += fontHeight;
        }
    }

    /**
     * Measures the string's logical bounds with this component's font metrics, truncated to int. A
     * null line counts as zero width and so does not raise the maximum.
     */
    private int getStringWidth(String line, Font font) {
        if (line != null) {
            Rectangle2D bounds = getFontMetrics(font).getStringBounds(line, null);
            return (int) bounds.getWidth();
        }
        return 0;
    }

    /**
     * Looks up the instrument by the leaf's label rather than through the record, and returns the
     * loading text until the instrument is available. Needs a non-null activeLeaf.
     */
    protected String getDescription() {
        String symbol = activeLeaf.getLabel();
        Instrument instrument = InstrumentAgent.getInstrument(cd, symbol);
        if (instrument != null)
            return instrument.getLocalizedGUIDescription();

        return Constants.LOADING;
    }

    /**
     * Order matters: the component tree UI is refreshed first, then the label font and extra inset
     * are resolved, and only then is the size recomputed from them.
     */
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel lookAndFeel) {
        LAFUtil.updateComponentTreeUI(this);
        labelFont = LAFUtil.resolve(lookAndFeel, LABEL_FONT_SETTINGS);
        additionalInset = lookAndFeel.getFontSizeResolver().convertFontSizeToPixels(0.2f);
        updateToolTipSize();
    }

    private static class HeatMapToolTipColorScheme implements ToolTipColorScheme {
        protected final ColorPalette colorPalette;
        private final ColorKey backgroundKey;
        private final ColorKey foregroundKey;

        private HeatMapToolTipColorScheme(ColorPalette colorPalette, ColorKey backgroundKey, ColorKey foregroundKey) {
            this.colorPalette = colorPalette;
            this.backgroundKey = backgroundKey;
            this.foregroundKey = foregroundKey;
        }

        @Override
        public ShadowBorderColorScheme getShadowBorderColorScheme() {
            return null;
        }

        @Override
        public Color getBackgroundColor() {
            return colorPalette.getColor(backgroundKey);
        }

        @Override
        public Color getForegroundColor() {
            return colorPalette.getColor(foregroundKey);
        }
    }
}
