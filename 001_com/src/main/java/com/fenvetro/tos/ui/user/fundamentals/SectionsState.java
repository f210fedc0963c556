/*
 * A fundamentals state backed by a SectionsView built from a section factory and saved under a
 * layout name. createView must run first: every other method except prepare goes through the view
 * or through the proxy the view is registered with. Configuration is loaded and stored in the
 * child preferences node named after the layout.
 */
package com.fenvetro.tos.ui.user.fundamentals;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.ConfigurableProxy;
import com.fenvetro.tos.ui.user.util.Exportable;

import java.util.Optional;

import javax.swing.JComponent;

class SectionsState implements FundamentalsState {

    private final SectionsFactory sectionsFactory;
    private final String layoutName;
    private SectionsView view;
    private final ConfigurableProxy configurableProxy = new ConfigurableProxy();

    public SectionsState(SectionsFactory sectionsFactory, String layoutName) {
        this.sectionsFactory = sectionsFactory;
        this.layoutName = layoutName;
    }

    @Override
    public JComponent createView(ContextDescriptor cd) {
        view = new SectionsView(cd, sectionsFactory, layoutName);
        // Registers the view with the proxy so later load and store calls reach it.
        configurableProxy.setComponent(view);

        return view;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void cleanup() {
        // Leaving the state passes null to every section.
        view.setSymbol(null);
    }

    @Override
    public void setSymbol(String symbol) {
        view.setSymbol(symbol);
    }

    @Override
    public void reset() {
        // Resets by loading a new LayoutPreferences through the proxy; when that node is empty,
        // the view's loadConfiguration runs its own reset.
        configurableProxy.loadConfiguration(new LayoutPreferences());
    }

    @Override
    public boolean hasConfigPanel() {
        return view.isConfigPanelNeeded();
    }

    @Override
    public Optional<JComponent> createConfigPanel(final JComponent button) {
        // Always returns a panel, even when hasConfigPanel reports false.
        return Optional.of(view.createConfigPanel(button));
    }

    @Override
    public Optional<Exportable> getExportable() {
        // Each call builds a fresh exporter over the view's sections.
        return Optional.of(view.getExportable());
    }

    @Override
    public void loadConfiguration(Preferences node) {
        configurableProxy.loadConfiguration(node.node(layoutName));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        configurableProxy.storeConfiguration(node.node(layoutName));
    }
}
