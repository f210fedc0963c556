package com.fenvetro.rmi;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.qtp.AddressSyntaxException;
import com.fenvetro.qd.qtp.MessageAdapter;
import com.fenvetro.transport.stats.EndpointStats;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * One end of remote calls over a socket. A client endpoint connects to an address such as
 * {@code host:7000}, {@code h1:7000,h2:7000} (the first that answers) or
 * {@code tls[protocols=TLSv1.2]+host:7000}; a server endpoint listens on the port of its
 * address ({@code :7000}) and serves the operations exported on {@link #getServer()}.
 * Requests created here travel as length-prefixed frames of Java-serialized data; listeners hear
 * the endpoint connect and lose its connection.
 */
public class RMIEndpoint {
    public enum Side {
        CLIENT,
        SERVER
    }

    static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "RMITimeouts");
        t.setDaemon(true);
        return t;
    });

    private static final Logging log = Logging.getLogging(RMIEndpoint.class);
    private static final String TLS = "tls";
    /**
     * How long a client whose connection broke waits between its attempts to connect again.
     */
    private static final long RECONNECT_DELAY = 1000;

    private final Side side;
    private final RMIClient client = new RMIClient(this);
    private final RMIServer server = new RMIServer();
    private final List<RMIEndpointListener> listeners = new CopyOnWriteArrayList<>();
    private final List<RMIRequest<?>> waiting = new ArrayList<>();
    private final Set<RMIConnection> connections = ConcurrentHashMap.newKeySet();
    private final AtomicLong requestIds = new AtomicLong();
    /**
     * Raised by each connect and disconnect, so an attempt to connect again that was scheduled
     * before them is dropped.
     */
    private final AtomicLong generation = new AtomicLong();
    private volatile TrustManager trustManager;
    private volatile String address;
    private volatile boolean closed;
    private RMIConnection connection;
    private ServerSocket serverSocket;
    /**
     * The bytes the connections of this endpoint have read and written, frames included.
     */
    final AtomicLong readBytes = new AtomicLong();
    final AtomicLong writtenBytes = new AtomicLong();
    private volatile MessageAdapter.Factory attachedFactory;

    private RMIEndpoint(Side side) {
        this.side = side;
    }

    public static RMIEndpoint createEndpoint() {
        return createEndpoint(Side.CLIENT);
    }

    public static RMIEndpoint createEndpoint(Side side) {
        return new RMIEndpoint(side);
    }

    public RMIClient getClient() {
        return client;
    }

    public RMIServer getServer() {
        return server;
    }

    public void addEndpointListener(RMIEndpointListener listener) {
        listeners.add(listener);
    }

    public void removeEndpointListener(RMIEndpointListener listener) {
        listeners.remove(listener);
    }

    public void setRequestSendingTimeout(long timeout) {
        client.setRequestSendingTimeout(timeout);
    }

    /**
     * The trust manager that checks the server of {@code tls+} addresses; without one the JDK's
     * default applies.
     */
    public void setTrustManager(TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    /**
     * Sets the factory of the adapter that each connection made from now on gets: the quote data
     * messages of the adapter travel over the connection along with the requests.
     */
    public void setAttachedMessageAdapterFactory(MessageAdapter.Factory factory) {
        this.attachedFactory = factory;
    }

    MessageAdapter.Factory getAttachedMessageAdapterFactory() {
        return attachedFactory;
    }

    /**
     * The traffic of this endpoint since it was created.
     */
    public EndpointStats getEndpointStats() {
        return new EndpointStats(readBytes.get(), writtenBytes.get());
    }

    public <T> RMIRequest<T> createRequest(Object subject, RMIOperation<T> operation, Object... parameters) {
        return new RMIRequest<>(this, subject, operation, parameters);
    }

    public synchronized boolean isConnected() {
        return side == Side.CLIENT ? connection != null : serverSocket != null;
    }

    /**
     * Drops the current connection and connects to the address. A failed connect leaves the
     * endpoint disconnected: waiting requests go out once a later connect succeeds.
     */
    public void connect(String address) {
        if (closed)
            throw new IllegalStateException("Endpoint is closed");
        checkAddress(address);
        this.address = address;
        disconnectImpl(false);
        try {
            if (side == Side.CLIENT)
                connectClient(address);
            else
                listen(address);
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            log.warn("Cannot connect to " + address + ": " + e);
            return;
        }
        fireStateChanged();
    }

    /**
     * @throws AddressSyntaxException when a part of the address has no port or its port is not a
     *                                number from 0 to 65535
     */
    private static void checkAddress(String address) {
        for (String one : address.split(",")) {
            String hostPort = one.substring(one.lastIndexOf('+') + 1).trim();
            int colon = hostPort.lastIndexOf(':');
            if (colon < 0)
                throw new AddressSyntaxException("Missing port in address: " + one);
            int port;
            try {
                port = Integer.parseInt(hostPort.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new AddressSyntaxException("Invalid port in address: " + one);
            }
            if (port < 0 || port > 65535)
                throw new AddressSyntaxException("Invalid port in address: " + one);
        }
    }

    /**
     * Connects again to the last address.
     */
    public void reconnect() {
        String last = address;
        if (last != null)
            connect(last);
    }

    /**
     * Closes the connection; requests waiting or running fail with DISCONNECTION.
     */
    public void disconnect() {
        disconnectImpl(true);
    }

    public void close() {
        closed = true;
        disconnectImpl(true);
    }

    private void disconnectImpl(boolean failWaiting) {
        generation.incrementAndGet();
        RMIConnection c;
        ServerSocket ss;
        List<RMIRequest<?>> dropped = new ArrayList<>();
        synchronized (this) {
            c = connection;
            ss = serverSocket;
            connection = null;
            serverSocket = null;
            if (failWaiting) {
                dropped.addAll(waiting);
                waiting.clear();
            }
        }
        for (RMIRequest<?> r : dropped)
            r.fail(new RMIException(RMIExceptionType.DISCONNECTION, null));
        if (ss != null) {
            closeQuietly(ss);
            for (RMIConnection accepted : connections)
                accepted.close();
        }
        if (c != null)
            c.close();
        if (c != null || ss != null)
            fireStateChanged();
    }

    private void connectClient(String address) throws IOException, GeneralSecurityException {
        IOException failure = new IOException("No address in '" + address + "'");
        for (String one : address.split(",")) {
            String hostPort = one.substring(one.lastIndexOf('+') + 1).trim();
            int colon = hostPort.lastIndexOf(':');
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1))));
                if (one.startsWith(TLS))
                    socket = startTls(socket, one);
            } catch (IOException e) {
                closeQuietly(socket);
                failure = e;
                continue;
            }
            RMIConnection c = new RMIConnection(this, socket);
            List<RMIRequest<?>> toSend;
            synchronized (this) {
                connection = c;
                toSend = new ArrayList<>(waiting);
                waiting.clear();
            }
            c.start();
            for (RMIRequest<?> r : toSend)
                send(r);
            return;
        }
        throw failure;
    }

    private Socket startTls(Socket socket, String address) throws IOException, GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        TrustManager tm = trustManager;
        context.init(null, tm == null ? null : new TrustManager[] {tm}, null);
        InetSocketAddress remote = (InetSocketAddress) socket.getRemoteSocketAddress();
        SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket, remote.getHostString(), remote.getPort(), true);
        SSLParameters params = ssl.getSSLParameters();
        params.setEndpointIdentificationAlgorithm("HTTPS");
        ssl.setSSLParameters(params);
        int protocols = address.indexOf("protocols=");
        if (protocols >= 0)
            ssl.setEnabledProtocols(address.substring(protocols + "protocols=".length(), address.indexOf(']', protocols)).split(";"));
        ssl.startHandshake();
        return ssl;
    }

    private void listen(String address) throws IOException {
        String hostPort = address.substring(address.lastIndexOf('+') + 1).trim();
        int colon = hostPort.lastIndexOf(':');
        String host = hostPort.substring(0, colon);
        ServerSocket ss = address.startsWith(TLS) ? SSLServerSocketFactory.getDefault().createServerSocket() : new ServerSocket();
        ss.bind(host.isEmpty() ? new InetSocketAddress(Integer.parseInt(hostPort.substring(colon + 1)))
            : new InetSocketAddress(host, Integer.parseInt(hostPort.substring(colon + 1))));
        synchronized (this) {
            serverSocket = ss;
        }
        Thread acceptor = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    RMIConnection c = new RMIConnection(this, ss.accept());
                    connections.add(c);
                    c.start();
                } catch (IOException e) {
                    if (!ss.isClosed())
                        log.warn("Accept failed on " + address + ": " + e);
                }
            }
        }, "RMIAcceptor-" + address);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Sends the request on the connection, or keeps it until one is there.
     */
    void send(RMIRequest<?> request) {
        RMIConnection c;
        synchronized (this) {
            c = connection;
            if (c == null) {
                if (request.getState() == RMIRequestState.WAITING_TO_SEND) {
                    waiting.add(request);
                    request.waitToSend(client.getRequestSendingTimeout());
                }
                return;
            }
        }
        c.send(requestIds.incrementAndGet(), request, client.getRequestRunningTimeout());
    }

    synchronized void forget(RMIRequest<?> request) {
        waiting.remove(request);
        if (connection != null)
            connection.forget(request);
    }

    /**
     * Called by a connection that broke or was closed: its running requests fail with
     * DISCONNECTION. A client whose connection broke connects again to its address, once every
     * {@link #RECONNECT_DELAY} ms, until it is connected, disconnected or closed.
     */
    void connectionLost(RMIConnection c) {
        connections.remove(c);
        boolean wasCurrent;
        synchronized (this) {
            wasCurrent = connection == c;
            if (wasCurrent)
                connection = null;
        }
        if (wasCurrent) {
            fireStateChanged();
            if (side == Side.CLIENT)
                scheduleReconnect(generation.get());
        }
    }

    private void scheduleReconnect(long attemptGeneration) {
        TIMER.schedule(() -> {
            if (closed || attemptGeneration != generation.get() || isConnected())
                return;
            try {
                connectClient(address);
            } catch (IOException | GeneralSecurityException | RuntimeException e) {
                scheduleReconnect(attemptGeneration);
                return;
            }
            log.info("Connected again to " + address);
            fireStateChanged();
        }, RECONNECT_DELAY, TimeUnit.MILLISECONDS);
    }

    Object execute(String serviceName, String signature, Object subject, Object[] parameters) throws RMIException {
        return server.execute(serviceName, signature, subject, parameters);
    }

    private void fireStateChanged() {
        for (RMIEndpointListener listener : listeners) {
            try {
                listener.stateChanged(this);
            } catch (RuntimeException e) {
                log.error("Endpoint listener failed", e);
            }
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // nothing is left to do with a socket that fails to close
        }
    }

    @Override
    public String toString() {
        return "RMIEndpoint[" + side + ", " + address + (isConnected() ? ", connected]" : "]");
    }
}
