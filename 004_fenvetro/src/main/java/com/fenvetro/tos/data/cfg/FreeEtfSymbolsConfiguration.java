/*
 * Versioned snapshot of free ETF symbol lists per clearing firm, together with the office and rep
 * codes that are excluded from free ETFs. Both maps are wrapped read-only rather than copied, so
 * the snapshot offers no way to change them, but the wrappers are views that still read through to
 * the maps passed in. Exclusion checks look up the set for a code type and test whether the code
 * is in it.
 */
package com.fenvetro.tos.data.cfg;

import com.fenvetro.tos.data.etf.FreeEtfSymbolsList;
import com.fenvetro.tos.enums.ClearingFirm;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Aggregates groups of free ETF symbols for all clearing firms in one instance.
 * The instance is replaced atomically.
 */
public class FreeEtfSymbolsConfiguration implements Serializable {
    private static final long serialVersionUID = 8303030004218410767L;

    /**
     * Zero version with no lists and no exclusions; readResolve in the subclass makes
     * deserialization return this same instance.
     */
    public static final FreeEtfSymbolsConfiguration DEFAULT = new DefaultConfiguration();

    private final ConfigurationVersion version;
    private final Map<ClearingFirm, FreeEtfSymbolsList> symbolsByClearing;
    private final Map<FreeEtfExclusionType, Set<String>> freeEtfExclusions;

    private static class DefaultConfiguration extends FreeEtfSymbolsConfiguration {
        private static final long serialVersionUID = 8611598030991249628L;

        private DefaultConfiguration() {
            super(ConfigurationVersion.ZERO_VERSION, Collections.emptyMap(), Collections.emptyMap());
        }

        protected Object readResolve() {
            return DEFAULT;
        }
    }

    public FreeEtfSymbolsConfiguration(
        ConfigurationVersion version,
        Map<ClearingFirm, FreeEtfSymbolsList> symbolsByClearing,
        Map<FreeEtfExclusionType, Set<String>> freeEtfExclusions
    ) {
        this.version = version;
        this.symbolsByClearing = Collections.unmodifiableMap(symbolsByClearing);
        this.freeEtfExclusions = Collections.unmodifiableMap(freeEtfExclusions);
    }

    public ConfigurationVersion getVersion() {
        return version;
    }

    /**
     * Unlike the borrow and marginable configurations there is no fallback here: a firm without a
     * list yields null, as does every firm in DEFAULT.
     */
    public FreeEtfSymbolsList getFreeEtfSymbolsList(ClearingFirm clearingFirm) {
        return symbolsByClearing.get(clearingFirm);
    }

    public boolean isOfficeCodeExcluded(String officeCode) {
        return isExcluded(FreeEtfExclusionType.OFFICE_CODE, officeCode);
    }

    public boolean isRepCodeExcluded(String repCode) {
        return isExcluded(FreeEtfExclusionType.REP_CODE, repCode);
    }

    /**
     * A code is excluded only when its type has a set and that set holds the code, and the
     * containsKey check keeps a missing type from reaching contains on null. Example: with
     * exclusions {OFFICE_CODE: {A1}}, office A1 is excluded and no rep code is.
     */
    private boolean isExcluded(@NotNull FreeEtfExclusionType freeEtfExclusionType, String code) {
        return freeEtfExclusions.containsKey(freeEtfExclusionType) &&
            freeEtfExclusions.get(freeEtfExclusionType).contains(code);
    }

    @Override
    public String toString() {
        // Prints only the version, not the lists or exclusions.
        return "FreeEtfSymbolsConfiguration{" +
            "version=" + version +
            '}';
    }
}
