package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.standin.ClientAccountsTest;
import com.fenvetro.tos.standin.TradingServerStandIn;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.ChartPriceTypeProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Component;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.fenvetro.tos.standin.ClientAccountsTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The study alert panel on a context logged in to a stand-in started here as the emulations log in.
 */
class AlertScriptPanelTest {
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

    /** The panel's symbol goes into the panel's own context; the caller's context keeps its symbol. */
    @Test
    void theSymbolIsSetInThePanelsContextAndNotInTheCallers() throws Exception {
        ContextDescriptor caller = onEdt(() -> {
            ContextDescriptor c = new ContextDescriptor(cd);
            c.bind(SymbolProperty.KEY);
            c.bind(ChartPriceTypeProperty.KEY);
            SymbolProperty.KEY.setValue(c, "ABC");
            return c;
        });

        AlertScriptPanel panel = onEdt(() -> new AlertScriptPanel(caller, "XYZ", false) {
            @Override void onExpressionChange() { }
            @Override public void removeStudyFromCharting() { }
            @Override protected void createAlertPrice() { }
            @Override protected void showAlertRules(Component component) { }
            @Override protected OrderDataNode getOrderDataNode() { return null; }
        });

        assertEquals("ABC", SymbolProperty.KEY.getValue(caller));
        assertEquals("XYZ", SymbolProperty.KEY.getValue(panel.cd));
    }
}
