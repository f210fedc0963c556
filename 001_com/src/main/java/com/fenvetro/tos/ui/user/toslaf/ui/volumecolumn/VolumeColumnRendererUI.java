/*
 * Paints one volume cell for a VolumeColumnRenderer: a horizontal bar with one colored segment per
 * hour, from the first to the last non-zero hour. Each segment's width is that hour's volume as a
 * share of a maximum. When there is room, the formatted volume is drawn over the bar. The
 * constructor fixes the text insets and color scheme from the look and feel. Dark and bright
 * themes share code but use different palette colors and alpha tables. update tunes the graphics,
 * paints the background and then calls paint. The static paintBar works without an instance when
 * given a height and a color scheme.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.volumecolumn;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;
import com.fenvetro.tos.ui.user.acttrader.PriceStat;
import com.fenvetro.tos.ui.user.acttrader.VolumeColumnRenderer;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;

public class VolumeColumnRendererUI extends ComponentUI implements LafAwareUI {
    /**
     * Only the left and right insets are read. They are converted once to pixels in the
     * constructor.
     */
    private static final InsetsSizeScheme TEXT_INSETS = new InsetsSizeSchemeImpl(0, 0.4f, 0, 0.2f);

    /**
     * Both themes give a transparent background and pick bar opacity by the hour's distance from
     * the last non-zero hour. Dark alphas fall from 1 to 0.3 and bright ones from 0.52 to 0.10, so
     * the latest hour is always the most opaque.
     */
    private static final ResourceGetter<VolumeColumnRendererColorScheme> VOLUME_COLOR_SCHEME_GETTER = new ResourceGetter<VolumeColumnRendererColorScheme>() {
        @Override
        public VolumeColumnRendererColorScheme getDarkResource(final SeahorseLookAndFeel laf) {
            return new BasicVolumeRendererColorScheme(laf.getColorPalette()) {
                @Override
                protected float[] createAlphas() {
                    return new float[]{1f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f};
                }

                @Override
                public Color getForegroundColor() {
                    return colorPalette.getColor(ColorKey.D_102);
                }

                @Override
                public Color getBarColor(int hour) {
                    return colorPalette.getColor(ColorKey.D_133, getBarOpacity(hour));
                }
            };
        }

        @Override
        public VolumeColumnRendererColorScheme getBrightResource(final SeahorseLookAndFeel laf) {
            return new BasicVolumeRendererColorScheme(laf.getColorPalette()) {
                @Override
                protected float[] createAlphas() {
                    return new float[]{0.52f, 0.46f, 0.4f, 0.34f, 0.28f, 0.22f, 0.16f, 0.10f};
                }

                @Override
                public Color getForegroundColor() {
                    return colorPalette.getColor(ColorKey.B_202);
                }

                @Override
                public Color getBarColor(int hour) {
                    return colorPalette.getColor(ColorKey.B_210, getBarOpacity(hour));
                }
            };
        }
    };

    private final SeahorseLookAndFeel laf;
    private final VolumeColumnRenderer renderer;
    private final int leftTextInset;
    private final int rightTextInset;
    private final VolumeColumnRendererColorScheme colorScheme;

    public VolumeColumnRendererUI(SeahorseLookAndFeel laf, VolumeColumnRenderer renderer) {
        this.laf = laf;
        this.renderer = renderer;
        this.leftTextInset = LAFUtil.convertFontSizeToPixels(laf, TEXT_INSETS.getLeftInset());
        this.rightTextInset = LAFUtil.convertFontSizeToPixels(laf, TEXT_INSETS.getRightInset());
        // Insets and color scheme are computed once here and kept for the life of this UI
        // instance.
        colorScheme = LAFUtil.resolve(laf, VOLUME_COLOR_SCHEME_GETTER);
    }

    public static ComponentUI createUI(JComponent c) {
        // The component must be a VolumeColumnRenderer. The same object is both the painted
        // component and the source of the values.
        return new VolumeColumnRendererUI(LAFUtil.getCurrent(c), (VolumeColumnRenderer) c);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        SeahorseUIHints.tuneGraphics(g);
        paintBackground(g, c);
        paint(g, c);
    }

    protected void paintBackground(Graphics g, JComponent c) {
        SeahorseDrawing.drawBackground(g, c, c.getBackground());
    }

    @Override
    public void installUI(JComponent c) {
        installDefaults((VolumeColumnRenderer) c);
        // uninstallUI reverses this order, removing the tracker before the base uninstall.
        laf.getPropertiesTracker().install(c);
    }

    @Override
    public void uninstallUI(JComponent c) {
        laf.getPropertiesTracker().uninstall(c);
        super.uninstallUI(c);
    }

    protected void installDefaults(VolumeColumnRenderer renderer) {
        renderer.setFont(laf.getFontResolver().resolveFont(FontSettings.DEFAULT_FONT_SETTINGS));
        SeahorseUIUtil.installForeground(renderer, colorScheme.getForegroundColor());
        SeahorseUIUtil.installBackground(renderer, colorScheme.getBackgroundColor());
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        PriceStat entry = renderer.getValue();
        // A missing value is not painted as an empty cell; paint throws NullPointerException with
        // the message "entry".
        if (entry == null)
            throw new NullPointerException("entry");
        VolumeColumnRenderer.ColumnData columnData = renderer.getColumnData();
        long[] parts = columnData.getParts(entry);
        long max = columnData.getMax(entry);
        // The returned width is how far the bar reaches. The text is then fitted inside the bar,
        // not the whole cell.
        int usedWidth = paintBar(g, parts, c.getWidth(), max, entry.getModel().getMinNotZeroHour(), entry.getModel().getMaxNotZeroHour());
        if (VolumeColumnRenderer.shouldShowValue(max, columnData.getValue(entry))) {
            // Both text insets come out of the bar width. If the full volume text is too wide, a
            // shorter form is tried. If that still does not fit, no text is drawn.
            usedWidth -= leftTextInset + rightTextInset;
            FontMetrics fm = g.getFontMetrics(g.getFont());
            long value = columnData.getValue(entry);
            String msg = CommonFormatters.formatVolume(value);
            int textWidth = fm.stringWidth(msg);
            if (textWidth > usedWidth) {
                msg = VolumeColumnRenderer.shorterAmount(value);
                textWidth = fm.stringWidth(msg);
            }
            if (textWidth <= usedWidth) {
                g.setColor(renderer.getForeground());
                Rectangle textRec = new Rectangle();
                Insets borderInsets = renderer.getInsets();
                Rectangle viewR = new Rectangle(leftTextInset + borderInsets.left, borderInsets.top, textWidth, c.getHeight() - borderInsets.top - borderInsets.bottom);
                // viewR starts after the left text inset and the border and spans the height
                // inside the border. Its alignments 0 and 2 are SwingConstants CENTER and LEFT, so
                // the text is centred vertically and left-aligned. The ascent is added because
                // drawString takes the baseline.
                SwingUtilities.layoutCompoundLabel(fm, msg, null, 0, 2, 0, 2, viewR, new Rectangle(), textRec, 0);
                g.drawString(msg, textRec.x, textRec.y + fm.getAscent());
            }
        }
    }

    private int paintBar(Graphics g, long[] parts, int cellWidth, double vppMax, int minNotZeroHour, int maxNotZeroHour) {
        return paintBar(g, parts, cellWidth, vppMax, minNotZeroHour, maxNotZeroHour, renderer.getHeight(), colorScheme);
    }

    public static int paintBar(Graphics g, long[] parts, int cellWidth, double vppMax, int minNotZeroHour, int maxNotZeroHour, int height, VolumeColumnRendererColorScheme colorScheme) {
        int x = 0;
        // length is positive only when maxNotZeroHour is at least minNotZeroHour. An empty range
        // paints nothing and returns 0.
        int length = 1 + maxNotZeroHour - minNotZeroHour;
        if (length > 0) {

            for (int i = minNotZeroHour; i <= maxNotZeroHour; i++) {
                // cellWidth times parts[i] is a long product, then divided as a double. For
                // cellWidth 100, part 250 and vppMax 1000, the segment is 25 pixels. Each segment
                // is rounded separately, so the total can differ from the exact sum by a few
                // pixels. parts must have an entry at maxNotZeroHour.
                int width = Math.round((float)(cellWidth * parts[i] / vppMax));
                // Color index counts back from the last non-zero hour. For hours 3 to 5, hour 5
                // gets index 0 and hour 3 gets index 2.
                g.setColor(colorScheme.getBarColor((maxNotZeroHour - i)));
                g.fillRect(x, 0, width, height);
                // Segments are laid left to right with no gaps, so x ends as the total bar width.
                x += width;
            }
        }
        return x;
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }

    private static abstract class BasicVolumeRendererColorScheme implements VolumeColumnRendererColorScheme {
        protected final ColorPalette colorPalette;
        protected final float[] alphas;

        private BasicVolumeRendererColorScheme(ColorPalette colorPalette) {
            this.colorPalette = colorPalette;
            // createAlphas runs inside this constructor, before subclass fields are set, so an
            // override must not depend on them. The shown overrides return literal arrays.
            alphas = createAlphas();
        }

        protected abstract float[] createAlphas();

        protected float getBarOpacity(int hour) {
            // The modulo wraps indices past the table. With eight alphas, index 9 uses alphas[1].
            return alphas[hour % alphas.length];
        }

        @Override
        public Color getBackgroundColor() {
            // The renderer's background is installed from this value, so paintBackground fills
            // with the palette's transparent color.
            return colorPalette.getTransparent();
        }
    }

}
