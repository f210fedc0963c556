package com.fenvetro.tos.data.cfg;

/**
 * This enum represents the category of the timing configuration and of its {@link TimingKey}s.
 */
public enum TimingConfigurationCategory {
    /**
     * Keys with one name in both categories are unequal, and TimingKey hashes the ordinal.
     */
    GLOBAL, ROUTING
}
