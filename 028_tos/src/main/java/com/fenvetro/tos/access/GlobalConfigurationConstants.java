/*
 * Holds one shared id, which ConfigurationConstants inherits through its implements clause.
 */
package com.fenvetro.tos.access;

public interface GlobalConfigurationConstants {
    /*GLOBAL DATA IDS*/
    static final String CONFIGURATION_CACHE_ID = "ConfigurationCache";
}
