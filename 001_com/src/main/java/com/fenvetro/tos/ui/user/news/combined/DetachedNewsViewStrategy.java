/*
 * Supplies the title bar, analytics reporter and window sizing for the combined news view when it
 * is shown in its own window. The title puts the personalized label on the left and, on the right,
 * the sorting toggle followed by pin and detach labels, all tied to the context descriptor the
 * instance holds. On each look-and-feel change it finds the detached frame for that context and
 * resets the frame's minimum size in font-scaled pixels.
 */
package com.fenvetro.tos.ui.user.news.combined;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.news.analytics.DetachedPNewsAnalyticsReporter;
import com.fenvetro.tos.ui.user.news.analytics.PNewsAnalyticsReporter;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.TitlePanel;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;

public class DetachedNewsViewStrategy implements NewsViewStrategy {
    /**
     * The minimum window size is in font-size units, not pixels. The current look and feel's
     * font-size resolver converts it, so the floor follows the chosen font scale.
     */
    private static final float DETACHED_MIN_WIDTH = 30;
    private static final float DETACHED_MIN_HEIGHT = 12;

    private final ContextDescriptor cd;

    public DetachedNewsViewStrategy(ContextDescriptor cd) {
        this.cd = cd;
    }

    @Override
    public JComponent createTitle(CombinedNewsPanel view, Component sortingToggle) {
        DefaultTitlePanel titlePanel = new DefaultTitlePanel();
        titlePanel.addToTheLeft(CombinedNewsPanel.createPersonalizedLabel());
        titlePanel.addToTheRight(sortingToggle);
        // Only this strategy adds a pin label; the regular strategy goes straight from the sorting
        // toggle to the detach label.
        titlePanel.addToTheRight(TitlePanel.createPinLabel(cd));
        titlePanel.addToTheRight(TitlePanel.createDetachLabel(cd, view));
        return titlePanel;
    }

    @Override
    public PNewsAnalyticsReporter createPNewsAnalyticsReporter() {
        return new DetachedPNewsAnalyticsReporter(cd);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The frame returned for this context is used without a null check, so one must already be
        // registered when the look and feel changes.
        DetachedFrame frame = DetachedFrame.lookup(cd);
        frame.setMinimumSize(calculateDetachedMinSize(laf));
    }

    /**
     * Static, so the same minimum can be computed without an instance. Both sides go through one
     * resolver, so the 30 by 12 font-unit proportion holds up to rounding.
     */
    public static Dimension calculateDetachedMinSize(SeahorseLookAndFeel laf) {
        FontSizeResolver fsResolver = laf.getFontSizeResolver();
        int width = fsResolver.convertFontSizeToPixels(DETACHED_MIN_WIDTH);
        int height = fsResolver.convertFontSizeToPixels(DETACHED_MIN_HEIGHT);
        return new Dimension(width, height);
    }
}
