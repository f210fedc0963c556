package com.fenvetro.tos.ui.user.news;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeSchemes;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.TosLookAndFeelManager;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.util.Suspension;
import org.junit.jupiter.api.Test;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The Monitor's personalized news section, which starts collapsed, suspends its own
 * subscriptions, not those of the Monitor content it sits in (the position statement's quotes, by
 * which beta weighting weights).
 */
class PersonalizedNewsSectionTest {

    @Test
    void aCollapsedSectionLeavesItsPanelSubscribed() throws Exception {
        // The section's controls need a display; .ci/run starts one where none is set.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        LAFUtil.setLookAndFeel(TosLookAndFeelManager.DARK.createInstance(SeahorseLookAndFeelSettings.builder()
            .controlsSizeScheme(ControlsSizeSchemes.ROOMY).scaleScheme(ScaleScheme.SMALL).useSystemFonts(false)
            .isEnglishLanguage(true)));
        AtomicReference<ContextDescriptor> monitor = new AtomicReference<>();
        AtomicReference<PersonalizedNewsSection> news = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            monitor.set(ConfigurationPoint.bindRoot(new ContextDescriptor(), () -> "MONITOR_CONTENT"));
            news.set(new PersonalizedNewsSection(monitor.get()));
        });
        assertFalse(news.get().isExpanded());
        assertTrue(Suspension.isSuspended(news.get().getContextDescriptor()));
        assertFalse(Suspension.isSuspended(monitor.get()));
    }
}
