/*
 * Maps namespace strings to enum constants; resolveByName needs an exact string match and falls
 * back to REGULAR for any unknown name.
 */
package com.fenvetro.tos.enums;

public enum InstrumentNamespace {
    ANY("<ANY>"),
    FRED("FRED"),
    REGULAR("<REGULAR>");

    private final String namespace;

    InstrumentNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getNamespace() {
        return namespace;
    }

    public static InstrumentNamespace resolveByName(String name) {
        for (InstrumentNamespace ns : values()) {
            if (ns.getNamespace().equals(name)) {
                return ns;
            }
        }
        // Unmatched names, including null, resolve to REGULAR instead of failing.
        return REGULAR;
    }
}
