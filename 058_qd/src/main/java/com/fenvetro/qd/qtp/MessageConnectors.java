package com.fenvetro.qd.qtp;

import com.fenvetro.qd.stats.QDStats;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes, starts and stops connectors. An address is one or more connector addresses joined by
 * ','; {@code host:port} connects to a host, and {@code :port} listens on a port of this machine.
 */
public class MessageConnectors {
    private MessageConnectors() {
    }

    /**
     * Returns a factory whose adapters take their settings from the connector address. The adapters
     * here take no settings, so it is the factory itself.
     */
    public static MessageAdapter.Factory configurableFactory(MessageAdapter.Factory factory) {
        return factory;
    }

    /**
     * Returns the connectors of the address, not started.
     *
     * @throws IllegalArgumentException when the address is not valid
     */
    public static List<MessageConnector> createMessageConnectors(MessageAdapter.Factory factory, String address,
        QDStats stats)
    {
        List<MessageConnector> connectors = new ArrayList<>();
        for (String a : address.split(",")) {
            a = a.trim();
            int colon = a.lastIndexOf(':');
            if (colon < 0)
                throw new IllegalArgumentException("Missing port in address: " + a);
            int port;
            try {
                port = Integer.parseInt(a.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid port in address: " + a);
            }
            if (port < 0 || port > 65535)
                throw new IllegalArgumentException("Invalid port in address: " + a);
            String host = a.substring(0, colon);
            connectors.add(host.isEmpty() ?
                new ServerSocketConnector(a, port, factory, stats) :
                new ClientSocketConnector(a, host, port, factory, stats));
        }
        return connectors;
    }

    public static void startMessageConnectors(List<MessageConnector> connectors) {
        for (MessageConnector connector : connectors)
            connector.start();
    }

    public static void stopMessageConnectors(List<MessageConnector> connectors) {
        for (MessageConnector connector : connectors)
            connector.stop();
    }
}
