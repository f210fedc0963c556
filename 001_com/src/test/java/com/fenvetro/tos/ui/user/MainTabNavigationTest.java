/*
 * Builds main tabs under a dark look and feel and drives them as a user would, with selection and
 * clicks on the event thread. The context first gets an analytics service, a detached frame anchor
 * and a main frame named with the main layout name. Then a tab control takes a Trade compound and
 * a Monitor compound of two sub-tabs. The Monitor compound's configuration is stored into a
 * workspace and loaded into a freshly built twin. A sub-tab is then detached, and the resulting
 * window is closed. The test is skipped when no display is available.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.analytics.UserGUIAnalyticsService;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeSchemes;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.CompoundTab;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import org.junit.jupiter.api.Test;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Main tabs and sub-tabs as Desktop builds them. Clicking a main tab and then a sub-tab's
 * button selects that layout, the compound remembers its sub-tab in the workspace, and a sub-tab
 * detached into its own window leaves its tab in the main window when the window is closed.
 */
class MainTabNavigationTest {

    /** A sub-tab of one layout type; detached, it is a new tab of that type in the new context. */
    static class SubTab extends ConfigurableTab implements DetachableComponent {
        SubTab(ContextDescriptor cd, LayoutType type) {
            super(cd, type, false);
        }

        @Override
        public Container detachComponent(ContextDescriptor cd) {
            // Gives the detached window a new sub-tab of the same type bound to the window's
            // context, rather than moving this instance out of the compound.
            return new SubTab(cd, type);
        }
    }

    /**
     * Builds the Monitor compound with its own child context; it is called twice so the restored
     * compound has the same sub-tabs in the same order as the stored one.
     */
    private static CompoundTab monitor(ContextDescriptor cd) {
        return new CompoundTab(new ContextDescriptor(cd), "MONITOR_GROUP", "Monitor",
            new SubTab(cd, LayoutType.ACTIVITY_AND_POSITION), new SubTab(cd, LayoutType.ACCOUNT_STATEMENT));
    }

    @Test
    void aClickedSubTabIsSelectedRememberedAndDetached() throws Exception {
        // The tabs' drag cursors need a display; .ci/run starts one where none is set.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        // The look and feel is installed before any component is built, so every tab is created
        // under it.
        LAFUtil.setLookAndFeel(TosLookAndFeelManager.DARK.createInstance(SeahorseLookAndFeelSettings.builder()
            .controlsSizeScheme(ControlsSizeSchemes.ROOMY).scaleScheme(ScaleScheme.SMALL).useSystemFonts(false)
            .isEnglishLanguage(true)));
        ContextDescriptor cd = new ContextDescriptor();
        new UserGUIAnalyticsService(cd);
        DetachedFrame.initAnchor(cd);
        new DetachedFrame(cd).setContentLayoutName(DetachedFrame.MAIN_LAYOUT_NAME);
        MainTabControl tabs = new MainTabControl(cd);
        // Trade holds a single sub-tab and gives the pane a main tab other than Monitor.
        CompoundTab trade = new CompoundTab(new ContextDescriptor(cd), "TRADE_GROUP", "Trade",
            new SubTab(cd, LayoutType.ALL_PRODUCTS));
        CompoundTab monitor = monitor(cd);
        tabs.addTab(trade.getTabTitle(), trade);
        tabs.addTab(monitor.getTabTitle(), monitor);

        // Monitor is selected first, then its sub-tab button is found by its title among the
        // compound's descendants and clicked.
        SwingUtilities.invokeAndWait(() -> {
            tabs.setSelectedComponent(monitor);
            button(monitor, LayoutType.ACCOUNT_STATEMENT.getTitle()).doClick();
        });
        assertEquals(LayoutType.ACCOUNT_STATEMENT, tabs.getSelectedLayout());

        Preferences workspace = new LayoutPreferences();
        monitor.storeConfiguration(workspace);
        // A fresh compound starts from its default sub-tab, so the assertion below holds only if
        // loading restores the stored choice.
        CompoundTab restored = monitor(cd);
        restored.loadConfiguration(workspace);
        assertEquals(LayoutType.ACCOUNT_STATEMENT, restored.getSelectedTab().getType());

        SwingUtilities.invokeAndWait(() -> {
            // Clicking this sub-tab first makes it the selected one, and the detach action given
            // the Monitor compound then detaches it; the action ignores nothing it needs from the
            // event, so null is passed.
            button(monitor, LayoutType.ACTIVITY_AND_POSITION.getTitle()).doClick();
            new DetachActionListener(cd, monitor).actionPerformed(null);
        });
        // The first showing DetachedFrame is taken as the window the detach opened.
        DetachedFrame frame = Arrays.stream(Frame.getFrames()).filter(DetachedFrame.class::isInstance)
            .map(DetachedFrame.class::cast).filter(Frame::isShowing).findFirst().orElseThrow();
        assertEquals(LayoutType.ACTIVITY_AND_POSITION.getLayoutName(), frame.getContentLayoutName());

        // The frame is disposed on the event thread; afterwards Monitor must still be the selected
        // main tab, still showing the detached sub-tab's type.
        SwingUtilities.invokeAndWait(frame::dispose);
        assertTrue(frame.isDisposed());
        assertSame(monitor, tabs.getSelectedComponent());
        assertEquals(LayoutType.ACTIVITY_AND_POSITION, tabs.getSelectedLayout());
    }

    /**
     * Depth-first search in component order that returns the first button whose text equals the
     * given text, or null when none matches.
     */
    private static AbstractButton button(Container parent, String text) {
        for (java.awt.Component c : parent.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
            if (c instanceof Container) {
                AbstractButton b = button((Container) c, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }
}
