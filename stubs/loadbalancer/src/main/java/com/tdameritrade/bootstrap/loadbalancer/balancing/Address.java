// Stand-in for com.tdameritrade.bootstrap.loadbalancer.balancing.Address of the outside
// load-balancer client library, which no registry serves.
package com.tdameritrade.bootstrap.loadbalancer.balancing;

import java.io.Serializable;

/**
 * A service node: its host, its plain port and its TLS port.
 */
public class Address implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String host;
    private final int port;
    private final int securePort;

    public Address(String host, int port, int securePort) {
        this.host = host;
        this.port = port;
        this.securePort = securePort;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getSecurePort() {
        return securePort;
    }

    @Override
    public String toString() {
        return host + ":" + port + ":" + securePort;
    }
}
