/*
 * Enumerates the futures margin profile parameters, each tied to an IMarginProfileParameter.Type
 * and a tdaml flag. By default every query (default value, validity, minimum, maximum) is
 * delegated to that Type, so a constant without a body inherits its Type's rules. Constants with a
 * body replace some of those rules with results from the statically imported FuturesMarginHelper
 * functions. The constants come in pairs: each one in the first group has a _TDAML twin with the
 * same Type and the same overrides, and only the flag returned by isTdaml differs.
 */
package com.fenvetro.tos.data.mrp;

import static com.fenvetro.tos.data.mrp.FuturesMarginHelper.*;

public enum FuturesMarginProfileParameter implements IMarginProfileParameter {
    /**
     * Intraday Net liq
     */
    FUTURES_INTRADAY_NETLIQ_REQ(Type.FIXED_PRICE, false) {
        @Override
        public MPPValues getMinimum(MarginLimits marginLimits) {
            return new DoubleMPPValues(calculateFuturesIntradayNetLiqReqMinimum(marginLimits));
        }

        @Override
        public MPPValues getMaximum(MarginLimits marginLimits) {
            return new DoubleMPPValues(calculateFuturesIntradayNetLiqReqMaximum());
        }
    },

    /**
     * Intraday Margin
     */
    FUTURES_INTRADAY_MARGIN(Type.FIXED_PERCENTAGE, false) {
        @Override
        public MPPValues getMinimum(MarginLimits marginLimits) {
            return new DoubleMPPValues(calculateFuturesIntradayMarginMinimum(marginLimits));
        }

        @Override
        public MPPValues getMaximum(MarginLimits marginLimits) {
            return new DoubleMPPValues(calculateFuturesIntradayMarginMaximum());
        }
    },

    /**
     * Ira Net Liq
     */
    FUTURES_IRA_NETLIQ_REQ(Type.FIXED_PRICE, false),

    /**
     * Ira Margin
     */
    FUTURES_IRA_MARGIN(Type.FIXED_PERCENTAGE, false) {
        @Override
        public MPPValues getDefaultValue() {
            return new DoubleMPPValues(calculateFuturesIraMarginDefaultValue());
        }
    },


    /**
     * Futures Options Ira Initial Margin
     */
    FUTURES_OPTION_IRA_MARGIN(Type.FIXED_PERCENTAGE, false) {
        @Override
        public MPPValues getDefaultValue() {
            return new DoubleMPPValues(calculateFutureOptionsIraMarginDefaultValue());
        }
    },

    /**
     * ATTENTION: only common Intraday start/end time can be valid! do not use to other purposes
     */
    FUTURES_INTRADAY_START_TIME(Type.TIME, false) {
        @Override
        public MPPValues getDefaultValue() {
            return new DateMPPValue(getDefaultStartTime());
        }

        @Override
        public boolean isValidValue(MPPValues value) {
            return value.isTime() && !isUndefinedTime(value.getTimeInMillis());
        }

        @Override
        public MPPValues getMinimum(MarginLimits marginLimits) {
            return new DateMPPValue(getMinimumTime());
        }

        @Override
        public MPPValues getMaximum(MarginLimits marginLimits) {
            return new DateMPPValue(getMaximumTime());
        }
    },

    /**
     * ATTENTION: only common Intraday start/end time can be valid! do not use to other purposes
     */
    FUTURES_INTRADAY_END_TIME(Type.TIME, false) {
        @Override
        public MPPValues getDefaultValue() {
            return new DateMPPValue(getDefaultEndTime());
        }

        @Override
        public boolean isValidValue(MPPValues value) {
            return value.isTime() && !isUndefinedTime(value.getTimeInMillis());
        }

        @Override
        public MPPValues getMinimum(MarginLimits marginLimits) {
            return new DateMPPValue(getMinimumTime());
        }

        @Override
        public MPPValues getMaximum(MarginLimits marginLimits) {
            return new DateMPPValue(getMaximumTime());
        }
    },

    /**
     * Net liq
     */
    FUTURES_NETLIQ_REQ(Type.FIXED_PRICE, false),

    /**
     * Has no body, like FUTURES_NETLIQ_REQ, so every rule comes from FIXED_PRICE.
     */
    FUTURES_OPTIONS_NETLIQ_REQ(Type.FIXED_PRICE, false),

    /**
     * Intraday Net liq
     */
    FUTURES_INTRADAY_NETLIQ_REQ_TDAML(Type.FIXED_PRICE, true) {
        @Override
        public MPPValues getMinimum(MarginLimits marginLimits) {
            return new DoubleMPPValues(calculateFuturesIntradayNetLiqReqMinimum(marginLimits));
        }

        @Override
        public MPPValues getMaximum(MarginLimits marginLimits) {
            return new DoubleMPPValues(calculateFuturesIntradayNetLiqReqMaximum());
        }
    },

    /**
     * Intraday Margin
     */
    FUTURES_INTRADAY_MARGIN_TDAML(Type.FIXED_PERCENTAGE, true) {
        @Override
        public MPPValues getMinimum(MarginLimits marginLimits) {
            return new DoubleMPPValues(calculateFuturesIntradayMarginMinimum(marginLimits));
        }

        @Override
        public MPPValues getMaximum(MarginLimits marginLimits) {
            return new DoubleMPPValues(calculateFuturesIntradayMarginMaximum());
        }
    },

    /**
     * Ira Net Liq
     */
    FUTURES_IRA_NETLIQ_REQ_TDAML(Type.FIXED_PRICE, true),

    /**
     * Ira Margin
     */
    FUTURES_IRA_MARGIN_TDAML(Type.FIXED_PERCENTAGE, true) {
        @Override
        public MPPValues getDefaultValue() {
            return new DoubleMPPValues(calculateFuturesIraMarginDefaultValue());
        }
    },


    /**
     * Futures Options Ira Initial Margin
     */
    FUTURES_OPTION_IRA_MARGIN_TDAML(Type.FIXED_PERCENTAGE, true) {
        @Override
        public MPPValues getDefaultValue() {
            return new DoubleMPPValues(calculateFutureOptionsIraMarginDefaultValue());
        }
    },

    /**
     * ATTENTION: only common Intraday start/end time can be valid! do not use to other purposes
     */
    FUTURES_INTRADAY_START_TIME_TDAML(Type.TIME, true) {
        @Override
        public MPPValues getDefaultValue() {
            return new DateMPPValue(getDefaultStartTime());
        }

        @Override
        public boolean isValidValue(MPPValues value) {
            return value.isTime() && !isUndefinedTime(value.getTimeInMillis());
        }

        @Override
        public MPPValues getMinimum(MarginLimits marginLimits) {
            return new DateMPPValue(getMinimumTime());
        }

        @Override
        public MPPValues getMaximum(MarginLimits marginLimits) {
            return new DateMPPValue(getMaximumTime());
        }
    },

    /**
     * ATTENTION: only common Intraday start/end time can be valid! do not use to other purposes
     */
    FUTURES_INTRADAY_END_TIME_TDAML(Type.TIME, true) {
        @Override
        public MPPValues getDefaultValue() {
            return new DateMPPValue(getDefaultEndTime());
        }

        @Override
        public boolean isValidValue(MPPValues value) {
            return value.isTime() && !isUndefinedTime(value.getTimeInMillis());
        }

        @Override
        public MPPValues getMinimum(MarginLimits marginLimits) {
            return new DateMPPValue(getMinimumTime());
        }

        @Override
        public MPPValues getMaximum(MarginLimits marginLimits) {
            return new DateMPPValue(getMaximumTime());
        }
    },

    /**
     * Net liq
     */
    FUTURES_NETLIQ_REQ_TDAML(Type.FIXED_PRICE, true),

    FUTURES_OPTIONS_NETLIQ_REQ_TDAML(Type.FIXED_PRICE, true);

    /**
     * Every delegating method below uses this unless the constant's body overrides that method.
     */
    private final Type type;
    private final boolean tdaml;

    FuturesMarginProfileParameter(Type type, boolean tdaml) {
        this.type = type;
        this.tdaml = tdaml;
    }

    /**
     * Type.getType() returns the Type itself, so this yields the Type given to the constructor.
     */
    @Override
    public Type getType() {
        return type.getType();
    }

    public boolean isTdaml() {
        return tdaml;
    }

    /**
     * Used only by constants without an override. For example, a FIXED_PERCENTAGE constant gets a
     * DoubleMPPValues holding NaN.
     */
    @Override
    public MPPValues getDefaultValue() {
        return type.getDefaultValue();
    }

    /**
     * For the FIXED_PRICE and FIXED_PERCENTAGE constants, this accepts any value whose getValue()
     * is not NaN.
     */
    @Override
    public boolean isValidValue(MPPValues value) {
        return type.isValidValue(value);
    }

    @Override
    public MPPValues getMinimum(MarginLimits marginLimits) {
        return type.getMinimum(marginLimits);
    }

    @Override
    public MPPValues getMaximum(MarginLimits marginLimits) {
        return type.getMaximum(marginLimits);
    }
}
