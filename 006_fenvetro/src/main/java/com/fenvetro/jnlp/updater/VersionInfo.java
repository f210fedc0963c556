package com.fenvetro.jnlp.updater;

/**
 * Version of an installed updater module, as its index.xml states it.
 */
public class VersionInfo {
    private final String currentVersion;

    public VersionInfo(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    @Override
    public String toString() {
        return "VersionInfo{currentVersion='" + currentVersion + "'}";
    }
}
