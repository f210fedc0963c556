/*
 * Builds a fixed-size hint label whose minimum size is the measured bounds of the localized hint
 * text plus the look and feel's balloon popup margins on each side. All sizing happens once in the
 * constructor, and getMinimumSize returns that stored size, so the owner uses it when setting the
 * hint's bounds.
 */
package com.fenvetro.tos.ui.user.trefis.sankeychart;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.BalloonTipMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.trefis.AbstractTrefisHintLabel;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

/**
 * This class represents a hint tooltip which is displayed in the Trefis Sankey chart when the chart is instantiated,
 * and hidden forever after the user clicks any of the chart blocks.
 */
class SankeyChartHint extends AbstractTrefisHintLabel {

    /**
     * Constructs new Sankey chart hint tooltip.
     */
    SankeyChartHint() {
        setText(HINT_TEXT);

        final SeahorseLookAndFeel laf = LAFUtil.getCurrent(this);
        // The margins come from the balloon tip size scheme, so the hint's padding matches other
        // balloon popups.
        final BalloonTipMenuSizeScheme sizeScheme = LAFUtil.resolve(laf, BalloonTip.BALLOON_SIZE_SCHEME);

        // determine whiteframe paddings
        final int hOffset = LAFUtil.convertFontSizeToPixels(laf, sizeScheme.getPopupContentHorizontalMargin());
        final int vOffset = LAFUtil.convertFontSizeToPixels(laf, sizeScheme.getPopupContentVerticalMargin());
        final Rectangle2D textBounds = getFontMetrics(getFont()).getStringBounds(HINT_TEXT, getGraphics());
        final int textWidth = (int) Math.ceil(textBounds.getWidth());
        final int textHeight = (int) Math.ceil(textBounds.getHeight());
        // Margins are added on both sides: text 200 px wide with a 10 px margin gives 220.
        final int widthWithGap = textWidth + hOffset * 2;
        final int heightWithGap = textHeight + vOffset * 2;

        minimumSize = new Dimension(widthWithGap, heightWithGap);
        // Passes the padded width, the horizontal margin and the padded height to the base label.
        setSideTailCoords(widthWithGap, hOffset, false, heightWithGap);
    }

    @Override
    public Dimension getMinimumSize() {
        return minimumSize;
    }

    @Override
    public int getTextLeftShift() {
        return getHorizontalAlignment() + 3;
    }

    /**
     * Resolved once per class with an English fallback; setText and the measurement both use this
     * same string, so the stored size fits the text that is shown.
     */
    private static final String HINT_TEXT = LocalizerHook.getString_u(
        "userbase.trefis.sankeychart.SankeyChartHint.HintText", "Click a block or division name to view forecasts for it");
    private final Dimension minimumSize;

}
