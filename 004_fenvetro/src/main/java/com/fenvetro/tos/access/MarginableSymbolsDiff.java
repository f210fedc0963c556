/*
 * Applies cache messages to the marginable symbols configuration. The static entry point checks
 * the cache ID and opcode, then either applies a versioned per-firm symbol delta or checks a bare
 * version message. Every path returns a Result, which callers handle through the chained ifApplied
 * and ifIgnored callbacks.
 */
package com.fenvetro.tos.access;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.cfg.ConfigurationVersion;
import com.fenvetro.tos.data.cfg.MarginableSymbolsConfiguration;
import com.fenvetro.tos.data.mrp.MarginableSymbolsDelta;
import com.fenvetro.tos.data.mrp.MarginableSymbolsList;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.messages.CacheMessage;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.Nullable;

/**
 * Carries a delta from the configuration at oldVersion to the one at newVersion, so the receiver
 * can reject diffs that do not start from its own version.
 */
@Immutable
public class MarginableSymbolsDiff implements Serializable {
    private static final long serialVersionUID = 5353_570924_103816051L;

    private static final Logging log = Logging.getLogging(MarginableSymbolsDiff.class);

    private final long oldVersion;

    private final long newVersion;

    /**
     * Changes for the single clearing firm returned by getFirm; other firms are copied over
     * unchanged.
     */
    private final MarginableSymbolsDelta delta;

    public MarginableSymbolsDiff(long oldVersion, long newVersion, MarginableSymbolsDelta delta) {
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        this.delta = delta;
    }

    public static Result applyTo(@Nullable MarginableSymbolsConfiguration configuration, CacheMessage message) {
        return applyTo(configuration, message.getCacheId(), message.getOpcode(), message.getData());
    }

    /**
     * A diff payload needs opcode 2 and a version payload needs opcode 1; any other cache ID,
     * opcode or payload type is logged and SKIPPED. A version payload yields IGNORED when there is
     * no configuration or when it is after the configuration's version, and SKIPPED as outdated
     * otherwise.
     */
    public static Result applyTo(
            @Nullable MarginableSymbolsConfiguration configuration,
            @Nullable Object cacheId, int opcode, @Nullable Object data
    ) {
        if (!"MarginableSymbolsConfiguration".equals(cacheId)) {
            log.warn("Illegal cache ID " + cacheId);
            return Result.SKIPPED;
        }
        if (data instanceof MarginableSymbolsDiff) {
            if (opcode != 2) {
                log.warn("Illegal opcode " + opcode + ", expected 2");
                return Result.SKIPPED;
            }
            MarginableSymbolsDiff diff = (MarginableSymbolsDiff) data;
            return diff.applyTo(configuration);
        }
        if (data instanceof ConfigurationVersion) {
            if (opcode != 1) {
                log.warn("Illegal opcode " + opcode + ", expected 1");
                return Result.SKIPPED;
            }
            if (configuration == null) {
                return Result.IGNORED;
            }
            ConfigurationVersion version = (ConfigurationVersion) data;
            if (version.isAfter(configuration.getVersion())) {
                return Result.IGNORED;
            }
            log.warn("Cache message is outdated, " + version + ", " + configuration.getVersion());
            return Result.SKIPPED;
        }
        log.warn("Illegal cache message " + new CacheMessage(cacheId, opcode, data));
        return Result.SKIPPED;
    }

    @Override
    public String toString() {
        return "MarginableSymbolsDiff{" +
                "oldVersion=" + oldVersion +
                ", newVersion=" + newVersion +
                ", delta=" + delta +
                '}';
    }

    /**
     * Applies only when the configuration's version is before newVersion and neither before nor
     * after oldVersion. A version not before newVersion means the diff is already included, so it
     * is SKIPPED. A mismatch with oldVersion, or a null configuration, yields IGNORED instead.
     */
    private Result applyTo(@Nullable MarginableSymbolsConfiguration configuration) {
        if (configuration == null) {
            log.warn("Configuration is null, " + this);
            return Result.IGNORED;
        }
        ConfigurationVersion confVersion = configuration.getVersion();
        if (!confVersion.isBefore(newVersion)) {
            log.warn("Diff is outdated, " + this + ", " + confVersion);
            return Result.SKIPPED;
        }
        if (confVersion.isBefore(oldVersion) || confVersion.isAfter(oldVersion)) {
            log.warn("Versions don't match, " + this + ", " + confVersion);
            return Result.IGNORED;
        }
        // Copies every firm's symbols into new sets before the delta is applied, so the given
        // configuration's lists stay untouched and each firm in ClearingFirm.VALUES appears in the
        // result.
        SymbolsByClearing symbolsByClearing = new SymbolsByClearing();
        ClearingFirm.VALUES.forEach(firm -> symbolsByClearing.add(firm, configuration.getMarginableSymbolsList(firm)));
        symbolsByClearing.add(delta);
        return new Result(symbolsByClearing.toConfiguration(newVersion));
    }

    /**
     * An applied result holds a configuration, IGNORED sets only the flag, and SKIPPED holds
     * neither, so it triggers no callback.
     */
    public static final class Result {
        private static final Result SKIPPED = new Result(null, false);
        private static final Result IGNORED = new Result(null, true);

        @Nullable
        private final MarginableSymbolsConfiguration configuration;

        private final boolean ignored;

        private Result(MarginableSymbolsConfiguration configuration) {
            this(configuration, false);
        }

        private Result(@Nullable MarginableSymbolsConfiguration configuration, boolean ignored) {
            this.configuration = configuration;
            this.ignored = ignored;
        }

        /**
         * Returns this so ifIgnored can be chained after it.
         */
        public Result ifApplied(Consumer<MarginableSymbolsConfiguration> action) {
            if (configuration != null) {
                action.accept(configuration);
            }
            return this;
        }

        public Result ifIgnored(Runnable action) {
            if (ignored) {
                action.run();
            }
            return this;
        }
    }

    private static final class SymbolsByClearing {
        private final Map<ClearingFirm, Set<String>> data = new EnumMap<>(ClearingFirm.class);

        /**
         * Creates an empty set on first access, so a firm with no entry yet reads as having no
         * symbols.
         */
        Set<String> getSymbols(ClearingFirm firm) {
            return data.computeIfAbsent(firm, ignore -> new HashSet<>());
        }

        void add(ClearingFirm firm, MarginableSymbolsList list) {
            getSymbols(firm).addAll(list.getMarginableSymbols());
        }

        /**
         * An incremental delta removes before it adds; a full delta clears first, so its added
         * symbols become the whole list. With {A, B}, removing B and adding C gives {A, C}, and a
         * full delta adding C gives {C}.
         */
        void add(MarginableSymbolsDelta delta) {
            Set<String> symbols = getSymbols(delta.getFirm());
            if (delta.isIncremental()) {
                symbols.removeAll(delta.getRemoved());
            } else {
                symbols.clear();
            }
            symbols.addAll(delta.getAdded());
        }

        MarginableSymbolsConfiguration toConfiguration(long version) {
            Map<ClearingFirm, MarginableSymbolsList> symbolsByClearing = new EnumMap<>(ClearingFirm.class);
            data.forEach((firm, list) -> symbolsByClearing.put(firm, new MarginableSymbolsList(list)));
            return new MarginableSymbolsConfiguration(ConfigurationVersion.getCurrentVersion(version),
                symbolsByClearing);
        }
    }
}
