/*
 * Checks over real loopback sockets that two clients using the same topic id get separate server
 * ids, so each receives only its own value.
 */
package com.fenvetro.rtd.impl;

import com.fenvetro.rtd.SubscriptionEvent;
import com.fenvetro.rtd.TopicRequestEvent;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RtdTcpServerTest {
    @Test
    void twoClientsStartingTheSameTopicIdEachGetTheirOwnValues() throws IOException {
        int port;
        // Binding port 0 and then closing finds a port that was free a moment ago, for the server
        // to take.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        RtdTcpServer server = new RtdTcpServer(new int[] {port});
        Map<Integer, String> symbols = new ConcurrentHashMap<>();
        // The listener runs on the reader thread: it stores the second value, the symbol, per
        // server id, and answers R at once through postUpdate.
        server.addEventListener(event -> {
            if (event instanceof SubscriptionEvent)
                symbols.put(event.getTopicId(), event.getValues()[1]);
            else if (event instanceof TopicRequestEvent)
                server.postUpdate(event.getTopicId(), symbols.get(event.getTopicId()));
        });
        server.start();

        try (Socket first = new Socket(InetAddress.getLoopbackAddress(), port);
             Socket second = new Socket(InetAddress.getLoopbackAddress(), port)) {
            // The S line gets no reply, so the one line read is the answer to R. The first
            // client's topic 1 becomes server id 1 and the second's becomes id 2; both are sent
            // back as 1.
            assertEquals("V\t1\tIBM", ask(first, "S\t1\tLAST\tIBM\nR\t1"));
            assertEquals("V\t1\tGE", ask(second, "S\t1\tLAST\tGE\nR\t1"));
            assertEquals("V\t1\tIBM", ask(first, "R\t1"));
        }
    }

    /**
     * Sends the lines and reads one line of the answer.
     */
    private static String ask(Socket client, String lines) throws IOException {
        // A missing reply fails the test after five seconds instead of hanging it.
        client.setSoTimeout(5000);
        Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
        out.write(lines + "\n");
        out.flush();
        StringBuilder line = new StringBuilder();
        for (int c = client.getInputStream().read(); c >= 0 && c != '\n'; c = client.getInputStream().read())
            line.append((char) c);
        return line.toString();
    }
}
