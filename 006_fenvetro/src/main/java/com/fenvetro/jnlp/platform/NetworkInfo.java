package com.fenvetro.jnlp.platform;

public class NetworkInfo {
    private final String internetAdapter;

    public NetworkInfo(String internetAdapter) {
        this.internetAdapter = internetAdapter;
    }

    /**
     * Display name of the network adapter the machine is connected through.
     */
    public String getInternetAdapter() {
        return internetAdapter;
    }

    @Override
    public String toString() {
        return internetAdapter;
    }
}
