package com.fenvetro.tos.standin;

import com.fenvetro.tos.ui.user.emulation.OrderProcessingEmulation;
import com.fenvetro.tos.ui.user.emulation.config.StaticConfigurationProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import static com.fenvetro.tos.standin.ClientAccountsTest.await;
import static com.fenvetro.tos.standin.ClientAccountsTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The order-processing emulation against a stand-in started here.
 */
class OrderProgramsTest {
    private static TradingServerStandIn server;

    @BeforeAll
    static void start() throws Exception {
        int port = freePort();
        server = new TradingServerStandIn(StandInData.load());
        server.start(":" + port);
        System.setProperty("emulation.server_url", "localhost:" + port);
        System.setProperty("emulation.login", "demo_user");
        System.setProperty("emulation.password", "demo1");
        System.setProperty("emulation.account", "demo1");
    }

    @AfterAll
    static void close() {
        server.close();
    }

    /** The emulation places its market order and prints it, then the order book with its fill. */
    @Test
    void orderProcessingEmulationPrintsItsPlacedAndFilledOrder() throws Exception {
        String printed = printedBy(() -> {
            onEdt(() -> {
                OrderProcessingEmulation emulation = new OrderProcessingEmulation();
                emulation.setConfigurationProvider(new StaticConfigurationProvider());
                emulation.run();
                return null;
            });
        }, "(?s).*Following ordes are placed:\\s+\\d+ - BUY 100 MSFT MKT.*Executions:\\s+entity \\[id=\\d+.*");
        assertTrue(printed.contains("Account state change notification received"), printed);
    }

    interface Run {
        void run() throws Exception;
    }

    /** What the run prints, waiting for the pattern when one is given. */
    static String printedBy(Run run, String pattern) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            run.run();
            if (pattern != null)
                try {
                    await(() -> printed.toString().matches(pattern));
                } catch (AssertionError e) {
                    throw new AssertionError("Printed: " + printed, e);
                }
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
