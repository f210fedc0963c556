/*
 * Installs and paints ColoredPercentBar as a label: the text is right-aligned, the border is an
 * empty inset border, and the preferred size comes from font-size units. createUI returns one
 * shared instance from the look and feel, so prefWidth and prefHeight are shared by every bar of
 * that look and feel. The background is painted only over the right-hand part of the bar, sized by
 * the bar's fill proportion.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.percentbar;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelUI;
import com.fenvetro.tos.ui.seahorselaf.controls.percentbar.ColoredPercentBar;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;

public class SeahorseColoredPercentBarUI extends SeahorseLabelUI {

    /**
     * Preferred width and height in font-size units; applySizeScheme converts them to pixels.
     */
    private static final float PREF_WIDTH_FS = 5.5f;
    private static final float PREF_HEIGHT_FS = 1.5f;
    private static final float BORDER_INSET = 0.3f;

    /**
     * Zero until applySizeScheme first runs, so getPreferredSize returns 0x0 before that.
     */
    private int prefWidth;
    private int prefHeight;

    public SeahorseColoredPercentBarUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return laf.getUiSingletons().getSeahorseColoredPercentBarUI();
    }

    @Override
    public void installUI(JComponent uiComponent) {
        // The cast throws ClassCastException for any other component; alignment and border are set
        // before super.installUI runs.
        ColoredPercentBar coloredPercentBar = (ColoredPercentBar) uiComponent;
        coloredPercentBar.setHorizontalAlignment(SwingConstants.RIGHT);
        coloredPercentBar.setBorder(new SeahorseEmptyBorder(BORDER_INSET));

        super.installUI(uiComponent);
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        return new Dimension(prefWidth, prefHeight);
    }

    protected void applySizeScheme(JComponent c) {
        prefWidth = laf.getFontSizeResolver().convertFontSizeToPixels(PREF_WIDTH_FS);
        prefHeight = laf.getFontSizeResolver().convertFontSizeToPixels(PREF_HEIGHT_FS);
    }

    @Override
    protected void paintBackground(Graphics g, JComponent c) {
        double fillProportion = ((ColoredPercentBar) c).getBackgroundFillProportion();
        // The fill grows from the right edge: for proportion 0.25 and width 200, fillMinX =
        // (int)(0.75 * 200) = 150, so only the rightmost 50 px are painted; proportion 0 paints
        // nothing and 1 paints the whole width.
        int fillMinX = (int) ((1 - fillProportion) * c.getWidth());

        Shape oldClip = g.getClip();

        Rectangle oldClipBounds = oldClip.getBounds();
        int y = (int) oldClipBounds.getY();
        int width = (int) oldClipBounds.getWidth();
        int height = (int) oldClipBounds.getHeight();

        // Keeps the old clip's y and height but starts at fillMinX; the old clip is restored
        // afterwards so later painting is not cut to the filled part.
        g.setClip(fillMinX, y, width, height);
        super.paintBackground(g, c);
        g.setClip(oldClip);
    }
}
