package com.fenvetro.tos.ui.user;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.LayoutType;

import java.awt.BorderLayout;
import java.awt.Graphics;

/**
 * Dummy tab to show on startup until real layout is loaded.
 */
public class DummyTab extends ConfigurableTab {
    private final Logging log = Logging.getLogging(getClass());

    public DummyTab(ContextDescriptor parentCd) {
        super(parentCd, LayoutType.DUMMY, false);
        setLayout(new BorderLayout());
        add(new TosPlaceholderComponent(getContextDescriptor()), BorderLayout.CENTER);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Logs on every paint, so each repaint of a visible placeholder leaves a warning.
        log.warn("Dummy tab has been painted");
    }

    /**
     * Load and store are no-ops, so the dummy reads nothing and writes nothing into the
     * preferences.
     */
    @Override
    public void loadConfiguration(Preferences node) {
        // nothing to do, this is dummy
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // nothing to do, this is dummy
    }
}
