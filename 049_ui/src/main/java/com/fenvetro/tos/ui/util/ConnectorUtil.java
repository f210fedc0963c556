/*
 * Builds connector address strings as host:port with an optional TLS marker prefix, and parses
 * such strings back to a bare host. createAddressWithTLS composes resolveAddress and addTLSPrefix;
 * resolveHost reverses this through getAddressWithoutProtocol.
 */
package com.fenvetro.tos.ui.util;

import com.tdameritrade.bootstrap.loadbalancer.balancing.Address;

public class ConnectorUtil {

    private static final String SEPARATOR = "://";
    private static final String TLS_PREFIX = "tls[protocols=TLSv1.2]+";

    private ConnectorUtil() {
    }

    public static String resolveServiceName(String address) {
        return resolveHost(address);
    }

    public static String resolveHost(String address) {
        // remove protocol
        address = getAddressWithoutProtocol(address);

        // find last index of ":" and return substring before it
        int index = address.lastIndexOf(':');
        // Cutting at the last colon drops the port, so "host:443" gives "host"; text without a
        // colon is returned unchanged.
        return index >= 0 ? address.substring(0, index) : address;
    }

    public static String getAddressWithoutProtocol(String address) {
        int index = address.indexOf(SEPARATOR);
        String addr = index >= 0 ? address.substring(index + SEPARATOR.length()) : address;
        return addr.indexOf('+') > 0 ? addr.substring(addr.lastIndexOf('+') + 1) : addr;
    }

    public static String addTLSPrefix(boolean isSecured, String address) {
        return isSecured ? TLS_PREFIX + address : address;
    }

    public static String resolveAddress(Address address, boolean isSecuredConnection) {
        // The chosen port must match the flag that later decides the TLS prefix.
        int port = isSecuredConnection ? address.getSecurePort() : address.getPort();
        return address.getHost() + ':' + port;
    }

    public static String createAddressWithTLS(Address address, boolean isSecuredConnection) {
        return ConnectorUtil.addTLSPrefix(isSecuredConnection, ConnectorUtil.resolveAddress(address, isSecuredConnection));
    }
}
