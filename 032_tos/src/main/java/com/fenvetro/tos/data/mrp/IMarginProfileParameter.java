package com.fenvetro.tos.data.mrp;

/**
 * FIXED_PRICE limits in {@link IMarginProfileParameter.Type} are very large so that values can be practically arbitrary.
 */

public interface IMarginProfileParameter {

    /**
     * Type implements the interface so its constants can act as the fallbacks that parameter enums
     * delegate to. By default any non-NaN value is valid, and the default, minimum and maximum are
     * NaN, which MarginParameterMathModel reads as 0.
     */
    public enum Type implements IMarginProfileParameter {
        /**
         * may be discrete, but have no additional requirements. User can change this values freely
         */
        FIXED,

        /**
         * current price dependence (we need range which describes dependence and constructing the function
         * which remembers breaking points)
         */
        FIXED_PRICE {
            @Override
            public MPPValues getMinimum(MarginLimits limits) {
                // Bounds of ±9.999999999E07 leave fixed prices practically unrestricted while
                // keeping them finite.
                return new DoubleMPPValues(-9.999999999E07);
            }

            @Override
            public MPPValues getMaximum(MarginLimits limits) {
                return new DoubleMPPValues(9.999999999E07);
            }
        },

        /**
         * value must be non-negative
         */
        FIXED_PERCENTAGE {
            @Override
            public MPPValues getMinimum(MarginLimits limits) {
                // Zero is the lower bound because percentages must not be negative.
                return new DoubleMPPValues(0);
            }

            @Override
            public MPPValues getMaximum(MarginLimits limits) {
                return new DoubleMPPValues(1e12);
            }
        },

        /**
         * current price dependence (we need range which describes dependence and constructing the function
         * which remembers breaking points)
         */
        PRICE_BASED,

        /**
         * Date/time parameters
         */
        TIME,
        /**
         * Boolean parameters accepts only true/false values
         */
        BOOLEAN {
            // This replaces the NaN check, so only boolean-kind values pass. The minimum and
            // maximum stay NaN.
            @Override
            public boolean isValidValue(MPPValues value) {
                return value.isBoolean();
            }

            @Override
            public MPPValues getDefaultValue() {
                return new BooleanMPPValue(false);
            }
        }
        ;

        @Override
        public Type getType() {
            return this;
        }

        @Override
        public boolean isValidValue(MPPValues value) {
            // NaN marks an unset value. getValue reads only the first segment.
            return !Double.isNaN(value.getValue());
        }

        @Override
        public MPPValues getDefaultValue() {
            return new DoubleMPPValues(Double.NaN);
        }

        @Override
        public MPPValues getMinimum(MarginLimits limits) {
            return new DoubleMPPValues(Double.NaN);
        }

        @Override
        public MPPValues getMaximum(MarginLimits limits) {
            return new DoubleMPPValues(Double.NaN);
        }
    }

    Type getType();

    boolean isValidValue(MPPValues value);

    MPPValues getDefaultValue();

    MPPValues getMinimum(MarginLimits marginLimits);

    MPPValues getMaximum(MarginLimits marginLimits);
}
