package com.fenvetro.tos.util;

import com.fenvetro.tos.data.Instrument;

import java.util.function.Function;

public class FutureUtil {

    private FutureUtil() {}

    /**
     * A process-wide switch. When false, toTwoDigitNotation returns the symbol unchanged.
     */
    private static boolean enabled = true;

    public static String toTwoDigitNotation(String symbol) {
        return enabled ? SymbolUtil.toTwoDigitNotation(symbol) : symbol;
    }

    public static void setEnabled(boolean enabled) {
        FutureUtil.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Applies the given transformation to each symbol in a composite symbol
     */
    public static String transformSymbolsInComposite(String symbol, Function<String, String> transformation) {
        // Any failure while parsing or transforming returns the input symbol unchanged.
        try {
            CompositeSymbol composite = CompositeSymbol.parseSymbol(symbol);
            boolean changed = false;
            CompositeSymbol.Builder builder = new CompositeSymbol.Builder();
            // A leading '=' marks a futures spread, and the rebuilt symbol keeps that mark.
            builder.setFuturesSpread(symbol.startsWith(String.valueOf('=')));
            for (CompositeSymbol.Component component : composite) {
                String originalSymbol = component.getSymbol();
                String convertedSymbol = transformation.apply(originalSymbol);
                changed |= !convertedSymbol.equals(originalSymbol);
                builder.add(convertedSymbol, component.getWeight());
            }
            // A single-component symbol is always rebuilt. A composite with no changed component
            // returns the input text exactly as it was.
            if (builder.isSingular() || changed) {
                return builder.toString();
            }
        } catch (Exception ignored) {}
        return symbol;
    }

    /**
     * Drops the default namespace from the symbol.
     */
    public static String dropDefaultNamespace(String symbol) {
        // Null in gives null out.
        if (symbol == null) {
            return null;
        }
        return transformSymbolsInComposite(symbol, s -> {
            if (isDefaultNamespace(s)) {
                return SymbolUtil.dropNamespace(s);
            } else {
                return s;
            }
        });
    }

    /**
     * Drops the default namespace for futures and future options from the symbol.
     * For other instruments, the underlying (i.e. symbol) symbol is used.
     * @param symbol the symbol that could carry the namespace
     * @param instrumentProvider the function that gets instrument by symbol
     */
    public static String dropDefaultNamespace(String symbol, Function<String, Instrument> instrumentProvider) {
        return transformSymbolsInComposite(symbol, s -> {
            Instrument instrument = instrumentProvider.apply(s);
            // for non-futures, the underlying (i.e. symbol) symbol is compared
            // instead of the product symbol
            String simpleSymbol = getSymbolOrProductSymbol(instrument, s);
            // The namespace test uses the product symbol for futures, but the namespace is dropped
            // from the component symbol itself.
            if (isDefaultNamespace(simpleSymbol)) {
                return SymbolUtil.dropNamespace(s);
            } else {
                return s;
            }
        });
    }

    /**
     * Drops the default namespace for futures and future options from the symbol.
     * For other instruments, the underlying (i.e. symbol) symbol is used.
     * @param instrument the instrument used for every symbol in the composite
     * @param symbol the symbol that could carry the namespace
     */
    public static String dropDefaultNamespace(Instrument instrument, String symbol) {
        // Every component of a composite is resolved to this same instrument.
        return dropDefaultNamespace(symbol, s -> instrument);
    }

    public static boolean isDefaultNamespace(String symbol) {
        // A symbol is in the default namespace when dropping its namespace and restoring it gives
        // the same symbol back.
        String withoutNamespace = SymbolUtil.dropNamespace(symbol);
        return SymbolUtil.restoreNamespace(withoutNamespace).equals(symbol);
    }

    /**
     * @param instrument the instrument to get the product symbol from
     * @param symbol the symbol to return if the instrument isn't a future or a future option
     */
    public static String getSymbolOrProductSymbol(Instrument instrument, String symbol) {
        // for non-futures, the underlying (i.e. symbol) symbol is compared
        // instead of the product symbol
        if (instrument != null && instrument.isFutureOrFutureOption()) {
            // Futures and future options are compared by product symbol. Any other instrument, or
            // null, keeps the given symbol.
            symbol = instrument.getProductSymbol();
        }
        return symbol;
    }
}
