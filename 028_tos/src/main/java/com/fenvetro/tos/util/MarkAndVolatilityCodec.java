/*
 * Converts volatility parameters to and from one string of ';'-separated entries, each a label or
 * code, then ':', then a value. Eq and Fut carry the strategy codes for equities and futures,
 * Smile carries the smile-mark strategy code, and any other code is followed by the ','-joined
 * symbols overridden to it. Both directions pass through EncodedValues: decode fills it from text
 * and decodeVolatilityParameters resolves its codes, while encodeVolatilityParameters fills it
 * from parameters and encode writes the text.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.VolatilityOverride;
import com.fenvetro.tos.data.VolatilityParametersImpl;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class MarkAndVolatilityCodec {

    private static final String OVERRIDES_DELIMITER = ";";
    private static final String STRATEGY_SYMBOLS_DELIMITER = ":";
    private static final String SYMBOLS_DELIMITER = ",";
    private static final String EQUITIES_LABEL = "Eq";
    private static final String FUTURES_LABEL = "Fut";

    private static final String SMILE_MARK_LABEL = "Smile";

    private MarkAndVolatilityCodec() {}

    /**
     * A null input yields the shared default parameters; malformed entries make decode throw
     * IllegalArgumentException.
     */
    public static VolatilityParametersImpl decodeVolatilityParameters(String encoded) {
        EncodedValues decoded = decode(encoded);
        if (decoded == null) return VolatilityParametersImpl.DEFAULT_PARAMETERS;

        VolatilityCalculationStrategy forEquities = VolatilityCalculationStrategy.findByCode(decoded.forEquities);
        VolatilityCalculationStrategy forFutures = VolatilityCalculationStrategy.findByCode(decoded.forFutures);

        // Overrides whose code does not resolve to a strategy are dropped rather than failing the
        // whole decode.
        List<VolatilityOverride> overrides = decoded.overrides.entrySet().stream()
            .filter(s -> VolatilityCalculationStrategy.findByCode(s.getValue()) != null)
            .map(e -> new VolatilityOverride(e.getKey(), VolatilityCalculationStrategy.findByCode(e.getValue())))
            .collect(Collectors.toList());

        VolatilityCalculationStrategy smileMarkStrategy = VolatilityCalculationStrategy.findByCode(decoded.extraValues.get(SMILE_MARK_LABEL));
        // The legacy mark is chosen only when the Smile value resolves to a strategy that is not
        // arb-free.
        boolean useLegacyMarkForSmile = smileMarkStrategy != null && !smileMarkStrategy.isArbFree();

        // Missing or unresolved Eq and Fut codes fall back to LEGACY.
        return new VolatilityParametersImpl(
            forEquities != null ? forEquities : VolatilityCalculationStrategy.LEGACY,
            forFutures != null ? forFutures : VolatilityCalculationStrategy.LEGACY,
            overrides,
            useLegacyMarkForSmile
        );
    }

    private static EncodedValues decode(String encoded) {
        if (encoded == null) return null;

        String forEquities = null;
        String forFutures = null;
        Map<String, String> overrides = new HashMap<>();
        Map<String, String> extraValues = new HashMap<>();
        // An empty input string yields one empty entry, which parseOverrideData rejects.
        String[] rawOverrides = encoded.split(OVERRIDES_DELIMITER);

        for (String rawOverride : rawOverrides) {
            Pair<String, String> overrideData = parseOverrideData(rawOverride);
            String strategyCode = overrideData.getFirst();
            String delimitedSymbols = overrideData.getSecond();

            // A repeated Eq, Fut or Smile entry overwrites the earlier one.
            if (EQUITIES_LABEL.equals(strategyCode)) {
                forEquities = delimitedSymbols;
            } else if (FUTURES_LABEL.equals(strategyCode)) {
                forFutures = delimitedSymbols;
            } else if (SMILE_MARK_LABEL.equals(strategyCode)) {
                extraValues.put(SMILE_MARK_LABEL, delimitedSymbols);
            } else {
                if (strategyCode == null) {
                    throw new IllegalArgumentException("Can't resolve volatility calculation strategy '" +
                        strategyCode + "'");
                }
                // split drops trailing empty strings, so a value made only of commas such as ",,"
                // gives no symbols and is rejected, while an empty symbol inside, as in "a,,b", is
                // kept.
                String[] symbols = delimitedSymbols.split(SYMBOLS_DELIMITER);
                if (symbols.length == 0) {
                    throw new IllegalArgumentException("Illegal format of volatility override: " + rawOverride);
                }
                for (String symbol : symbols) {
                    // A symbol listed under two codes keeps the code of the later entry.
                    overrides.put(symbol, strategyCode);
                }
            }
        }
        EncodedValues encodedValues = new EncodedValues();
        encodedValues.forEquities = forEquities;
        encodedValues.forFutures = forFutures;
        encodedValues.overrides = overrides;
        encodedValues.extraValues = extraValues;
        return encodedValues;
    }

    public static String encodeVolatilityParameters(VolatilityParametersImpl volatilityParameters) {
        EncodedValues encodedValues = new EncodedValues();
        encodedValues.forEquities = volatilityParameters.getEquityVolatilityStrategy().getCode();
        encodedValues.forFutures = volatilityParameters.getFuturesVolatilityStrategy().getCode();
        // Collectors.toMap throws IllegalStateException if two overrides share a symbol, so
        // symbols must be unique.
        encodedValues.overrides = volatilityParameters.getOverrides().stream()
            .collect(Collectors.toMap(
                    VolatilityOverride::getSymbol,
                    o -> o.getStrategy().getCode()
                )
            );
        // Smile is always written, as LEGACY when the legacy flag is set and ARB_FREE otherwise.
        VolatilityCalculationStrategy osvMarkStrategy = volatilityParameters.isUseLegacyMarkForSmile() ?
            VolatilityCalculationStrategy.LEGACY : VolatilityCalculationStrategy.ARB_FREE;
        encodedValues.extraValues = new HashMap<>();
        encodedValues.extraValues.put(SMILE_MARK_LABEL, osvMarkStrategy.getCode());

        return encode(encodedValues);
    }

    private static String encode(EncodedValues encodedValues) {
        // Inverts the symbol-to-code map so each code is written once with all its symbols;
        // HashMap iteration leaves entry and symbol order unspecified.
        Map<String, List<String>> strategies2symbols = new HashMap<>();
        for (Map.Entry<String, String> override : encodedValues.overrides.entrySet()) {
            List<String> symbols = strategies2symbols.get(override.getValue());
            if (symbols == null)
                strategies2symbols.put(override.getValue(), symbols = new ArrayList<>());
            symbols.add(override.getKey());
        }

        StringBuilder sb = new StringBuilder();
        // Eq and Fut are always written, so the buffer always ends with a ';' for the final trim
        // to remove.
        sb.append(EQUITIES_LABEL).append(STRATEGY_SYMBOLS_DELIMITER).append(encodedValues.forEquities).append(OVERRIDES_DELIMITER);
        sb.append(FUTURES_LABEL).append(STRATEGY_SYMBOLS_DELIMITER).append(encodedValues.forFutures).append(OVERRIDES_DELIMITER);
        String smileMarkLabel = encodedValues.extraValues.get(SMILE_MARK_LABEL);
        if (smileMarkLabel != null) {
            sb.append(SMILE_MARK_LABEL).append(STRATEGY_SYMBOLS_DELIMITER).append(smileMarkLabel).append(OVERRIDES_DELIMITER);
        }

        for (Map.Entry<String, List<String>> entry : strategies2symbols.entrySet()) {
            sb.append(entry.getKey()).append(STRATEGY_SYMBOLS_DELIMITER);
            for (String symbol : entry.getValue()) {
                sb.append(symbol).append(SYMBOLS_DELIMITER);
            }
            // Drops the comma after the last symbol; each list holds at least one symbol because
            // it is created only when one is added.
            sb.setLength(sb.length() - SYMBOLS_DELIMITER.length());
            sb.append(OVERRIDES_DELIMITER);
        }
        // Example: Eq "E", Fut "F", Smile "S" and overrides {s1→X, s2→X} build
        // "Eq:E;Fut:F;Smile:S;X:s1,s2;", and this trim leaves "Eq:E;Fut:F;Smile:S;X:s1,s2" (s1 and
        // s2 may swap).
        sb.setLength(sb.length() - OVERRIDES_DELIMITER.length());
        return sb.toString();
    }

    @NotNull
    private static Pair<String, String> parseOverrideData(@NotNull String rawOverride) {
        // Only the first ':' splits code from value; later parts are rejoined with ':', so "X:a:b"
        // gives ("X", "a:b"). Trailing empty parts are dropped, so "Eq:" has one part and throws.
        String[] data = rawOverride.split(STRATEGY_SYMBOLS_DELIMITER);
        if (data.length < 2)
            throw new IllegalArgumentException("Illegal format of volatility override: " + rawOverride);
        if (data.length == 2)
            return new Pair<>(data[0], data[1]);

        String delimitedSymbols = Stream.of(data)
            .skip(1)
            .collect(Collectors.joining(STRATEGY_SYMBOLS_DELIMITER));
        return new Pair<>(data[0], delimitedSymbols);
    }


    /**
     * Overrides maps symbol to strategy code, and extraValues holds only the Smile entry.
     */
    private static class EncodedValues {
        public String forEquities;
        public String forFutures;
        public Map<String, String> overrides;
        public Map<String, String> extraValues;
    }
}
