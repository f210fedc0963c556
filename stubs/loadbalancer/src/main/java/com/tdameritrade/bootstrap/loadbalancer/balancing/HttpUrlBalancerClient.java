// Stand-in for com.tdameritrade.bootstrap.loadbalancer.balancing.HttpUrlBalancerClient of the
// outside load-balancer client library, which no registry serves.
package com.tdameritrade.bootstrap.loadbalancer.balancing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks a balancer over HTTP for the nodes of a service: a GET of
 * {@code <url>?service=<service>&login=<login>}, answered with one node a line as
 * {@code host:port:securePort}.
 */
public class HttpUrlBalancerClient {
    private final String url;
    private final URLStreamHandler handler;

    /**
     * @param handler the stream handler for the URL, or null for the JDK's
     */
    public HttpUrlBalancerClient(String url, URLStreamHandler handler) {
        this.url = url;
        this.handler = handler;
    }

    public List<Address> getServiceNodes(AddressRequest request) throws IOException {
        String query = (url.contains("?") ? "&" : "?") + "service=" + encode(request.getService())
            + (request.getLogin() != null ? "&login=" + encode(request.getLogin()) : "");
        List<Address> nodes = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
            new URL(null, url + query, handler).openStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty())
                    continue;
                String[] parts = line.split(":");
                if (parts.length != 3)
                    throw new IOException("Bad node '" + line + "' from " + url);
                nodes.add(new Address(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
            }
        }
        return nodes;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
