/*
 * Pairs a read-only collection of expected price ranges with the configuration version they belong
 * to, as produced when a delta is applied.
 */
package com.fenvetro.tos.data.risks;

import com.fenvetro.tos.data.cfg.ConfigurationVersion;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import net.jcip.annotations.Immutable;

@Immutable
public class ExpectedPriceRanges implements Serializable {

    private static final long serialVersionUID = 1295954588696692105L;

    private final Collection<ExpectedPriceRange> values;
    private final ConfigurationVersion version;

    public ExpectedPriceRanges(Collection<ExpectedPriceRange> values, long version) {
        // The raw number goes through ConfigurationVersion.getCurrentVersion.
        this(values, ConfigurationVersion.getCurrentVersion(version));
    }

    public ExpectedPriceRanges(Collection<ExpectedPriceRange> values, ConfigurationVersion version) {
        // This is a read-only view, so later changes the caller makes to the passed collection
        // still show through it.
        this.values = Collections.unmodifiableCollection(values);
        this.version = version;
    }

    public Collection<ExpectedPriceRange> getValues() {
        return values;
    }

    public ConfigurationVersion getVersion() {
        return version;
    }

}
