/*
 * Builds a compound tab over the given child tabs and attaches a forex trading watcher that starts
 * running as soon as the tab is constructed, before any configuration has been loaded. The
 * watcher's layout string is saved and restored together with the compound tab's own
 * configuration.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.forex.ForexTradingWatcher;
import com.fenvetro.tos.ui.user.util.CompoundTab;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;

public class MonitorTab extends CompoundTab {
    /**
     * Key under which the watcher's report layout string is kept in this tab's preferences.
     */
    private static final Node<String> FOREX_REPORT_LAYOUT_CONFIG = Node.ofString(
        "FOREX_REPORT_LAYOUT_CONFIG", "");

    public MonitorTab(ContextDescriptor cd, ConfigurableTab... tabs) {
        // TITLE is declared further down, but because it is static it is already initialized by
        // the time this constructor runs.
        super(new ContextDescriptor(cd), "ACCOUNT_GROUP", TITLE, tabs);
        // The watcher is given a new descriptor built from cd rather than cd itself, plus this
        // tab, and is started immediately.
        forexTradingWatcher = new ForexTradingWatcher(new ContextDescriptor(cd), this);
        forexTradingWatcher.start();
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        // The compound tab restores its own state first; only then is the stored layout string
        // handed to the watcher.
        forexTradingWatcher.setConfig(node.get(FOREX_REPORT_LAYOUT_CONFIG));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        node.put(FOREX_REPORT_LAYOUT_CONFIG, forexTradingWatcher.getConfig());
    }

    private static final String TITLE = LocalizerHook.getString_u("usermonitor.MonitorTab.Title", "Monitor");

    private final ForexTradingWatcher forexTradingWatcher;
}
