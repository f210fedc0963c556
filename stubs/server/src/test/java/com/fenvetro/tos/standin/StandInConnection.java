package com.fenvetro.tos.standin;

import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.tos.auth.MaskedString;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.net.qdrmi.Invoker;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;

/**
 * A stand-in server on a free port of this machine and a client connection to it, made of the
 * client's own endpoint and invoker, as the tests' common start.
 */
final class StandInConnection implements AutoCloseable {
    final int port;
    final TradingServerStandIn server;
    final RMIEndpoint endpoint = RMIEndpoint.createEndpoint();
    final Invoker invoker = new Invoker(endpoint);

    StandInConnection() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = start(port);
        endpoint.connect("localhost:" + port);
    }

    static TradingServerStandIn start(int port) throws IOException {
        TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
        server.start(":" + port);
        return server;
    }

    /**
     * Logs in as the client's password login does; later calls run in the session.
     */
    TOSSessionToken login(String login, String password) throws Exception {
        TOSSessionToken token = call(UserManagementDescriptor.AUTHENTICATE_WITH_VERSION, TOSSessionToken.class,
            login, new MaskedString(password), IniFile.getVersionInfo(), "INTERNAL", Collections.emptyList(),
            Collections.emptyMap());
        invoker.setSessionToken(token);
        return token;
    }

    <T> T call(BeanMethod method, Class<T> type, Object... params) throws Exception {
        return invoker.sendRequestBlocking(method, params, type);
    }

    @Override
    public void close() {
        endpoint.close();
        server.close();
    }
}
