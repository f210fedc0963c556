package com.fenvetro.jnlp.utils;

/**
 * Gives the operating system this JVM runs on, read once from {@code os.name}.
 */
public enum OsTypeProvider {
    INSTANCE;

    private final OsType currentOsType = OsType.fromOsName(System.getProperty("os.name"));

    public OsType getCurrentOsType() {
        return currentOsType;
    }
}
