package com.fenvetro.suit.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The address groups of a connection string, in order (for a domain, live trading first and paper
 * trading second), and the domain code the string names, if any.
 */
public class AddressFamily {
    @Nullable
    private final String domainCode;
    private final List<CompoundAddress> addresses;

    /**
     * An empty family without domain code.
     */
    public AddressFamily() {
        this(null, new ArrayList<>());
    }

    public AddressFamily(@Nullable String domainCode, List<CompoundAddress> addresses) {
        this.domainCode = domainCode;
        this.addresses = Collections.unmodifiableList(addresses);
    }

    @Nullable
    public String getDomainCode() {
        return domainCode;
    }

    public List<CompoundAddress> getAddresses() {
        return addresses;
    }

    public int size() {
        return addresses.size();
    }

    public CompoundAddress getAddress(int index) {
        return addresses.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (domainCode != null) {
            sb.append(domainCode).append('@');
        }
        for (CompoundAddress address : addresses) {
            sb.append('(').append(address.getFullAddress()).append(')');
        }
        return sb.toString();
    }
}
