package com.fenvetro.tos.data.mrp;

/**
 * A special rule of a margin profile: a {@link REGTSpecialRule} or a {@link TDAPMSpecialRule}.
 */
public interface TOSSpecialRule {

    /**
     * Builds a rule of type T from a rule and the values that later rules of the same group set.
     *
     * @param <T> the rule type
     */
    abstract class AbstractBuilder<T extends TOSSpecialRule> {
        /**
         * Takes the values that the rule sets, leaving the others as they are.
         *
         * @return this builder
         */
        public abstract AbstractBuilder<T> applyValidValuesFrom(T rule);

        public abstract T build();

        /**
         * Returns the value a rule sets, or the current one when the rule leaves it unset (NaN).
         */
        protected static double valid(double value, double current) {
            return Double.isNaN(value) ? current : value;
        }
    }
}
