/*
 * Serves the line protocol with one daemon accept thread and one daemon reader thread per client.
 * Each Client maps its own topic ids to server-wide ids drawn from one counter, so two clients may
 * reuse the same id without clashing. topicClients routes a server id back to its owning client,
 * which is how postUpdate knows where to write. Listeners are called synchronously on the reader
 * thread that parsed the line, so a listener added after clients connect misses the events already
 * fired.
 */
package com.fenvetro.rtd.impl;

import com.fenvetro.logging.Logging;
import com.fenvetro.rtd.RtdEvent;
import com.fenvetro.rtd.RtdServer;
import com.fenvetro.rtd.SubscriptionEvent;
import com.fenvetro.rtd.TopicRequestEvent;
import com.fenvetro.rtd.UnsubscriptionEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A real-time data server that the spreadsheet side (a COM server in the spreadsheet program)
 * reaches over TCP on this machine's loopback address, at the first of the given ports that is
 * free. Each client speaks lines of tab-separated UTF-8 text:
 * <ul>
 * <li>{@code S<tab>topicId<tab>value<tab>...} starts a topic named by the values,</li>
 * <li>{@code U<tab>topicId} stops it,</li>
 * <li>{@code R<tab>topicId} asks for its current value,</li>
 * </ul>
 * and gets {@code V<tab>topicId<tab>value} lines for the topics it started. When a client goes
 * away, its topics are stopped.
 */
public class RtdTcpServer implements RtdServer {
    private static final Logging log = Logging.getLogging(RtdTcpServer.class);

    private final int[] ports;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
    /**
     * Server topic id to the client that started it; shared by every reader thread and by
     * postUpdate.
     */
    private final Map<Integer, Client> topicClients = new ConcurrentHashMap<Integer, Client>();
    /**
     * incrementAndGet makes the first server id 1, and an id is never handed out twice by one
     * server.
     */
    private final AtomicInteger nextTopicId = new AtomicInteger();
    private ServerSocket serverSocket;

    /**
     * @param ports the ports to listen on, tried in order until one is free
     */
    public RtdTcpServer(int[] ports) {
        this.ports = ports;
    }

    /**
     * Starts listening; when no port is free, the server logs it and stays off.
     */
    public synchronized void start() {
        if (serverSocket != null) {
            return;
        }
        for (int port : ports) {
            try {
                // Backlog of 50 pending connections, bound to loopback only so other machines
                // can't connect.
                serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
                break;
            } catch (IOException e) {
                log.warn("Can't listen on port " + port + ": " + e.getMessage());
            }
        }
        if (serverSocket == null) {
            log.error("RTD server can't start: no free port of " + Arrays.toString(ports));
            return;
        }
        log.info("RTD server listens on " + serverSocket.getLocalSocketAddress());
        ServerSocket socket = serverSocket;
        Thread acceptor = new Thread(() -> accept(socket), "RtdTcpServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Translates the server id back to the owning client's id: server id 2, held by a client that
     * called it 1, is sent as V, 1 and the value. Tabs and line breaks become spaces so the value
     * stays one field of one line; null sends an empty value.
     */
    public void postUpdate(int topicId, String data) {
        Client client = topicClients.get(topicId);
        // With no owner or no mapping left, the update is dropped without a message.
        Integer clientId = client == null ? null : client.clientIds.get(topicId);
        if (clientId != null) {
            client.send("V\t" + clientId + "\t" + (data == null ? "" : data.replaceAll("[\t\r\n]", " ")));
        }
    }

    public void postUpdate(int topicId, Object data) {
        postUpdate(topicId, data == null ? null : String.valueOf(data));
    }

    /**
     * Runs the task; subclasses run it where their listeners expect it.
     */
    public void invokeLater(Runnable task) {
        task.run();
    }

    private void accept(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                Client client = new Client(socket.accept());
                Thread reader = new Thread(client::read, "RtdTcpServer-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    log.error("RTD server can't accept a client", e);
                }
            }
        }
    }

    /**
     * Listeners run in the order they were added, on the caller's thread; an exception from one
     * skips the rest and propagates.
     */
    private void fire(RtdEvent event) {
        for (EventListener listener : listeners) {
            listener.proceedRtdEvent(event);
        }
    }

    private class Client {
        private final Socket socket;
        private final Writer writer;
        // client's topic id -> server topic id, and back
        private final Map<Integer, Integer> globalIds = new ConcurrentHashMap<Integer, Integer>();
        /**
         * Server id to client id, the reverse of globalIds; postUpdate reads it to address the
         * client.
         */
        private final Map<Integer, Integer> clientIds = new ConcurrentHashMap<Integer, Integer>();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void read() {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    handle(line);
                }
            } catch (IOException e) {
                log.debug("RTD client went away: " + e.getMessage());
            } finally {
                close();
                // After the socket closes, each topic still in clientIds is stopped; the
                // two-argument remove fires an unsubscription only if the id is still mapped to
                // this client.
                for (Integer topicId : clientIds.keySet()) {
                    if (topicClients.remove(topicId, this)) {
                        fire(new UnsubscriptionEvent(topicId));
                    }
                }
            }
        }

        private void handle(String line) {
            if (log.debugEnabled()) {
                log.debug("RTD client: " + line);
            }
            // The -1 limit keeps trailing empty fields: S, 1, LAST and an empty field give the
            // values LAST and an empty string.
            String[] parts = line.split("\t", -1);
            if (parts.length < 2) {
                log.warn("Unknown RTD line: " + line);
                return;
            }
            int topicId;
            try {
                topicId = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                log.warn("Unknown RTD line: " + line);
                return;
            }
            switch (parts[0]) {
                case "S": {
                    // A repeated S for the same client id reuses its server id and fires another
                    // SubscriptionEvent with the new values.
                    int id = globalIds.computeIfAbsent(topicId, k -> nextTopicId.incrementAndGet());
                    clientIds.put(id, topicId);
                    topicClients.put(id, this);
                    // Values start at the third field: S, 1, LAST, IBM gives the values LAST and
                    // IBM.
                    fire(new SubscriptionEvent(id, Arrays.copyOfRange(parts, 2, parts.length)));
                    break;
                }
                case "U": {
                    // A U for an id this client never started does nothing.
                    Integer id = globalIds.remove(topicId);
                    if (id != null) {
                        clientIds.remove(id);
                        if (topicClients.remove(id, this)) {
                            fire(new UnsubscriptionEvent(id));
                        }
                    }
                    break;
                }
                case "R": {
                    // The event carries the server id, so a listener's postUpdate reply is routed
                    // back through clientIds.
                    Integer id = globalIds.get(topicId);
                    if (id != null) {
                        fire(new TopicRequestEvent(id));
                    }
                    break;
                }
                default:
                    log.warn("Unknown RTD line: " + line);
            }
        }

        /**
         * Synchronized so that lines posted from different threads never interleave on the stream.
         */
        synchronized void send(String line) {
            try {
                writer.write(line);
                writer.write('\n');
                writer.flush();
            } catch (IOException e) {
                log.debug("Can't send to RTD client: " + e.getMessage());
                // Closing the socket makes the blocked readLine fail, so the reader's finally
                // block stops this client's topics.
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                log.debug("Can't close RTD client socket: " + e.getMessage());
            }
        }
    }
}
