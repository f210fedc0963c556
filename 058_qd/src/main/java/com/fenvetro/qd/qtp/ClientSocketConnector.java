/*
 * A daemon thread opens a socket, wraps it with a fresh adapter from the factory in a
 * SocketConnection and runs it; when that returns, or the socket cannot be opened, it waits and
 * tries again. stop clears the flag, closes the current connection and interrupts the thread so
 * the wait ends.
 */
package com.fenvetro.qd.qtp;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.stats.QDStats;

import java.io.IOException;
import java.net.Socket;

/**
 * Connects to a host and port and connects again, after a pause, whenever the connection is lost
 * or cannot be made.
 */
class ClientSocketConnector extends MessageConnector {
    private static final Logging log = Logging.getLogging(ClientSocketConnector.class);
    /**
     * Milliseconds to wait before each new attempt.
     */
    private static final long RECONNECT_DELAY = 1000;

    private final String host;
    private final int port;
    private final MessageAdapter.Factory factory;
    private final QDStats stats;
    private volatile boolean running;
    private volatile SocketConnection connection;
    private Thread thread;

    ClientSocketConnector(String address, String host, int port, MessageAdapter.Factory factory, QDStats stats) {
        super(address);
        this.host = host;
        this.port = port;
        this.factory = factory;
        this.stats = stats;
    }

    @Override
    public synchronized void start() {
        // A repeated start while running does nothing, so one thread connects.
        if (running)
            return;
        running = true;
        thread = new Thread(this::connectLoop, "ClientSocketConnector-" + getAddress());
        thread.setDaemon(true);
        thread.start();
    }

    private void connectLoop() {
        while (running) {
            try {
                Socket socket = new Socket(host, port);
                MessageAdapter adapter = factory.createAdapter(stats);
                SocketConnection c = new SocketConnection(socket, adapter);
                // Published so stop can close it; running is checked after, since a stop between
                // opening and here would have missed this connection.
                connection = c;
                if (running)
                    c.run();
                else
                    c.close();
                connection = null;
            } catch (IOException e) {
                log.info("Cannot connect to " + getAddress() + ": " + e);
            }
            try {
                Thread.sleep(RECONNECT_DELAY);
            } catch (InterruptedException e) {
                // An interrupt from stop ends the loop without waiting out the pause.
                return;
            }
        }
    }

    @Override
    public synchronized void stop() {
        running = false;
        SocketConnection c = connection;
        if (c != null)
            c.close();
        if (thread != null)
            thread.interrupt();
    }
}
