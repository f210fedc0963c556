package com.fenvetro.tos.util.composite;

import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * A class consisting of common utility methods used to work with {@link CompositeSymbol} in order to
 * get different information from them.
 */
public class CompositeSymbolUtils {

    /**
     * Empty constructor.
     */
    private CompositeSymbolUtils() { }

    /**
     * Parses the provided symbol and converts it into the order legs with the help of provided mapper.
     *
     * @param compositeSymbol the symbol which represents composite instrument that should be parsed.
     *
     * @param symbolToInstrumentMapper the function that should be used in order to map symbols parsed
     * from composite symbol string and created instruments.
     *
     * @return the {@link OrderLeg} list that the provided composite symbol consists of.
     */
    public static List<OrderLeg> toOrderLegs(String compositeSymbol, Function<String, Instrument> symbolToInstrumentMapper) {
        // Returns a new mutable empty list, so toOrderData can still sort it.
        if (compositeSymbol == null) {
            return new ArrayList<>(0);
        }

        // Unlike parseCompositeToSymbols and isFuturesSpread, this method catches no
        // IllegalArgumentException from parsing.
        CompositeSymbol composite = CompositeSymbol.parseSymbol(compositeSymbol);
        List<OrderLeg> legs = new ArrayList<>(composite.getComponentCount());

        for (CompositeSymbol.Component component : composite) {
            // Components the mapper maps to null are dropped, so the result can have fewer legs
            // than the symbol has components.
            Instrument instrument = symbolToInstrumentMapper.apply(component.getSymbol());
            if (instrument != null) {
                legs.add(new OrderLeg(instrument, component.getWeight()));
            }
        }
        return legs;
    }

    /**
     * Parses the provided symbol which represents composite one into order data available for that composite with
     * the help of provided mapper. The legs are sorted, the spread is detected from them and a limit order
     * type is used.
     *
     * @param compositeSymbol the symbol which represents composite instrument that should be parsed.
     *
     * @param symbolToInstrumentMapper the function that should be used in order to map symbols parsed
     * from composite symbol string and created instruments.
     *
     * @return the {@link OrderData} object that the provided composite symbol consists of or null if composite
     * symbol could not be recognized as a spread.
     */
    public static OrderData toOrderData(String compositeSymbol, Function<String, Instrument> symbolToInstrumentMapper) {
        List<OrderLeg> legs = toOrderLegs(compositeSymbol, symbolToInstrumentMapper);
        // Sorts in place. The sorted order is what getSpread examines and what OrderData receives.
        Collections.sort(legs, CompositeLeg.LEG_COMPARATOR);
        final Spread spread = SpreadUtil.getSpread(legs);

        return spread != null ? new OrderData(spread, OrderType.LIMIT, legs) : null;
    }

    /**
     * This method creates a list of symbols, which represents the provided composite symbol parsed by the rules of {@link CompositeSymbol}.
     *
     * @param compositeSymbol the symbol which represents composite instrument that should be parsed.
     *
     * @return a list of symbols parsed from the provided composite symbol.
     */
    public static List<String> parseCompositeToSymbols(String compositeSymbol) {
        try {
            CompositeSymbol cs = CompositeSymbol.parseSymbol(compositeSymbol);
            // LinkedHashSet removes repeated symbols and keeps first-seen order, so A, B, A
            // becomes A, B. A null parse result and a parse failure both give an empty mutable
            // list.
            return cs != null ? new ArrayList<>(new LinkedHashSet<>(cs.getSymbols())) : new ArrayList<>(0);
        } catch (IllegalArgumentException e) {
            return new ArrayList<>(0);
        }
    }

    /**
     * Null so that Objects.equals in isFuturesSpread matches it, and any root is then accepted.
     */
    public static final String ANY_ROOT = null;

    /**
     * Calculates if the components of the provided composite symbol are all valid according to the provided validator.
     * If the symbol provided is simple symbol (non-composite one), it should also be valid according to the provided validator.
     *
     * @param compositeSymbol the symbol which represents composite instrument that should be checked.
     *
     * @param validity the validity checker used to check if the components are valid and fit for platform usage.
     *
     * @return true if all the components are valid and fit for the application usage according to the provided checker,
     * or if the symbol is null or cannot be parsed, and false otherwise.
     */
    @Contract("null,_->true")
    public static boolean isAllValid(String compositeSymbol, @NotNull Function<String, Instrument> validity) {
        if (compositeSymbol == null) {
            return true;
        }
        try {
            // Every component must map to a non-null instrument. allMatch stops at the first null
            // and returns true for no symbols.
            return CompositeSymbol.parseSymbol(compositeSymbol)
                .getSymbols()
                .stream()
                .map(validity)
                .allMatch(i -> i != null);
        } catch (IllegalArgumentException i) {
            // invalid composite symbol
            return true;
        }
    }

    /**
     * Extracts underlying root symbol from the first component of the provided composite symbol according to the provided
     * mapper.
     *
     * @param compositeSymbol the symbol which represents composite instrument that should be parsed.
     *
     * @param symbolToInstrumentMapper the function that should be used in order to map symbols parsed
     * from composite symbol string and created instruments.
     *
     * @return the underlying root symbol of the first component of the provided composite symbol or null if
     * it is not present.
     */
    public static String getBaseSymbol(String compositeSymbol, Function<String, Instrument> symbolToInstrumentMapper) {
        if (compositeSymbol == null || compositeSymbol.isEmpty()) {
            return null;
        }

        CompositeSymbol composite = CompositeSymbol.parseSymbol(compositeSymbol);
        if (composite == null || composite.isEmpty()) {
            return null;
        }

        // Only the first component decides the base symbol.
        Instrument instrument = symbolToInstrumentMapper.apply(composite.getSymbol(0));
        return instrument == null ? null : instrument.getUnderlyingInstrument().getRootSymbol();
    }

    /**
     * Calculates if a composite symbol is a futures spread or not.
     *
     * @param compositeSymbol the symbol which represents composite instrument that should be parsed.
     *
     * @param symbolRoot the root symbol of future spread or {@link #ANY_ROOT} if the root of the
     * futures does not matter (and the check should be applied just to futures spread of two components).
     *
     * @return {@code true} if there are only two futures in the composite, both have the same futures root
     * and that root equals the provided one, unless {@link #ANY_ROOT} is given.
     */
    public static boolean isFuturesSpread(String compositeSymbol, String symbolRoot) {
        try {
            // Null or empty returns false without parsing. Parse failures also give false.
            if (compositeSymbol == null || compositeSymbol.isEmpty()) {
                return false;
            }

            CompositeSymbol cs = CompositeSymbol.parseSymbol(compositeSymbol);
            return isFuturesSpread(cs, symbolRoot);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isFuturesSpread(CompositeSymbol cs, String symbolRoot) {
        // Short-circuiting means getSymbol(1) is reached only with exactly two components. Only
        // the first symbol's root is compared, because the pair check already requires both roots
        // to match.
        return cs != null && cs.isFuturesSpread() && cs.getComponentCount() == 2 &&
            isFuturesSpreadPair(cs.getSymbol(0), cs.getSymbol(1)) &&
            (Objects.equals(symbolRoot, ANY_ROOT) || SymbolUtil.getFuturesRootSymbol(cs.getSymbol(0)).equals(symbolRoot));
    }

    /**
     * Calculates if a couple of symbols represented by {@code firstSymbol} and {@code secondSymbol}
     * could be treated as futures spread pair. This one could be done just if both these symbols are
     * futures contracts and their futures root symbols are the same.
     *
     * @param firstSymbol a symbol that should be checked if it futures symbol and has the same underlying as {@code secondSymbol}.
     *
     * @param secondSymbol a symbol that should be checked if it futures symbol and has the same underlying as {@code firstSymbol}.
     *
     * @return {@code true} if futures root symbols of {@code firstSymbol} and {@code secondSymbol} are the same and {@code false} otherwise.
     */
    public static boolean isFuturesSpreadPair(String firstSymbol, String secondSymbol) {
        // Root symbols are looked up only after both symbols pass the futures check, through &&
        // short-circuiting.
        return SymbolUtil.isFuturesSymbol(firstSymbol) && SymbolUtil.isFuturesSymbol(secondSymbol) &&
            SymbolUtil.getFuturesRootSymbol(firstSymbol).equals(SymbolUtil.getFuturesRootSymbol(secondSymbol));
    }
}
