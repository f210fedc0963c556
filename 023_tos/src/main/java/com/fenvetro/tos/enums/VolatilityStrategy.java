/*
 * Volatility strategies keyed by a fixed English id, each also carrying a localized GUI name. find
 * looks a strategy up by id through KeyId and either throws EnumerableNotFoundException or returns
 * a caller-given default; toString gives the id.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.localizer.LocalizerHook;

public enum VolatilityStrategy implements KeyId<String> {
    INDIVIDUAL_IMPLIED("Individual implied volatility", Constants.INDIVIDUAL_IMPLIED_VOLATILITY),
    FIXED_PER_EXPIRATION("Fixed volatility per expiration date", Constants.FIXED_VOLATILITY_PER_EXPIRATION_DATE),
    SMILE_APPROXIMATION("Volatility smile approximation", Constants.VOLATILITY_SMILE_APPROXIMATION);

    private final String guiName;
    private final String id;

    /**
     * The id comes first: each constant passes its English literal as id and the Constants value
     * as guiName, so ids do not depend on localization.
     */
    VolatilityStrategy(String id, String guiName) {
        this.id = id;
        this.guiName = guiName;
    }

    /**
     * Passing a null default turns a failed lookup into an exception rather than a null return.
     */
    public static VolatilityStrategy find(String id) {
        VolatilityStrategy strategy = find(id, null);
        if (strategy != null) {
            return strategy;
        }
        throw new EnumerableNotFoundException(VolatilityStrategy.class, id);
    }

    public static VolatilityStrategy find(String id, VolatilityStrategy defaultValue) {
        return KeyId.<VolatilityStrategy, String>find(values(), id, defaultValue);
    }

    public String getGuiName() {
        return guiName;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return getId();
    }

    // Localized GUI names of the strategies
    private static class Constants {
        /**
         * Each name is read once from LocalizerHook, with a key and English text, when Constants
         * is first initialized during enum setup.
         */
        private static final String INDIVIDUAL_IMPLIED_VOLATILITY =
            LocalizerHook.getString_u("commonaccount.enums.VolatilityStrategy.Constants.Individual",
                "Individual implied volatility");

        private static final String FIXED_VOLATILITY_PER_EXPIRATION_DATE =
            LocalizerHook.getString_u("commonaccount.enums.VolatilityStrategy.Constants.Fixes",
                "Fixed volatility per expiration date");

        private static final String VOLATILITY_SMILE_APPROXIMATION =
            LocalizerHook.getString_u("commonaccount.enums.VolatilityStrategy.Constants.SmileApproximation",
                "Volatility smile approximation");
    }
}
