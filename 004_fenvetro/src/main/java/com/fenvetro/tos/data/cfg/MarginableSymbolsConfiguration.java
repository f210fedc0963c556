/*
 * Versioned snapshot of marginable symbol lists per clearing firm, replaced as a whole. The given
 * map is copied into an EnumMap keyed by clearing firm, and a lookup for a firm with no list falls
 * back to the shared empty list. The zero-version DEFAULT stays a single instance across
 * deserialization through its readResolve.
 */
package com.fenvetro.tos.data.cfg;

import com.fenvetro.tos.data.mrp.MarginableSymbolsList;
import com.fenvetro.tos.enums.ClearingFirm;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Aggregates marginable symbols lists for all clearing firms in one instance for atomic replacement
 */
public class MarginableSymbolsConfiguration implements Serializable {
    private static final long serialVersionUID = -1233178865443321903L;
    public static final MarginableSymbolsConfiguration DEFAULT = new DefaultProfileConfiguration();

    private final ConfigurationVersion version;

    private final Map<ClearingFirm, MarginableSymbolsList> symbolsByClearing;

    private static class DefaultProfileConfiguration extends MarginableSymbolsConfiguration {
        private static final long serialVersionUID = 1231389846513558544L;

        private DefaultProfileConfiguration() {
            super(ConfigurationVersion.ZERO_VERSION, Collections.emptyMap());
        }

        protected Object readResolve() {
            return DEFAULT;
        }
    }

    public MarginableSymbolsConfiguration(ConfigurationVersion version, Map<ClearingFirm, MarginableSymbolsList> symbolsByClearing) {
        this.version = version;
        // The empty case is built from the enum class because the EnumMap copy constructor throws
        // IllegalArgumentException for an empty map that is not itself an EnumMap, since it cannot
        // learn the key type from it.
        if (symbolsByClearing.isEmpty()) {
            this.symbolsByClearing = new EnumMap<>(ClearingFirm.class);
        } else {
            this.symbolsByClearing = new EnumMap<>(symbolsByClearing);
        }
    }

    /**
     * Example: a snapshot built with a list for one firm returns the empty list, not null, for
     * every other firm.
     */
    public MarginableSymbolsList getMarginableSymbolsList(ClearingFirm clearingFirm) {
        return symbolsByClearing.getOrDefault(clearingFirm, MarginableSymbolsList.EMPTY);
    }

    public ConfigurationVersion getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "MarginableSymbolsConfiguration{" +
                "version=" + version +
                ", symbolsByClearing=" + symbolsByClearing +
                '}';
    }
}
