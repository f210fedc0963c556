/*
 * A Swing border that reserves space on the left and right of a component and, when enabled,
 * paints an arrow icon in each of those strips, centred in height and shifted by an adjustable
 * offset. The gap arrives in font-size units and becomes pixels only in lookAndFeelUpdated, which
 * also refreshes both icons. Until that call gapPx is 0, so insets and positions use the icon
 * widths alone. Callers turn painting on with setDrawMarkers and move both arrows together with
 * setOffset.
 */
package com.fenvetro.tos.ui.user.acttrader.psummary.cells.colors;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class ATMarkerBorder extends EmptyBorder implements LAFAware {

    /**
     * Picks the arrow color from the palette, one key for the dark look-and-feel and one for the
     * bright one.
     */
    public static final ResourceGetter<Color> ARROW_COLOR_GETTER = new ResourceGetter<Color>() {
        @Override
        public Color getDarkResource(SeahorseLookAndFeel laf) {
            return laf.getColorPalette().getColor(ColorKey.D_145);
        }

        @Override
        public Color getBrightResource(SeahorseLookAndFeel laf) {
            return laf.getColorPalette().getColor(ColorKey.B_251);
        }
    };

    /**
     * Every border built with the one-argument constructor shares these two icon instances.
     */
    public static final SeahorseCharacterIcon LEFT_ARROW = new SeahorseColoredCharacterIcon(IconFontCharacter.ARROW_EAST, ARROW_COLOR_GETTER);
    public static final SeahorseCharacterIcon RIGHT_ARROW = new SeahorseColoredCharacterIcon(IconFontCharacter.ARROW_WEST, ARROW_COLOR_GETTER);

    private final Icon leftArrowIcon;
    private final Icon righttArrowIcon;
    /**
     * Gap in font-size units as passed in; gapPx holds the pixel form.
     */
    private final float gap;
    private boolean drawMarkers;
    /**
     * Pixel gap, 0 until lookAndFeelUpdated converts gap.
     */
    private int gapPx;
    private int yOffset;

    public ATMarkerBorder(float gap) {
        this(LEFT_ARROW, RIGHT_ARROW, gap);
    }

    public ATMarkerBorder(Icon leftArrowIcon, Icon righttArrowIcon, float gap) {
        // The EmptyBorder insets stay zero because getBorderInsets below computes its own values
        // and never reads them.
        super(0, 0, 0, 0);
        this.leftArrowIcon = leftArrowIcon;
        this.righttArrowIcon = righttArrowIcon;
        this.gap = gap;
    }

    public void setDrawMarkers(boolean drawMarkers) {
        this.drawMarkers = drawMarkers;
    }

    public void setOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        super.paintBorder(c, g, x, y, width, height);
        // drawMarkers starts false, so the border only reserves space until setDrawMarkers(true)
        // is called.
        if (drawMarkers) {
            paintMarker(g, c, leftArrowIcon, x + gapPx, y, height, yOffset);
            // The right arrow ends one gap before the right edge: with width 100, icon width 8 and
            // gapPx 3 it is drawn at x + 89.
            paintMarker(g, c, righttArrowIcon, x + width - righttArrowIcon.getIconWidth() - gapPx, y, height, yOffset);
        }
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(0, 0, 0, 0);
        // Each side reserves the icon plus a gap on each side of it, so the content never overlaps
        // the arrow: gapPx 3 and icon width 8 give 14 pixels.
        insets.left = 2 * gapPx + leftArrowIcon.getIconWidth();
        insets.right = 2 * gapPx + righttArrowIcon.getIconWidth();
        return insets;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        LAFAwareUtil.updateIfNeeded(leftArrowIcon, laf);
        LAFAwareUtil.updateIfNeeded(righttArrowIcon, laf);
        // Recomputed on every look-and-feel change because the pixel size depends on the current
        // font settings.
        gapPx = LAFUtil.convertFontSizeToPixels(laf, gap);
    }

    private static void paintMarker(Graphics g, Component c, Icon marker, int x, int y, int h, int yOffset) {
        // Centres the icon in height h, clamped at 0 so an icon taller than h is top-aligned and
        // not pushed up: h 20 and icon height 12 give y + 4 + yOffset, with integer division
        // rounding down.
        y += yOffset + Math.max(0, (h - marker.getIconHeight()) / 2);
        marker.paintIcon(c, g, x, y);
    }
}
