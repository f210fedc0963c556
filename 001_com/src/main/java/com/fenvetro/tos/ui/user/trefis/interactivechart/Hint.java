/*
 * Balloon label for a point's hint. show sizes it from the text and the look-and-feel margins. It
 * then places the balloon above the point with a downward tail, or beside the point when there is
 * no room above, keeping it inside the chart bounds.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.BalloonTipMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.trefis.AbstractTrefisHintLabel;

import java.awt.geom.Rectangle2D;

public class Hint extends AbstractTrefisHintLabel {
    public static final int DEFAULT_TAIL_POSITION = 10;

    private final InteractiveChart chart;

    Hint(InteractiveChart chart) {
        this.chart = chart;
        setOpaque(false);
    }

    public void show(String text, int centerX, int centerY, int radius) {
        setText(text);
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(this);
        BalloonTipMenuSizeScheme sizeScheme =
                LAFUtil.resolve(laf, BalloonTip.BALLOON_SIZE_SCHEME);
        int hOffset = LAFUtil.convertFontSizeToPixels(laf, sizeScheme.getPopupContentHorizontalMargin());
        int vOffset = LAFUtil.convertFontSizeToPixels(laf, sizeScheme.getPopupContentVerticalMargin());
        Rectangle2D bounds = getFontMetrics(getFont()).getStringBounds(text, getGraphics());
        int width = (int) Math.ceil(bounds.getWidth()) + hOffset * 2;
        int textHeight = (int) Math.ceil(bounds.getHeight());
        // The extra 3 pixels are room for the bottom tail.
        int height = textHeight + vOffset * 2 + 3;

        int y = centerY - height - radius;
        // Without room below the chart top, the balloon switches to a side balloon, vertically
        // centred on the point.
        boolean swap = y < chart.bounds.y + 1;
        if (swap) {
            height = textHeight + vOffset * 2; // remove additional extended space
            y = centerY + radius - 1;
        }

        int x;
        if (swap) {
            y = centerY - height / 2;
            // It goes left of the point when the balloon fits there, otherwise right.
            boolean left = centerX - width - 3 >= chart.bounds.x + 1;
            x = left ? (centerX - radius - width - 3) : (centerX + radius - 1);
            setSideTailCoords(width, hOffset, left, height);
        } else {
            int tail;
            // The tail normally sits DEFAULT_TAIL_POSITION from the left edge; near a chart edge
            // the balloon is clamped and the tail moves, so centerX 5 with bounds.x 0 gives x 1
            // and tail 4.
            if (centerX - DEFAULT_TAIL_POSITION < chart.bounds.x + 1) {
                x = chart.bounds.x + 1;
                tail = Math.max(centerX - x, 0);
            } else if (centerX - DEFAULT_TAIL_POSITION + width > chart.bounds.x + chart.bounds.width - 1) {
                x = chart.bounds.x + chart.bounds.width - 1 - width;
                tail = Math.min(centerX - x, width - 1);
            } else {
                x = centerX - DEFAULT_TAIL_POSITION;
                tail = DEFAULT_TAIL_POSITION;
            }
            setBottomTailCoords(width, hOffset, tail, height, textHeight);
        }
        setBounds(x, y, width, height);
        setVisible(true);
    }

    @Override
    public int getTextLeftShift() {
        return this.getHorizontalAlignment();
    }

}
