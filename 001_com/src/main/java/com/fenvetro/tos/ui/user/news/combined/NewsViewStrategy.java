/*
 * Lets the combined news panel vary its title bar, analytics reporter and look-and-feel reaction
 * by how it is shown. Only lookAndFeelUpdated has a default, and that default does nothing.
 */
package com.fenvetro.tos.ui.user.news.combined;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.user.news.analytics.PNewsAnalyticsReporter;

import java.awt.Component;

import javax.swing.JComponent;

public interface NewsViewStrategy {
    JComponent createTitle(CombinedNewsPanel view, Component sortingToggle);

    PNewsAnalyticsReporter createPNewsAnalyticsReporter();

    default void lookAndFeelUpdated(SeahorseLookAndFeel laf) {}
}
