package com.fenvetro.tos.data.mrp;

import com.fenvetro.tos.util.SymbolUtil;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

public class FuturesMarginProfilePriorityResolver {
    private final FuturesMarginProfile defaultProfile;
    private final FuturesMarginProfile accountProfile;
    private final FuturesMarginProfile globalProfile;

    public FuturesMarginProfilePriorityResolver(FuturesMarginProfile defaultProfile, FuturesMarginProfile accountProfile,
                                                FuturesMarginProfile globalProfile) {
        // Null profiles become EMPTY_PROFILE, so the lookups below never check for null.
        this.defaultProfile = defaultProfile != null ? defaultProfile : FuturesMarginProfile.EMPTY_PROFILE;
        this.accountProfile = accountProfile != null ? accountProfile : FuturesMarginProfile.EMPTY_PROFILE;
        this.globalProfile = globalProfile != null ? globalProfile : FuturesMarginProfile.EMPTY_PROFILE;
    }

    /**
     * Method calculates MPP parameter value without symbol overrides. When the account profile doesn't define
     * the parameter, the default mpp value is used; otherwise global mpp -> account mpp.
     * Returns NaN when no value is found.
     *
     * @param parameter margin parameter
     * @return double value for parameter
     */
    public double calculateDoubleParameter(FuturesMarginProfileParameter parameter) {
       return calculateDoubleParameter(parameter, null);
    }

    /**
     * Method calculates MPP parameter value for symbol. When the account profile defines neither the parameter nor
     * an override, default override -> default mpp is used; otherwise global override (only where an account
     * override exists too) -> account override -> global mpp -> account mpp.
     * Returns NaN when no value is found.
     *
     * @param parameter margin parameter
     * @param symbol    for overrides
     * @return double value for parameter
     */
    public double calculateDoubleParameter(FuturesMarginProfileParameter parameter, String symbol) {
        Double value = getParameterValue(new DoubleValueProvider(parameter), symbol);
        // A parameter found nowhere yields NaN instead of null.
        return value == null ? Double.NaN : value;
    }

    /**
     * Method calculates priority based value of a time parameter for symbol.
     * Result priority order is same as for double values.
     * @param parameter margin parameter
     * @param symbol for override
     * @return Date value for parameter
     */
    public Date calculateDateParameter(FuturesMarginProfileParameter parameter, String symbol) {
        return getParameterValue(new TimeValueProvider(parameter), symbol);
    }

    /**
     * Method returns all parameters priority based values for symbol. Such parameters can include deprecated ones
     * and standard non-deprecated parameters.
     * @param symbol future or product symbol to obtain values for
     * @return mpp values
     */
    public TosFuturesMarginProfileParameters calculateAllParameters(String symbol) {
        Map<FuturesMarginProfileParameter, MPPValues> params = new EnumMap<>(FuturesMarginProfileParameter.class);
        for (FuturesMarginProfileParameter parameter : FuturesMarginProfileParameter.values()) {
            // TIME parameters resolve as dates and all others as doubles. Parameters that resolve
            // to null or NaN are left out of the result map.
            if (parameter.getType() == IMarginProfileParameter.Type.TIME) {
                Date value = calculateDateParameter(parameter, symbol);
                if (value != null) {
                    params.put(parameter, new DateMPPValue(value));
                }
            } else {
                double value = calculateDoubleParameter(parameter, symbol);
                if (!Double.isNaN(value)) {
                    params.put(parameter, new DoubleMPPValues(value));
                }
            }
        }
        return TosFuturesMarginProfileParameters.valueOf(params);
    }

    @Override
    public String toString() {
        return "FuturesMarginProfilePriorityResolver{" +
                "defaultProfile=" + defaultProfile +
                ", accountProfile=" + accountProfile +
                ", globalProfile=" + globalProfile +
                '}';
    }

    /**
     * Method provides all values which have higher priority between three profiles
     * @param defaultProfile default mpp
     * @param accountProfile user mpp
     * @param globalProfile global mpp
     * @return all parameters for profiles
     */
    public static TosFuturesMarginProfileParameters mergeParameters(FuturesMarginProfile defaultProfile,
                                                                    FuturesMarginProfile accountProfile,
                                                                    FuturesMarginProfile globalProfile) {
        // These are the same null substitutions the constructor makes.
        if (defaultProfile == null) { defaultProfile = FuturesMarginProfile.EMPTY_PROFILE; }
        if (accountProfile == null) { accountProfile = FuturesMarginProfile.EMPTY_PROFILE; }
        if (globalProfile == null) { globalProfile = FuturesMarginProfile.EMPTY_PROFILE; }

        Map<FuturesMarginProfileParameter, MPPValues> defaultParams = defaultProfile.getMarginParameters().getValues();
        Map<FuturesMarginProfileParameter, MPPValues> accParams = accountProfile.getMarginParameters().getValues();
        Map<FuturesMarginProfileParameter, MPPValues> globalParams = globalProfile.getMarginParameters().getValues();

        Map<FuturesMarginProfileParameter, MPPValues> result = new EnumMap<>(FuturesMarginProfileParameter.class);
        for (FuturesMarginProfileParameter parameter : FuturesMarginProfileParameter.values()) {
            MPPValues defaultValue = defaultParams.get(parameter);
            MPPValues accValue = accParams.get(parameter);
            MPPValues globalValue = globalParams.get(parameter);
            // This applies the no-symbol order of getParameterValue to every parameter. Without an
            // account value the default value is used; with one, the global value wins if present,
            // else the account value. Parameters absent everywhere are left out.
            if (accValue == null) {
                if (defaultValue != null) {
                    result.put(parameter, defaultValue);
                }
            } else {
                if (globalValue != null) {
                    result.put(parameter, globalValue);
                } else {
                    result.put(parameter, accValue);
                }
            }
        }
        return TosFuturesMarginProfileParameters.valueOf(result);
    }

    /**
     * The account profile picks the branch. If it has neither a plain value nor an override (exact
     * or product root), only the default profile is used. Otherwise the order is: global override
     * (only where the account overrides the same key), account override, global value, account
     * value.
     */
    private <T> T getParameterValue(ValueProvider<T> valueProvider, String symbol) {
        T defaultValue;
        T accountValue;

        accountValue = valueProvider.getParameterValue(accountProfile);
        T accountOverrideValue = resolveOverrideValue(valueProvider, accountProfile, symbol);
        // An account override alone counts as defined. For example, an account with no plain value
        // but an override for the symbol never falls back to the default profile.
        boolean isAccountParameterDefined = (accountValue != null || accountOverrideValue != null);

        if (!isAccountParameterDefined) {
            T defaultOverrideValue = resolveOverrideValue(valueProvider, defaultProfile, symbol);
            if (defaultOverrideValue != null) {
                return defaultOverrideValue;
            } else {
                return valueProvider.getParameterValue(defaultProfile);
            }
        }
        T globalOverrideValue = resolveGlobalOverrideValue(valueProvider, globalProfile, accountProfile, symbol);
        if (globalOverrideValue != null) {
            return globalOverrideValue;
        }
        if (accountOverrideValue != null) {
            return accountOverrideValue;
        }
        // Here the global profile's plain value wins over the account's own value.
        defaultValue = valueProvider.getParameterValue(globalProfile);
        if (defaultValue != null) {
            return defaultValue;//use GLOBAL mpp priority
        }
        return accountValue;
    }

    /**
     * First tries the exact symbol, then the product root for futures symbols. A null symbol never
     * yields an override.
     */
    private static <T> T resolveOverrideValue(ValueProvider<T> valueProvider, FuturesMarginProfile profile,
                                              String symbol) {
        if (symbol == null) {
            return null;
        }
        T overrideValue = valueProvider.getOverrideValue(profile, symbol);
        if (overrideValue != null) {
            return overrideValue;
        }
        if (SymbolUtil.isFuturesSymbol(symbol)) {
            String productSymbol = SymbolUtil.getFuturesRootSymbol(symbol);
            return valueProvider.getOverrideValue(profile, productSymbol);
        }
        return null;
    }

    private static <T> T resolveGlobalOverrideValue(ValueProvider<T> valueProvider,
                                                    FuturesMarginProfile globalProfile,
                                                    FuturesMarginProfile accountProfile,
                                                    String symbol) {
        if (symbol == null) {
            return null;
        }
        // A global override counts only where the account overrides the same key. The exact symbol
        // pair is checked first, then the product root pair. A global override on the exact symbol
        // is not used if the account overrides only the product root.
        T accountOverrideValue = valueProvider.getOverrideValue(accountProfile, symbol);
        T globalOverrideValue = valueProvider.getOverrideValue(globalProfile, symbol);
        if (accountOverrideValue != null && globalOverrideValue != null) {
            return globalOverrideValue;
        }
        if (SymbolUtil.isFuturesSymbol(symbol)) {
            String productSymbol = SymbolUtil.getFuturesRootSymbol(symbol);
            T accountProductOverrideValue = valueProvider.getOverrideValue(accountProfile, productSymbol);
            T globalProductOverrideValue = valueProvider.getOverrideValue(globalProfile, productSymbol);
            if (accountProductOverrideValue != null && globalProductOverrideValue != null) {
                return globalProductOverrideValue;
            }
        }
        return null;
    }

    private abstract static class ValueProvider<T> {
        protected final FuturesMarginProfileParameter parameter;

        private ValueProvider(FuturesMarginProfileParameter parameter) {
            this.parameter = parameter;
        }

        abstract T getParameterValue(FuturesMarginProfile futuresMarginProfile);

        T getOverrideValue(FuturesMarginProfile futuresMarginProfile, String symbol) {
            // The override is chosen by the parameter's tdaml flag, so TDAML parameters read TDAML
            // overrides. An override with an inactive type is treated as absent.
            FuturesMarginProfileOverride override = futuresMarginProfile.getOverride(symbol, parameter.isTdaml());
            if (override != null && override.getType().isActive()) {
                return getOverriddenValue(override);
            }
            return null;
        }

        abstract T getOverriddenValue(FuturesMarginProfileOverride override);
    }

    private static class DoubleValueProvider extends ValueProvider<Double> {
        public DoubleValueProvider(FuturesMarginProfileParameter parameter) {
            super(parameter);
        }

        @Override
        public Double getParameterValue(FuturesMarginProfile futuresMarginProfile) {
            MPPValues value = futuresMarginProfile.getMarginParameters().getValues(parameter);
            return value != null ? value.getValue() : null;
        }

        @Override
        protected Double getOverriddenValue(FuturesMarginProfileOverride override) {
            // Only the intraday margin parameters take their value from an override's rate. Every
            // other double parameter gets null here and resolves from plain profile values.
            switch (parameter) {
                case FUTURES_INTRADAY_MARGIN:
                case FUTURES_INTRADAY_MARGIN_TDAML:
                    Double rate = override.getRate();
                    return rate == null || rate.isNaN() ? null : rate;
                default:
                    return null;
            }
        }
    }

    private static class TimeValueProvider extends ValueProvider<Date> {
        public TimeValueProvider(FuturesMarginProfileParameter parameter) {
            super(parameter);
        }

        /**
         * Method returns time parameter value stored in the profile
         * @param futuresMarginProfile profile to use
         * @return parameter value
         */
        @Override
        public Date getParameterValue(FuturesMarginProfile futuresMarginProfile) {
            MPPValues value = futuresMarginProfile.getMarginParameters().getValues(parameter);
            return value != null ? value.getTime() : null;
        }

        /**
         * Method returns overridden value for date parameters from the override
         * @param override override which can contain time value
         * @return overridden value
         */
        @Override
        protected Date getOverriddenValue(FuturesMarginProfileOverride override) {
            // Only the intraday start and end time parameters can be overridden. All other time
            // parameters resolve from plain profile values.
            switch (parameter) {
                case FUTURES_INTRADAY_START_TIME:
                case FUTURES_INTRADAY_START_TIME_TDAML:
                    return override.getStartTime();
                case FUTURES_INTRADAY_END_TIME:
                case FUTURES_INTRADAY_END_TIME_TDAML:
                    return override.getEndTime();
                default:
                    return null;
            }
        }
    }
}
