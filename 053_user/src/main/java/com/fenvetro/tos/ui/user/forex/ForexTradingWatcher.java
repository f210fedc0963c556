/*
 * Waits until the user passport or account summary map shows at least one forex-tradable account,
 * then adds a forex report tab to the compound tab once. Its own context is then detached from its
 * parent. A layout configuration string set beforehand is imported when the tab is created.
 * getConfig exports the tab's current layout back to a string. setConfig should precede start,
 * because start fires the listener straight away and the tab may be built during that call.
 */
package com.fenvetro.tos.ui.user.forex;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.config.SimplifiedImportLayoutPreferences;
import com.fenvetro.tos.ui.user.forex.reports.ForexReportLayout;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.CompoundTab;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class ForexTradingWatcher implements PropertyListener {
    private static final Charset CHARSET = StandardCharsets.UTF_8;
    private final ContextDescriptor watcherCd;
    private final CompoundTab acceptor;

    private ForexReportLayout forexReportLayout;
    /**
     * Read only once, when the report tab is created; setting it afterwards does not change the
     * shown tab.
     */
    private String config;

    public ForexTradingWatcher(ContextDescriptor watcherCd, CompoundTab acceptor) {
        this.watcherCd = watcherCd;
        this.acceptor = acceptor;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    private void showForexReport() {
        // Guards against adding a second tab if both properties fire.
        if (forexReportLayout != null) {
            return;
        }

        // The report gets a new context made from the tab container's context.
        forexReportLayout = UIName.set(new ForexReportLayout(new ContextDescriptor(acceptor.getContextDescriptor())),
            "ForexTradingWatcher.1");
        forexReportLayout.loadConfiguration(getConfigurationNode());
        acceptor.addTab(forexReportLayout);
        // Done after the tab is added.
        watcherCd.detachFromParent();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Returns early for any other key, or while no forex-tradable account exists.
        if ((key != AccountSummaryMapProperty.KEY && key != UserPassportProperty.KEY) || ForexReportLayout
            .extractFXTradable(watcherCd).isEmpty()) {
            return;
        }
        showForexReport();
    }

    public void start() {
        // Each registration fires once at once, so a user who already has a forex-tradable account
        // gets the tab during start.
        watcherCd.addAndFireListener((PropertyKey) UserPassportProperty.KEY, this);
        watcherCd.addAndFireListener((PropertyKey) AccountSummaryMapProperty.KEY, this);
    }

    public String getConfig() {
        if (forexReportLayout == null) {
            // An empty string is also what getConfigurationNode treats as no configuration.
            return "";
        }
        final Preferences node = new LayoutPreferences();
        forexReportLayout.storeConfiguration(node);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            node.exportSubtree(os);
            // Decoded with the same UTF-8 charset used when importing.
            String nodeString = os.toString(CHARSET.name());
            System.out.println(nodeString);
            return nodeString;
        } catch (IOException e) {
            throw new RuntimeException("Unexpected exception on storing configuration: ", e);
        }
    }

    private Preferences getConfigurationNode() {
        Preferences node = new SimplifiedImportLayoutPreferences();
        // A null or empty config gives an empty node, so the report loads with no stored settings.
        if (config != null && !config.isEmpty()) {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(config.getBytes(CHARSET));
            try {
                node.importPreferences(inputStream, CHARSET);
                return node;
            } catch (IOException e) {
                // A config string that cannot be imported fails tab creation with an
                // IllegalArgumentException that includes the string.
                throw new IllegalArgumentException("Incorrect config: " + config, e);
            }
        } else {
            return node;
        }
    }
}
