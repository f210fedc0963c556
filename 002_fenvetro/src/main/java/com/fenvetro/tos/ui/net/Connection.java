/*
 * Abstract base for a client connection that registers itself in its own root ContextDescriptor so
 * other code can find it, and its status, through that descriptor. The constructor binds the
 * connection key and the status keys on cd, stores this connection there and sets the status to
 * CONNECTING. Subclasses supply the service name, address, invoker, QD ticker, stream and history,
 * RMI client and feed, plus the connect, reconnect, disconnect and close lifecycle. The static
 * helpers read the stored connection back from any descriptor and fall back to an empty string
 * when none is present.
 */
package com.fenvetro.tos.ui.net;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.tos.ui.net.qdrmi.Invoker;
import com.dxfeed.api.DXFeed;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class Connection implements AutoCloseable {
    public static final Object[] EMPTY_ARGS = {};

    public static final PropertyKey<Connection> KEY = new PropertyKey<>(Connection.class);

    protected final Logging log = Logging.getLogging(getClass());
    protected final ContextDescriptor cd = new ContextDescriptor(null, "root");

    protected Connection() {
        // Each key is bound on cd before a value is stored under it; CONNECTION_TIME_KEY is bound
        // here but given no value.
        cd.bind(KEY);
        KEY.setValue(cd, this);
        cd.bind(ConnectionStatus.KEY);
        cd.bind(ConnectionStatus.CONNECTION_TIME_KEY);
        // Every new connection starts in CONNECTING until a subclass moves it on.
        ConnectionStatus.KEY.setValue(cd, ConnectionStatus.CONNECTING);
    }

    /**
     * Returns whatever Connection is stored under KEY in the given descriptor, or null when there
     * is none.
     */
    public static Connection lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    protected abstract String getServiceName();

    @NotNull
    public abstract Map<String, String> getAdditionalAttributes();

    public abstract String getAddress();

    public abstract Invoker getInvoker();

    public abstract void authenticateQD();

    public abstract void reportStatusChange(ConnectionStatus status);

    public abstract void processRequest(Request request);

    public abstract void connect(boolean suppressAbort) throws ConnectionException, InvalidCredentialsException;

    public abstract void reconnect(@NotNull Object credentials) throws ConnectionException, InvalidCredentialsException;

    public abstract void reconnect(@NotNull QdRmiConnector newConnector) throws ConnectionException;

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract QDTicker getQDTicker();

    public abstract QDStream getQDStream();

    public abstract QDHistory getQDHistory();

    public abstract RMIClient getRMIClient();

    public abstract DXFeed getDXFeed();

    public abstract void addErrorListener(ErrorListener listener);

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    /**
     * Yields an empty string rather than null when the descriptor holds no Connection, so callers
     * can append the result directly.
     */
    public static String getServiceName(ContextDescriptor cd) {
        Connection connection = Connection.KEY.getValue(cd);
        return connection != null ? connection.getServiceName() : "";
    }

    /**
     * Same fallback as getServiceName: an empty string when no Connection is stored in the
     * descriptor.
     */
    public static String getAddress(ContextDescriptor cd) {
        Connection connection = Connection.KEY.getValue(cd);
        return connection != null ? connection.getAddress() : "";
    }

    @Override
    public abstract void close();
}
