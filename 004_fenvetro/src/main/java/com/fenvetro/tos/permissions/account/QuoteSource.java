package com.fenvetro.tos.permissions.account;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * Permission indicating whether or not data is available for a given instrument.
 * Quote sources are complex entities that represent an aggregation of symbols.
 * <p>
 * Instruments are mapped from exchanges to quote sources via
 * {@link #extractQuoteSource(Instrument)}
 */
public enum QuoteSource {
    /** Other instruments not covered by the QuoteSource enum. */
    OTHER(LocalizerHook.getString_u("commoninstrument.permissions.account.QuoteSource.Other", "Other")),

    /** FOREX instruments */
    FOREX(LocalizerHook.getString_u("commoninstrument.permissions.account.QuoteSource.Forex", "Forex")),

    /** The LIFFE futures exchange. */
    @NonNls LIFFE("LIFFE"),

    /** The ICE Futures exchange. */
    @NonNls ICE("ICE"),

    /** The ICE Futures Europe exchange. */
    @NonNls ICE_EU("ICE EU"),

    /** The Chicago Mercantile Exchange. */
    @NonNls CME("CME"),

    /** The CFE futures exchange. */
    @NonNls CFE("CFE"),

    /** All futures exchanges. */
    FUTURES(LocalizerHook.getString_u("commoninstrument.permissions.account.QuoteSource.Futures", "Futures and futures options"),
            CME, ICE, ICE_EU, LIFFE, CFE),

    /** Eq options from all exchanges. */
    OPTIONS(LocalizerHook.getString_u("commoninstrument.permissions.account.QuoteSource.Options", "Equity options")),

    /** The New York Stock Exchange. */
    @NonNls NYSE("NYSE"),

    /** NASDAQ. */
    @NonNls NASDAQ("NASDAQ"),

    /** The American Stock Exchange. */
    @NonNls AMEX("AMEX"),

    /** The aggregated stock exchanges. */
    STOCK(LocalizerHook.getString_u("commoninstrument.permissions.account.QuoteSource.Stock", "Stock"), AMEX, NASDAQ, NYSE),

    /** The Level 1 quote source from which all of the other quote sources are derived. */
    LEVEL1(LocalizerHook.getString_u("commoninstrument.permissions.account.QuoteSource.Level1", "Level I"), STOCK, FOREX, FUTURES, OPTIONS, OTHER),

    /** The Level 2 quote source. */
    LEVEL2(LocalizerHook.getString_u("commoninstrument.permissions.account.QuoteSource.Level2", "Level II"));

    private final String description;
    private final QuoteSource[] subSources;

    /** The source depth. */
    private Integer sourceDepth;

    /**
     * A composite may only list constants declared above it, because enum constants are built in
     * declaration order.
     */
    QuoteSource(String description, QuoteSource... subSources) {
        this.description = description;
        this.subSources = subSources;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Determines whether this quote source contains the quote source provided
     * through a simple iteration of its children. Simple sources are compared
     * directly by equality.
     *
     * @param quoteSource A quote source.
     * @return {@code true} if the parameter is a subsource of this quote source.
     */
    public boolean contains(QuoteSource quoteSource) {
        // The check recurses through nested composites, so LEVEL1.contains(NYSE) is true via
        // STOCK. LEVEL2.contains(NYSE) is false.
        for (QuoteSource subQuoteSource : subSources) {
            if(subQuoteSource.contains(quoteSource)){
                return true;
            }
        }

        return (quoteSource == this);
    }

    /**
     * Returns {@code true} if and only if this is a composite entity
     * that is a sum of subentities and thus requires additional expansion
     * to find simple quote sources.
     *
     * @return {@code true} if and only if this is a composite entity.
     * @see #getSimpleSubSources()
     */
    public boolean isComplex() {
        return subSources.length != 0;
    }

    /**
     * Provides the source depth of this quote source.
     *
     * @return The quote source depth.
     */
    public int getSourceDepth() {
        // LEVEL2 sits outside the LEVEL1 tree, so it is fixed at 0. A search from LEVEL1 would
        // give -1 for it.
        if (this == LEVEL2) {
            return 0;
        } else if (this.sourceDepth == null) {
            this.sourceDepth = calculateSourceDepth(LEVEL1, this);
        }

        return this.sourceDepth;
    }

    /**
     * Depth-first search from firstSource. It returns the number of edges to secondSource, or -1
     * if that source is not below it.
     */
    private static int calculateSourceDepth(QuoteSource firstSource, QuoteSource secondSource) {

        if (firstSource == secondSource) {
            return 0;
        }

        for (QuoteSource source : firstSource.subSources) {
            final int sourceDepth = calculateSourceDepth(source, secondSource);

            if (sourceDepth >= 0) {
                return sourceDepth + 1;
            }
        }

        return -1;
    }

    /**
     * Returns all subsources as a set that are not composite sources.
     *
     * @return The set of simple subsources.
     * @see #isComplex()
     */
    public Set<QuoteSource> getSimpleSubSources() {
        return extractSimpleSubSources(this);
    }

    public static QuoteSource extractQuoteSource(Instrument instrument) {
        Exchange exchange = instrument.getListedExchange();
        return exchange.getQuoteSource();
    }

    /**
     * A source with no children yields itself. NYSE gives {NYSE}, and LEVEL1 gives its 11 leaves.
     */
    private static Set<QuoteSource> extractSimpleSubSources(QuoteSource quoteSource) {
        EnumSet<QuoteSource> subSources = EnumSet.noneOf(QuoteSource.class);

        for (QuoteSource subSource : quoteSource.subSources) {
            subSources.addAll(extractSimpleSubSources(subSource));
        }
        // An empty set can only come from a source with no children, since every recursive call
        // yields at least one source.
        if (subSources.isEmpty()) {
            subSources.add(quoteSource);
        }
        return subSources;
    }

    public Set<QuoteSource> getSubSources() {
        return subSources == null ? Collections.emptySet()
                : subSources.length == 0 ? EnumSet.noneOf(QuoteSource.class) : EnumSet.copyOf(Arrays.asList(subSources));
    }
}
