/*
 * A fundamentals state whose view is an industry categories panel listing GICS, futures watchlist
 * and ETF items under a prompt title. createView must run before prepare, because prepare calls
 * showSectors on the panel that createView stores. The state keeps no symbol, configuration or
 * export: the symbol, reset, cleanup, load and store hooks do nothing, and it offers no config
 * panel.
 */
package com.fenvetro.tos.ui.user.fundamentals;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.industrycategories.Configuration;
import com.fenvetro.tos.ui.user.industrycategories.IndustryCategoriesPanel;
import com.fenvetro.tos.ui.user.industrycategories.item.IndustryItemType;
import com.fenvetro.tos.ui.user.util.Exportable;

import java.util.Optional;

import javax.swing.JComponent;

class IndustryCategoriesState implements FundamentalsState {

    private static final String TITLE = LocalizerHook.getString_u(
        "userbase.fundamentals.IndustryCategoriesState.Title",
        "Type a stock, futures, or ETF symbol in the box above or make your selection from the index:");
    /**
     * Shared by all instances; the item types are passed in this order after the title.
     */
    private static final Configuration CONFIGURATION =
        new Configuration(TITLE, IndustryItemType.GICS, IndustryItemType.FUTURES_WATCHLIST, IndustryItemType.ETF);

    private IndustryCategoriesPanel panel;

    @Override
    public JComponent createView(ContextDescriptor cd) {
        // A new panel replaces the stored one on each call, so prepare acts on the most recently
        // created view.
        panel = new IndustryCategoriesPanel(cd, CONFIGURATION);

        return panel;
    }

    @Override
    public void prepare() {
        // Throws NullPointerException if createView has not been called yet.
        panel.showSectors();
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void setSymbol(String symbol) {
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean hasConfigPanel() {
        return false;
    }

    @Override
    public Optional<JComponent> createConfigPanel(final JComponent button) {
        return Optional.empty();
    }

    @Override
    public Optional<Exportable> getExportable() {
        return Optional.empty();
    }

    @Override
    public void loadConfiguration(Preferences node) {
    }

    @Override
    public void storeConfiguration(Preferences node) {
    }

}
