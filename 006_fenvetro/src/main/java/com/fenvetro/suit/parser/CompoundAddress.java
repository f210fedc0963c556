package com.fenvetro.suit.parser;

import java.util.Collections;
import java.util.List;

/**
 * A group of equivalent server addresses, "host:port" each, that a client tries in turn.
 */
public class CompoundAddress {
    private final List<String> addresses;

    public CompoundAddress(List<String> addresses) {
        this.addresses = Collections.unmodifiableList(addresses);
    }

    public List<String> getAddresses() {
        return addresses;
    }

    /**
     * The addresses joined with commas, e.g. "a.example:443,b.example:443".
     */
    public String getFullAddress() {
        return String.join(",", addresses);
    }

    @Override
    public String toString() {
        return getFullAddress();
    }
}
