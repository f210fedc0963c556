package com.fenvetro.tos.ui.user.thinkstuff.filters;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.messages.ThinkStuffMessage;
import com.fenvetro.tos.ui.user.centrals.thinkstuff.ThinkStuffSymbolExtractor;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.util.Collections;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Filters Think Stuff messages by symbols. For composite symbols, children symbols also are taken into account.
 * A message symbol also matches when the underlying or product symbol of its instrument is among the symbols;
 * option instruments match this way only if option derivatives are accepted.
 * If symbols==null, all messages are accepted.
 */
public class ThinkStuffSymbolFilter implements ThinkStuffFilter {
    private final ThinkStuffSymbolExtractor symbolExtractor = new ThinkStuffSymbolExtractor();

    private final Set<String> symbols;

    private final boolean acceptOptionDerivatives;

    private final Function<String, Instrument> instrumentProvider;

    /**
     * A null symbol set means the filter accepts every message.
     */
    public ThinkStuffSymbolFilter(Set<String> compositeSymbols, boolean acceptOptionDerivatives, Function<String, Instrument> instrumentProvider) {
        // Composite symbols are split into their child symbols once here, so accept does only set
        // lookups; null stays null.
        symbols = unfoldCompositeSymbols(compositeSymbols);
        this.acceptOptionDerivatives = acceptOptionDerivatives;
        this.instrumentProvider = instrumentProvider;
    }

    public Set<String> getSymbols() {
        return symbols == null ? null : Collections.unmodifiableSet(symbols);
    }

    private Set<String> unfoldCompositeSymbols(Set<String> symbols) {
        if (symbols == null) {
            return null;
        }

        return symbols.stream()
                .flatMap(s -> CompositeSymbolUtils.parseCompositeToSymbols(s).stream())
                .collect(Collectors.toSet());
    }

    @Override
    public boolean accept(ThinkStuffMessage message) {
        if (symbols == null) {
            return true;
        }

        // A message passes if any of its extracted symbols matches; a message with no extracted
        // symbols is rejected.
        return symbolExtractor.getSymbols(message).stream().anyMatch(this::accept);
    }

    private boolean accept(String symbol) {
        // A direct match wins before any instrument lookup, so an option symbol listed directly is
        // accepted even when option derivatives are not.
        if (symbols.contains(symbol)) {
            return true;
        }

        Instrument instrument = instrumentProvider.apply(symbol);

        // A symbol the provider cannot resolve matches only directly.
        if (instrument == null) {
            return false;
        }

        // Options are excluded only from matching by underlying or product symbol.
        if (!acceptOptionDerivatives && instrument.isOption()) {
            return false;
        }

        return symbols.contains(instrument.getUnderlyingSymbol()) || symbols.contains(instrument.getProductSymbol());
    }
}
