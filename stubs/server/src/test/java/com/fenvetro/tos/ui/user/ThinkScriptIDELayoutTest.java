package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.standin.ClientAccountsTest;
import com.fenvetro.tos.standin.TradingServerStandIn;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartSymbolSelector;
import com.fenvetro.tos.ui.user.thinkscriptide.ThinkScriptIDEToolsPanel;
import com.fenvetro.tos.ui.user.thinkscriptide.TosChartThinkScriptIdeLafOwner;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;
import com.fenvetro.toschart.ide.ThinkScriptIdeClickStreamReporter;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.torbevel.tos.ui.user.techchart.TosConfigurationProvider;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.fenvetro.tos.standin.ClientAccountsTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The script IDE tab on a context logged in to a stand-in started here as the emulations log in.
 */
class ThinkScriptIDELayoutTest {
    private static TradingServerStandIn server;
    private static ContextDescriptor cd;

    @BeforeAll
    static void logIn() throws Exception {
        server = ClientAccountsTest.start();
        cd = ClientAccountsTest.logIn(server, "trader", "trader1");
    }

    @AfterAll
    static void close() {
        server.close();
    }

    /** The IDE panel gets a look-and-feel owner built on the tab's context: its symbol selector is the client's. */
    @Test
    void theIdePanelsLafOwnerHasTheTabsContext() throws Exception {
        AtomicReference<ThinkScriptLafOwner> given = new AtomicReference<>();
        onEdt(() -> new ThinkScriptIDELayout(cd, true) {
            @Override
            protected ThinkScriptIDEToolsPanel createThinkScriptIdeToolsPanel(TosConfigurationProvider provider, ThinkScriptLafOwner lafOwner,
                JPanel welcomePane, UserScriptsStorage userScriptsStorage, ScriptEditorConfigurationProvider editorConfigurationProvider,
                ScriptConfigurationProvider scriptConfigurationProvider, ChartSharingService sharingService,
                ThinkScriptIdeClickStreamReporter clickStreamReporter) {
                given.set(lafOwner);
                return super.createThinkScriptIdeToolsPanel(provider, lafOwner, welcomePane, userScriptsStorage,
                    editorConfigurationProvider, scriptConfigurationProvider, sharingService, clickStreamReporter);
            }
        });

        assertTrue(onEdt(() -> ((TosChartThinkScriptIdeLafOwner) given.get()).getComponentFactory().createSymbolSelector())
            instanceof TosChartSymbolSelector);
    }
}
