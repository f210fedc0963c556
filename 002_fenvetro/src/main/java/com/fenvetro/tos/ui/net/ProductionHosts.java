/*
 * Fixed set of production host names and ports, exposed read-only or combined into host:port
 * strings.
 */
package com.fenvetro.tos.ui.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProductionHosts {
    private static final List<String> HOSTS = Arrays.asList(
            "primary.trading.example",
            "secondary.trading.example",
            "primary2.trading.example"
    );

    private static final int[] PORTS = new int[]{443, 7002};

    private ProductionHosts() {
    }

    public static List<String> getHosts() {
        return Collections.unmodifiableList(HOSTS);
    }

    public static boolean isProductionHost(String serverName) {
        return serverName != null && HOSTS.stream().anyMatch(serverName::contains);
    }

    /**
     * Builds a fresh list on each call: three hosts times two ports gives six entries, each host
     * followed first by 443, then by 7002.
     */
    public static List<String> getHostsWithPorts() {
        List<String> result = new ArrayList<>();
        for (String host : HOSTS) {
            for (int port : PORTS) {
                result.add(host + ":" + port);
            }
        }
        return result;
    }
}
