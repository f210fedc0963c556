package com.fenvetro.tos.ui.user.centrals.phasescores;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Arrays;

/**
 * Defines 3 possible types for {@link PhaseScoresCondition}:
 * <ul>
 *     <li> HIGHER_THAN - condition that value from the datapoint must be higher than "from" parameter.
 *     <li> LOWER_THAN - condition that value from the datapoint must be lower than "to" parameter.
 *     <li> FROM_TO - condition that value from the datapoint must lie between "from" and "to" parameters.
 * </ul>
 * Note, that given parameters should be set according to the condition type, otherwise, checking the condition fails (because one of the parameters is <code>null</code>).
 */
public enum PhaseScoresConditionType {
    /**
     * Corresponding condition is fulfilled when value from datapoint conforms condition: value > "from" 
     */
    HIGHER_THAN("HIGHER_THAN", Constants.HIGHER_THAN_DESCRIPTION),

    /**
     * Corresponding condition is fulfilled when value from datapoint conforms condition: value < "to" 
     */
    LOWER_THAN("LOWER_THAN", Constants.LOWER_THAN_DESCRIPTION),

    /**
     * Corresponding condition is fulfilled when value from datapoint conforms condition: "from" <= value <= "to".
     */
    FROM_TO("FROM_TO", Constants.FROM_TO_DESCRIPTION);

    /**
     * fromCode matches on this code. It returns null for an unknown or null code.
     */
    private final String code;
    private final String description;

    PhaseScoresConditionType(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The equals call is on the constant's code, so a null argument yields null rather than an
     * exception.
     */
    public static PhaseScoresConditionType fromCode(String code) {
        return Arrays.stream(values())
            .filter(it -> it.getCode().equals(code))
            .findFirst()
            .orElse(null);
    }

    /**
     * Enum constants are created before the enum's own static fields, so their arguments cannot
     * use those fields. This nested class holds the descriptions and is initialized on first
     * access.
     */
    private static class Constants {
        /**
         * In these patterns 1$ is from and 2$ is to, matching the argument order in
         * getDescription. For example, from 1.5 and to 3 give "from 1.50 to 3.00".
         */
        public static final String FROM_TO_DESCRIPTION = LocalizerHook.getString_u("userbase.centrals.phasescores.PhaseScoresConditionType.Constants.FromToDescription", "from %1$.2f to %2$.2f");
        public static final String LOWER_THAN_DESCRIPTION = LocalizerHook.getString_u("userbase.centrals.phasescores.PhaseScoresConditionType.Constants.LowerThanDescription", "lower than %2$.2f");
        public static final String HIGHER_THAN_DESCRIPTION = LocalizerHook.getString_u("userbase.centrals.phasescores.PhaseScoresConditionType.Constants.HigherThanDescription", "higher than %1$.2f");
    }
}
