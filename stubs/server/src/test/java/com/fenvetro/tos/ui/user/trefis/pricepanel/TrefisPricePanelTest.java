package com.fenvetro.tos.ui.user.trefis.pricepanel;

import com.fenvetro.tos.standin.ClientAccountsTest;
import com.fenvetro.tos.standin.TradingServerStandIn;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.ui.user.trefis.sankeychart.SankeyChartParams;
import com.insightguru.ameritrade.TrefisModule;
import com.insightguru.ameritrade.TrefisModuleFactory;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.fenvetro.tos.standin.ClientAccountsTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The valuation price panel on a context logged in to a stand-in started here.
 */
class TrefisPricePanelTest {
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

    /** The module delivered again while the panel is shown (same prices) lays out the rebuilt panel. */
    @Test
    void aModuleUpdateWhileShownLaysOutThePanel() throws Exception {
        TrefisModel model = onEdt(() -> {
            ContextDescriptor d = new ContextDescriptor(cd);
            d.bind(SymbolProperty.KEY);
            SymbolProperty.KEY.setValue(d, "ABC");
            return new TrefisModel(d);
        });
        TrefisModule module = TrefisModuleFactory.create(
            "{\"trefisPrice\": 56.40, \"drivers\": [], \"tree\": {\"id\": \"n0\", \"text\": \"ABC\", \"value\": 900}}");
        TrefisPricePanel panel = onEdt(() -> {
            TrefisPricePanel p = new TrefisPricePanel(model, new SankeyChartParams(LAFUtil.getCurrent()));
            p.moduleUpdated(module);
            return p;
        });
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame();
            f.add(panel);
            f.pack();
            f.setVisible(true);
            return f;
        });
        try {
            onEdt(() -> {
                panel.moduleUpdated(module);
                return null;
            });
            // the relayout a change queues runs before this next turn of the event queue
            assertTrue(onEdt(panel::isValid));
        } finally {
            onEdt(() -> {
                frame.dispose();
                return null;
            });
        }
    }
}
