/*
 * Listens on one port for an address of the form :port and runs each accepted connection on a
 * daemon thread of its own. start opens the server socket and starts an accept loop on its own
 * thread; each accepted socket gets a new adapter from the factory, is wrapped in a
 * SocketConnection and is kept in a concurrent set until its run returns. stop closes the server
 * socket, which ends the accept loop, then closes each connection still in the set. start and stop
 * are synchronized on the connector, and calling start while already listening does nothing.
 */
package com.fenvetro.qd.qtp;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.stats.QDStats;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on a port and keeps each connection that comes in, in a thread of its own.
 */
class ServerSocketConnector extends MessageConnector {
    private static final Logging log = Logging.getLogging(ServerSocketConnector.class);

    private final int port;
    private final MessageAdapter.Factory factory;
    private final QDStats stats;
    /**
     * The set is concurrent because connection threads remove themselves while stop may be
     * iterating over it.
     */
    private final Set<SocketConnection> connections = ConcurrentHashMap.newKeySet();
    private ServerSocket serverSocket;

    ServerSocketConnector(String address, int port, MessageAdapter.Factory factory, QDStats stats) {
        super(address);
        this.port = port;
        this.factory = factory;
        this.stats = stats;
    }

    @Override
    public synchronized void start() {
        if (serverSocket != null)
            return;
        try {
            serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            // When the port cannot be bound, the exception comes before serverSocket is set, so
            // the field stays null and start may be called again.
            throw new IllegalStateException("Cannot listen on " + getAddress(), e);
        }
        // The loop gets its own reference because stop sets the field to null; the loop tests
        // isClosed on this reference.
        ServerSocket ss = serverSocket;
        Thread thread = new Thread(() -> acceptLoop(ss), "ServerSocketConnector-" + getAddress());
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop(ServerSocket ss) {
        // accept throws once stop closes the socket, and isClosed is then true, so the loop ends.
        while (!ss.isClosed()) {
            try {
                Socket socket = ss.accept();
                SocketConnection connection = new SocketConnection(socket, factory.createAdapter(stats));
                connections.add(connection);
                Thread thread = new Thread(() -> {
                    connection.run();
                    // The connection is removed only after run returns, and run has already closed
                    // it in its finally block.
                    connections.remove(connection);
                }, "SocketConnection-" + socket.getRemoteSocketAddress());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // After stop, the exception from accept is the normal way out of the loop, so it
                // is logged only while the socket is still open.
                if (!ss.isClosed())
                    log.info("Cannot accept on " + getAddress() + ": " + e);
            }
        }
    }

    @Override
    public synchronized void stop() {
        if (serverSocket == null)
            return;
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        // Setting the field back to null lets a later start listen again.
        serverSocket = null;
        for (SocketConnection connection : connections)
            connection.close();
        connections.clear();
    }
}
