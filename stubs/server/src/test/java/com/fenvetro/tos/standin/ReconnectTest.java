package com.fenvetro.tos.standin;

import com.fenvetro.rmi.RMIException;
import com.fenvetro.tos.enums.ErrorCategory;
import com.fenvetro.tos.invoker.beans.ConfigurationDescriptor;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * When the server stops and starts again, the client's endpoint connects again by itself,
 * and the server, which no longer holds the session, tells the client that its session is closed.
 */
class ReconnectTest {
    @Test
    void clientConnectsAgainAndLearnsItsSessionIsClosed() throws Exception {
        try (StandInConnection c = new StandInConnection()) {
            c.login("trader", "trader1");
            c.server.close();
            TradingServerStandIn again = StandInConnection.start(c.port);
            try {
                for (int i = 0; i < 100 && !c.endpoint.isConnected(); i++)
                    Thread.sleep(100);
                assertTrue(c.endpoint.isConnected());

                RMIException e = assertThrows(RMIException.class,
                    () -> c.call(ConfigurationDescriptor.GET_SERVER_TIME, Long.class, (Object) null));

                assertEquals(ErrorCategory.SESSION_CLOSED, ErrorCategory.getErrorCategory(e));
            } finally {
                again.close();
            }
        }
    }
}
