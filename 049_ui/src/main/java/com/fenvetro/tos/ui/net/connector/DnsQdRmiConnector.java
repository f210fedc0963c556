/*
 * Connects to a fixed list of URLs handed to the endpoint as one comma-separated address string.
 * The first URL supplies the service name, URL and last connected address. It has no background
 * maintenance, so setMaintainExecutor and reset do nothing.
 */
package com.fenvetro.tos.ui.net.connector;

import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.MaintainExecutor;
import com.fenvetro.tos.ui.net.QdRmiConnector;
import com.fenvetro.tos.ui.util.ConnectorUtil;
import com.tdameritrade.bootstrap.loadbalancer.balancing.Address;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class DnsQdRmiConnector extends QdRmiConnector {
    private final List<String> urls;

    public DnsQdRmiConnector(String url) {
        this(Collections.singletonList(url));
    }

    public DnsQdRmiConnector(List<String> urls) {
        // Copied so later changes to the caller's list do not affect this connector.
        this.urls = new ArrayList<>(urls);
    }

    public void setMaintainExecutor(MaintainExecutor maintainer) {
    }

    public String getServiceName() {
        // An empty list yields null rather than failing.
        return this.urls.isEmpty() ? null : ConnectorUtil.resolveServiceName(this.urls.get(0));
    }

    public String getUrl() {
        return this.urls.isEmpty() ? null : this.urls.get(0);
    }

    public void connect() throws ConnectionException {
        // Protocols are stripped and all URLs joined so the endpoint receives every candidate at
        // once, e.g. two URLs become "hostA:port,hostB:port" before the TLS prefix is added.
        String addresses = this.urls.stream().map(ConnectorUtil::getAddressWithoutProtocol).collect(Collectors.joining(","));
        String addressesWithTLS = ConnectorUtil.addTLSPrefix(this.secured, addresses);
        // Allows as many extra reconnects as there are URLs.
        this.connectAndCheck(this.urls.size(), addressesWithTLS);
    }

    public void connect(Address address) throws ConnectionException {
        // A balancer-supplied address gets a single check with no retries.
        this.connectAndCheck(0, ConnectorUtil.createAddressWithTLS(address, this.secured));
    }

    public String getLastConnectedAddress() {
        // Reports the first URL whenever connected, even if the endpoint reached a later one in
        // the list.
        return this.endpoint.isConnected() && !this.urls.isEmpty() ? this.urls.get(0) : "";
    }

    public void reset() {
    }
}
