/*
 * Reconnects the connection registered for a context descriptor, classifies the server it reaches
 * as production or demo by its service name, and reports the logged-in user name.
 */
package com.fenvetro.tos.ui.net;

import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.suit.ServerAddress;
import com.fenvetro.tos.auth.twofactor.ApprovalDeniedException;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.auth.LoginController;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

/**
 * Static helpers to reconnect a connection and to classify the server it is connected to.
 */
public class ConnectionStrategy {

    public static void reconnect(ContextDescriptor cd, @NotNull Object credentials) throws ConnectionException {
        try {
            AtomicReference<Connection> connectionReference = new AtomicReference<>();
            // The lookup runs through Threads.invokeAndWait and its result is passed back in an
            // AtomicReference, because the lambda cannot assign a local variable.
            Threads.invokeAndWait(
                    () -> connectionReference.set(Connection.lookup(cd)));
            Connection connection = connectionReference.get();
            // When no connection is found for cd, the method returns quietly without reconnecting.
            if (connection != null) {
                connection.reconnect(credentials);
            }
        } catch (final ApprovalDeniedException | ConnectionException |
                InvalidCredentialsException e) {
            // Approval, connection and credential failures propagate unchanged; any other
            // exception is wrapped in a ConnectionException.
            throw e;
        } catch (final Exception e) {
            throw new ConnectionException(e);
        }
    }

    public static boolean isProductionServer(ContextDescriptor cd) {
        String serviceName = Connection.getServiceName(cd);
        return ProductionHosts.isProductionHost(serviceName) ||
                serviceName.contains("admin.prod.example") ||
                ServerAddress.isProductionServer(serviceName);
    }

    public static boolean isDemoServer(ContextDescriptor cd) {
        String serviceName = Connection.getServiceName(cd);
        return serviceName.contains("demo.broker.example") || serviceName.contains("admin.dr.example") || ServerAddress.isDemoServer(serviceName);
    }

    public static String getConnectionUser(ContextDescriptor cd) {
        LoginController loginController = LoginController.KEY.getValue(cd);
        // Without a LoginController bound to cd, the user name is the empty string.
        return loginController != null ? loginController.getLoginName() : "";
    }
}
