/*
 * Describes how the expected price ranges change from one version number to the next, as sets of
 * created, updated and deleted ranges collected by the nested Builder. extract pulls such a delta
 * out of a cache message after checking the cache ID and opcode. applyTo merges it into a snapshot
 * taken at exactly the old version and yields a new ExpectedPriceRanges at the new version. Any
 * mismatch is logged and yields nothing.
 */
package com.fenvetro.tos.data.risks;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.cfg.ConfigurationVersion;
import com.fenvetro.tos.messages.CacheMessage;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntMap;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.Nullable;

@Immutable
public class ExpectedPriceRangesDelta implements Serializable {
    private static final long serialVersionUID = -124360571109143497L;

    private static final Logging log = Logging.getLogging(ExpectedPriceRangesDelta.class);

    private final long oldVersion;
    private final long newVersion;
    private final Set<ExpectedPriceRange> created;
    private final Set<ExpectedPriceRange> updated;
    private final Set<ExpectedPriceRange> deleted;

    private ExpectedPriceRangesDelta(long oldVersion, long newVersion, Set<ExpectedPriceRange> created,
        Set<ExpectedPriceRange> updated, Set<ExpectedPriceRange> deleted)
    {
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        // Read-only views over the builder's sets; ranges the builder adds after build() still
        // appear here.
        this.created = Collections.unmodifiableSet(created);
        this.updated = Collections.unmodifiableSet(updated);
        this.deleted = Collections.unmodifiableSet(deleted);
    }

    @Nullable
    public static ExpectedPriceRangesDelta extract(CacheMessage message) {
        return extract(message.getCacheId(), message.getOpcode(), message.getData());
    }

    @Nullable
    public static ExpectedPriceRangesDelta extract(Object cacheId, int opcode, Object data) {
        // Only the "ExpectedPriceRange" cache is accepted; any other ID is logged and gives null.
        if (!"ExpectedPriceRange".equals(cacheId)) {
            log.warn("Illegal cache ID " + cacheId);
            return null;
        }
        // Data of another type gives null without a warning; a delta sent with an opcode other
        // than 2 is logged and rejected.
        if (data instanceof ExpectedPriceRangesDelta) {
            if (opcode != 2) {
                log.warn("Illegal opcode " + opcode + ", expected 2");
                return null;
            }
            return (ExpectedPriceRangesDelta) data;
        }
        return null;
    }

    /**
     * Collects symbols from all three sets into one set, so repeats collapse; ranges built without
     * a symbol contribute null.
     */
    public Collection<String> getAffectedInstrumentSymbols() {
        Set<String> symbols = Stream.concat(Stream.concat(created.stream(), updated.stream()), deleted.stream())
            .map(ExpectedPriceRange::getSymbol).collect(Collectors.toSet());
        return Collections.unmodifiableSet(symbols);
    }

    public Optional<ExpectedPriceRanges> applyTo(ConfigurationVersion version, Collection<ExpectedPriceRange> items) {
        // A snapshot already at or past newVersion has nothing to gain from this delta.
        if (!version.isBefore(newVersion)) {
            log.warn("Diff is outdated, " + this + ", " + version);
            return Optional.empty();
        }

        // The snapshot must be exactly at oldVersion: a 5-to-6 delta applies to version 5, while
        // versions 4 and 6 are rejected.
        if (version.isBefore(oldVersion) || version.isAfter(oldVersion)) {
            log.warn("Versions don't match, " + this + ", " + version);
            return Optional.empty();
        }

        // Keyed by instrument id, so if items repeat an id the last one wins.
        IntMap<ExpectedPriceRange> groupedByInstrumentId = new IntHashMap<>();

        items.forEach(epr -> groupedByInstrumentId.put(epr.getInstrumentId(), epr));
        // Deletes run before creates, so a range deleted and re-created under the same id ends up
        // present; updates only replace ids already present, so an update for an absent id is
        // dropped.
        deleted.forEach(epr -> groupedByInstrumentId.remove(epr.getInstrumentId()));
        created.forEach(epr -> groupedByInstrumentId.put(epr.getInstrumentId(), epr));
        updated.forEach(epr -> groupedByInstrumentId.computeIfPresent(epr.getInstrumentId(), (ignore1, ignore2) -> epr));

        // The result gets its version from the long constructor, via
        // ConfigurationVersion.getCurrentVersion(newVersion).
        return Optional.of(new ExpectedPriceRanges(groupedByInstrumentId.values(), newVersion));
    }

    @Override
    public String toString() {
        return "ExpectedPriceRangesDelta{" +
            "oldVersion=" + oldVersion +
            ", newVersion=" + newVersion +
            ", created=" + created.size() +
            ", updated=" + updated.size() +
            ", deleted=" + deleted.size() +
            '}';
    }

    /**
     * Collects ranges into hash sets, so a range added twice, or two ranges with the same id and
     * bounds, is kept once.
     */
    public static final class Builder {
        private final long oldVersion;
        private final long newVersion;
        private final Set<ExpectedPriceRange> created = new HashSet<>();
        private final Set<ExpectedPriceRange> updated = new HashSet<>();
        private final Set<ExpectedPriceRange> deleted = new HashSet<>();

        public Builder(long oldVersion, long newVersion) {
            this.oldVersion = oldVersion;
            this.newVersion = newVersion;
        }

        public Builder addCreated(Collection<ExpectedPriceRange> created) {
            this.created.addAll(created);
            return this;
        }

        public Builder addUpdated(Collection<ExpectedPriceRange> updated) {
            this.updated.addAll(updated);
            return this;
        }

        public Builder addDeleted(Collection<ExpectedPriceRange> deleted) {
            this.deleted.addAll(deleted);
            return this;
        }

        /**
         * Hands over the builder's own sets, which the delta then wraps as read-only views.
         */
        public ExpectedPriceRangesDelta build() {
            return new ExpectedPriceRangesDelta(
                oldVersion, newVersion, created, updated, deleted
            );
        }

    }

}
