package com.fenvetro.jnlp.platform;

/**
 * URL schemes the application registers with the system; the prefix is the scheme name.
 */
public enum PlatformProtocol {
    TOSSC("tossc"),
    THINKORSWIM("thinkorswim");

    private final String prefix;

    PlatformProtocol(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
