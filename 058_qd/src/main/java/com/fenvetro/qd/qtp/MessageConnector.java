package com.fenvetro.qd.qtp;

/**
 * Keeps connections at an address, each joined to the local collectors by an adapter of its
 * factory.
 */
public abstract class MessageConnector {
    private final String address;

    MessageConnector(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Starts making connections, in threads of the connector's own.
     */
    public abstract void start();

    /**
     * Closes the connections and stops making new ones.
     */
    public abstract void stop();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + address + "]";
    }
}
