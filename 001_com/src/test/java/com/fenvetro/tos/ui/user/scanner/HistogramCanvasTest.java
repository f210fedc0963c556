/*
 * Installs the dark look and feel, then builds a histogram canvas on two spinner models for the
 * high and low limits, plus a callback that records the match count. A histogram with four bars
 * holding 1, 2, 3 and 4 values is loaded. Moving either limit must report a new count.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.scanner.Histogram;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeSchemes;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.TosLookAndFeelManager;
import com.fenvetro.tos.ui.user.watchlist.EmptyInfUpDownModel;

import org.junit.jupiter.api.Test;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class HistogramCanvasTest {

    /**
     * The scan filter's match count covers the bars between its low and high limits: the bar under
     * the high limit counts, and a low limit above every value leaves no match.
     */
    @Test
    void theMatchCountCoversTheBarsBetweenTheLimits() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        LAFUtil.setLookAndFeel(TosLookAndFeelManager.DARK.createInstance(SeahorseLookAndFeelSettings.builder()
            .controlsSizeScheme(ControlsSizeSchemes.ROOMY).scaleScheme(ScaleScheme.SMALL).useSystemFonts(false)
            .isEnglishLanguage(true)));
        SwingUtilities.invokeAndWait(() -> {
            // The low limit starts at minus infinity and the high at plus infinity, so at first
            // neither limit cuts off any bar.
            EmptyInfUpDownModel low = new EmptyInfUpDownModel(1, Double.NEGATIVE_INFINITY, DoubleFormat.PRICE);
            EmptyInfUpDownModel high = new EmptyInfUpDownModel(1, Double.POSITIVE_INFINITY, DoubleFormat.PRICE);
            // -1 means the callback has not run yet; an array is used because the lambda cannot
            // assign a local variable.
            int[] matches = {-1};
            HistogramCanvas canvas = new HistogramCanvas(high, low, count -> matches[0] = count);
            canvas.setSize(300, 40);
            // Five edges, 0 to 4, bound four bars whose counts are 1, 2, 3 and 4, judging by the
            // array sizes.
            canvas.setHistogram(new Histogram(null, 0.01, new float[] {0, 1, 2, 3, 4}, new float[] {1, 2, 3, 4}));

            // A high limit of 2.5 falls inside the bar from 2 to 3. With no low limit, bars 0-1,
            // 1-2 and 2-3 count, 1 + 2 + 3 = 6, so the bar under the high limit is included.
            high.setValue(2.5);
            assertEquals(1 + 2 + 3, matches[0]);
            // A low limit of 10 lies above every edge, so no bar lies between the limits and the
            // count drops to 0.
            low.setValue(10.0);
            assertEquals(0, matches[0]);
        });
    }
}
