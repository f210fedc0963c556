/*
 * Strategy for the combined news view in its regular, non-detached placement. It builds a title
 * with the personalized label on the left and the sorting toggle plus a detach label on the right,
 * and supplies a regular analytics reporter for the held context. It keeps the interface's no-op
 * look-and-feel hook, so nothing is resized when the theme changes.
 */
package com.fenvetro.tos.ui.user.news.combined;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.news.analytics.PNewsAnalyticsReporter;
import com.fenvetro.tos.ui.user.news.analytics.RegularPNewsAnalyticsReporter;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.TitlePanel;

import java.awt.Component;

import javax.swing.JComponent;

public class RegularNewsViewStrategy implements NewsViewStrategy {
    private final ContextDescriptor cd;

    public RegularNewsViewStrategy(ContextDescriptor cd) {
        this.cd = cd;
    }

    @Override
    public JComponent createTitle(CombinedNewsPanel view, Component sortingToggle) {
        DefaultTitlePanel titlePanel = new DefaultTitlePanel();
        titlePanel.addToTheLeft(CombinedNewsPanel.createPersonalizedLabel());
        titlePanel.addToTheRight(sortingToggle);
        // No pin label here, unlike the detached strategy. The detach label gets the view as well
        // as the context.
        titlePanel.addToTheRight(TitlePanel.createDetachLabel(cd, view));
        return titlePanel;
    }

    @Override
    public PNewsAnalyticsReporter createPNewsAnalyticsReporter() {
        return new RegularPNewsAnalyticsReporter(cd);
    }
}
