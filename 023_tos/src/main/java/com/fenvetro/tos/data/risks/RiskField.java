/*
 * Defines each account and position risk metric, tagged with a display format and the levels
 * (account, position) it applies to. Constants without a body are stored values: the static block
 * gives them consecutive slots in declaration order, and the base getValue reads that slot from
 * RiskValues. Constants with a body are calculated from other fields through divide, add and sub,
 * and get the CALCULATED index. The same block puts fields whose format is not NONE into VALUES
 * and the per-level sets. It then derives TOS and forex views of the account set by removing
 * PURE_FOREX or PURE_TOS. getId and parseString convert to and from lower-case ids.
 */
package com.fenvetro.tos.data.risks;

import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.tos.math.TosMath;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import static com.fenvetro.tos.data.risks.DisplayFormat.APPLIED;
import static com.fenvetro.tos.data.risks.DisplayFormat.BOOLEAN;
import static com.fenvetro.tos.data.risks.DisplayFormat.FUTURES_BP;
import static com.fenvetro.tos.data.risks.DisplayFormat.ILLEGAL_SHARES;
import static com.fenvetro.tos.data.risks.DisplayFormat.INFINITY;
import static com.fenvetro.tos.data.risks.DisplayFormat.MONEY_SPECIAL;
import static com.fenvetro.tos.data.risks.DisplayFormat.NONE;
import static com.fenvetro.tos.data.risks.DisplayFormat.PERCENT;
import static com.fenvetro.tos.data.risks.DisplayFormat.PERCENT_CHANGE;
import static com.fenvetro.tos.data.risks.DisplayFormat.PRICE;
import static com.fenvetro.tos.data.risks.RiskType.ACCOUNT;
import static com.fenvetro.tos.data.risks.RiskType.BOTH;
import static com.fenvetro.tos.data.risks.RiskType.POSITION;

public enum RiskField {
    DELTA,
    GAMMA,
    THETA,
    RHO,
    VEGA,
    ABS_OPEN_COST,
    PL_OPEN,
    /**
     * PL_OPEN divided by ABS_OPEN_COST as a fraction: 50 over 1000 gives 0.05. A near-zero PL_OPEN
     * gives 0, and a near-zero cost with non-zero P/L gives NaN.
     */
    PL_PERCENT(PERCENT_CHANGE) {
        @Override
        public double getValue(RiskValues values) {
            return divide(values, PL_OPEN, ABS_OPEN_COST);
        }
    },

    PL_DAY,
    PL_YEAR,
    /**
     * The year's P/L minus the open P/L: PL_YEAR 800 and PL_OPEN 300 give 500.
     */
    PL_CLOSE {
        @Override
        public double getValue(RiskValues values) {
            return sub(values, PL_YEAR, PL_OPEN);
        }
    },

    /**
     * ILLEGAL_SHARES fields pass their stored value through
     * MarginingUtil.convertIllegalSharesToInfinity in the base getValue, so calculations that use
     * them see the converted number.
     */
    BP_EFFECT(ILLEGAL_SHARES),
    MARGIN(ILLEGAL_SHARES),
    FUTURES_MARGIN(ILLEGAL_SHARES),
    REGULAR_FUTURES_MARGIN(ILLEGAL_SHARES),
    EQUITY,
    LIQ_THRESHOLD,
    /**
     * Fields given only POSITION or only ACCOUNT join just that level's set in FIELD_BY_TYPE;
     * constants with no level argument join both.
     */
    POSITION_VALUE(POSITION),

    /**
     * Position-level copies of NET_LIQ, BP and FUTURES_PL; the pairing is recorded in
     * ACCOUNT_REPLICATED_FIELDS below.
     */
    ACCOUNT_NET_LIQ(POSITION),
    ACCOUNT_BP(POSITION),
    ACCOUNT_FUTURES_PL(POSITION),

    NET_LIQ(ACCOUNT),
    FUTURES_NET_LIQ(ACCOUNT),
    EQUITY_NET_LIQ(ACCOUNT),
    CASH(ACCOUNT),
    /**
     * Sum of CASH, BP_EFFECT, BP_ADJUSTMENT and LIQ_THRESHOLD, each read through its own getValue,
     * so BP_EFFECT is converted before it is added.
     */
    DOLLARS_TO_LIQ(ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return add(values, CASH, BP_EFFECT, BP_ADJUSTMENT, LIQ_THRESHOLD);
        }
    },

    BP_ADJUSTMENT(ACCOUNT),
    BP(ACCOUNT),
    FUTURES_PL(ACCOUNT),
    STOCK_BP(ACCOUNT),

    /**
     * The DTBP format is converted in the base getValue just like ILLEGAL_SHARES.
     */
    DTBP(DisplayFormat.DTBP, ACCOUNT),

    /**
     * This and the ratio fields below use divide, so a near-zero numerator yields 0 and a
     * near-zero denominator yields NaN before any display formatting.
     */
    BP_MARGIN(INFINITY, ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return divide(values, BP, MARGIN);
        }
    },

    BP_NL(ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return divide(values, BP, NET_LIQ);
        }
    },

    /**
     * Same ratio as BP_NL, except it reports 0 when TosMath finds NET_LIQ negative.
     */
    BP_PNL(ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return TosMath.isNegative(NET_LIQ.getValue(values)) ? 0 : divide(values, BP, NET_LIQ);
        }
    },

    BP_FUTURES_MARGIN(FUTURES_BP, ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return divide(values, BP, FUTURES_MARGIN);
        }
    },

    MARGIN_NL(ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return divide(values, MARGIN, NET_LIQ);
        }
    },

    REGULAR_FUTURES_MARGIN_NL(ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return divide(values, REGULAR_FUTURES_MARGIN, NET_LIQ);
        }
    },

    FUTURES_LIMIT(ACCOUNT),

    /**
     * EQUITY over the gap between MARGIN and LIQ_THRESHOLD: 30000 over (25000 - 5000) gives 1.5.
     */
    LIQ_RATIO(INFINITY, ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return divide(EQUITY.getValue(values), sub(values, MARGIN, LIQ_THRESHOLD));
        }
    },

    RESTRICT_RATIO(INFINITY, ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return divide(values, EQUITY, MARGIN);
        }
    },

    /**
     * BP less the excess of regular over current futures margin: BP 10000, REGULAR_FUTURES_MARGIN
     * 3000 and FUTURES_MARGIN 2000 give 9000.
     */
    OVERNIGHT_FUTURES_BP(ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return sub(BP.getValue(values), sub(values, REGULAR_FUTURES_MARGIN, FUTURES_MARGIN));
        }
    },

    SPX_5_PL,
    SPX_10_PL,
    SPX_15_PL,

    /**
     * Read straight from BP_ADJUSTMENT, so FX_EQUITY and both forex risk levels depend on that
     * stored value.
     */
    FX_UPL(ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return BP_ADJUSTMENT.getValue(values);
        }
    },

    FX_EQUITY(ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return add(values, CASH, FX_UPL, PL_OPEN);
        }
    },

    /**
     * FX_EQUITY over MARGIN, 0 when MARGIN is zero and capped at 10: 50000 over 2000 gives 25,
     * reported as 10.
     */
    FX_RISK_LEVEL(PERCENT, ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return calcForexRiskLevel(values, FX_EQUITY, MARGIN);
        }
    },

    CONV_RATE(PRICE, POSITION),
    LONG_LOAN_HIT(POSITION),
    SHORT_LOAN_HIT(POSITION),
    CURRENT_MARGIN(ILLEGAL_SHARES),
    /**
     * Same cap and zero rule as FX_RISK_LEVEL, measured against CURRENT_MARGIN instead of MARGIN.
     */
    FX_LIQUIDATION_RISK(PERCENT, ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return calcForexRiskLevel(values, FX_EQUITY, CURRENT_MARGIN);
        }
    },

    FX_UNREALIZED_PL,
    FX_SETTLED_PL,
    FX_FLOATING_PL,

    CUSTOM_INTRADAY_MARGIN_RATE_APPLIED(APPLIED),
    CUSTOM_INTRADAY_MARGIN_NET_LIQ_APPLIED(APPLIED, ACCOUNT),
    CUSTOM_INTRADAY_MARGIN_START_TIME_APPLIED(APPLIED),
    CUSTOM_INTRADAY_MARGIN_END_TIME_APPLIED(APPLIED),

    /**
     * 1.0 when the position-level flag plus the net-liq flag sum above zero, else 0.0. The
     * reference to a later constant works because it is only resolved when the method runs.
     */
    CUSTOM_INTRADAY_MARGIN_ACCOUNT_METRIC_APPLIED(APPLIED, ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return add(values, CUSTOM_INTRADAY_MARGIN_POSITION_METRIC_APPLIED, CUSTOM_INTRADAY_MARGIN_NET_LIQ_APPLIED) > 0 ? 1.0 : 0.0;
        }
    },
    /**
     * 1.0 when the rate, start-time and end-time values sum above zero, else 0.0.
     */
    CUSTOM_INTRADAY_MARGIN_POSITION_METRIC_APPLIED(APPLIED, POSITION) {
        @Override
        public double getValue(RiskValues values) {
            return add(values,
                    CUSTOM_INTRADAY_MARGIN_RATE_APPLIED,
                    CUSTOM_INTRADAY_MARGIN_START_TIME_APPLIED,
                    CUSTOM_INTRADAY_MARGIN_END_TIME_APPLIED) > 0 ? 1.0 : 0.0;
        }
    },

    /**
     * Format NONE keeps a field out of VALUES and FIELD_BY_TYPE, though it still gets a storage
     * slot when it has no body.
     */
    DAY_TRADED(NONE, ACCOUNT),
    YESTERDAY_NET_LIQ(NONE, ACCOUNT),

    /**
     * When TosMath finds DAY_TRADED equal to 1.0, DTBP is used, otherwise STOCK_BP;
     * ALERT_OPTION_BP below does the same with BP.
     */
    ALERT_STOCK_BP(NONE, ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return TosMath.equals(DAY_TRADED.getValue(values), 1.0) ? DTBP.getValue(values) : STOCK_BP.getValue(values);
        }
    },
    ALERT_OPTION_BP(NONE, ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return TosMath.equals(DAY_TRADED.getValue(values), 1.0) ? DTBP.getValue(values) : BP.getValue(values);
        }
    },

    /**
     * Fractional change against yesterday: 105000 over 100000 minus 1 gives 0.05. A near-zero
     * NET_LIQ gives -1, and a zero YESTERDAY_NET_LIQ with a non-zero NET_LIQ gives NaN.
     */
    NET_LIQ_CHANGE(NONE, ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return sub(divide(values, NET_LIQ, YESTERDAY_NET_LIQ), 1);
        }
    },

    CASH_NET_LIQ(ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return divide(values, CASH, NET_LIQ);
        }
    },

    /**
     * Net liq per unit of VEGA; a near-zero VEGA with a non-zero NET_LIQ gives NaN.
     */
    NET_LIQ_VEGA(ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return divide(values, NET_LIQ, VEGA);
        }
    },

    THEO_NET_LIQ_20_SPX(NONE),
    THEO_NET_LIQ_20_SPX_IGNORE_NA_BETA(NONE),
    THEO_NET_LIQ_MINUS_20_SPX(NONE),
    THEO_NET_LIQ_MINUS_20_SPX_IGNORE_NA_BETA(NONE),

    /**
     * Theoretical net liq after the SPX move, over current NET_LIQ; the three variants below
     * differ only in which theoretical field they read.
     */
    NET_LIQS_20_SPX_RATIO(ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return divide(values, THEO_NET_LIQ_20_SPX, NET_LIQ);
        }
    },

    NET_LIQS_20_SPX_RATIO_IGNORE_NA_BETA(ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return divide(values, THEO_NET_LIQ_20_SPX_IGNORE_NA_BETA, NET_LIQ);
        }
    },

    NET_LIQS_MINUS_20_SPX_RATIO(ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return divide(values, THEO_NET_LIQ_MINUS_20_SPX, NET_LIQ);
        }
    },

    NET_LIQS_MINUS_20_SPX_IGNORE_NA_BETA(ACCOUNT) {
        @Override
        public double getValue(RiskValues values) {
            return divide(values, THEO_NET_LIQ_MINUS_20_SPX_IGNORE_NA_BETA, NET_LIQ);
        }
    },

//-- EPR --
    PNR_UP(DisplayFormat.PNR, POSITION),
    PNR_UP_ACCOMPLISHABLE(BOOLEAN, POSITION),

    PNR_DOWN(DisplayFormat.PNR, POSITION),
    PNR_DOWN_ACCOMPLISHABLE(BOOLEAN, POSITION),

    /**
     * Returns whichever of PNR_UP and PNR_DOWN is nearer zero, falling back to the other when one
     * is unreachable. Up 12 and down -8 give -8, and equal magnitudes give PNR_UP.
     */
    PNR(DisplayFormat.PNR, POSITION) {
        @Override
        public double getValue(RiskValues values) {
            double priceUp = values.getValue(PNR_UP);
            double priceDown = values.getValue(PNR_DOWN);

            // If neither side is reachable, this still returns PNR_DOWN.
            if (!ExpectedPriceRange.isReacheable(priceUp)) {
                return priceDown;
            }

            if (!ExpectedPriceRange.isReacheable(priceDown)) {
                return priceUp;
            }

            return Math.abs(priceUp) > Math.abs(priceDown) ? priceDown : priceUp;
        }
    },

    NETLIQ_AT_EPR_UP(POSITION),
    NETLIQ_AT_2EPR_UP(POSITION),
    NETLIQ_AT_3EPR_UP(POSITION),
    NETLIQ_AT_EPR_DOWN(POSITION),
    NETLIQ_AT_2EPR_DOWN(POSITION),
    NETLIQ_AT_3EPR_DOWN(POSITION),

    /**
     * Worst of the up and down scenarios; Math.min returns NaN if either input is NaN.
     */
    LOWEST_NETLIQ_AT_EPR(POSITION) {
        @Override
        public double getValue(RiskValues values) {
            return Math.min(values.getValue(NETLIQ_AT_EPR_UP), values.getValue(NETLIQ_AT_EPR_DOWN));
        }
    },

    LOWEST_NETLIQ_AT_2EPR(POSITION) {
        @Override
        public double getValue(RiskValues values) {
            return Math.min(values.getValue(NETLIQ_AT_2EPR_UP), values.getValue(NETLIQ_AT_2EPR_DOWN));
        }
    },

    LOWEST_NETLIQ_AT_3EPR(POSITION) {
        @Override
        public double getValue(RiskValues values) {
            return Math.min(values.getValue(NETLIQ_AT_3EPR_UP), values.getValue(NETLIQ_AT_3EPR_DOWN));
        }
    },

// -- LIMITING POSITIONS --
    POSITION_LIMIT_OPTIONS(POSITION),
    POSITION_LIMIT_CONTRACTS(POSITION),
    POSITION_LIMIT_UNDERLYING(POSITION);

//-- Types definition --

    private static final int CALCULATED = -1;

    /**
     * Count of stored fields, which is the length a risk value array needs.
     */
    public static final int RISK_ARRAY_SIZE;
    /**
     * Maps every constant to its slot, or to CALCULATED for constants with a body.
     */
    private static final Map<RiskField, Integer> INDEXES;
    public static final Set<RiskField> ACCOUNT_VALUES;
    public static final Set<RiskField> POSITION_VALUES;
    public static final Set<RiskField> TOS_VALUES;

    public static final Set<RiskField> FOREX_VALUES;

    public static final Set<RiskField> VALUES;
    public static final Map<RiskType, Set<RiskField>> FIELD_BY_TYPE;

    /**
     * These arrays must stay declared before the static block, since static initializers run in
     * textual order and the block reads them.
     */
    public static final RiskField[] PURE_FOREX = new RiskField[] {FX_UPL, FX_EQUITY, FX_RISK_LEVEL, FX_LIQUIDATION_RISK};
    public static final RiskField[] PURE_TOS = new RiskField[] {DELTA, GAMMA, THETA, RHO, VEGA, FUTURES_MARGIN, REGULAR_FUTURES_MARGIN, OVERNIGHT_FUTURES_BP, EQUITY, LIQ_THRESHOLD,
            DOLLARS_TO_LIQ, STOCK_BP, DTBP, FUTURES_LIMIT, BP_FUTURES_MARGIN, REGULAR_FUTURES_MARGIN_NL, LIQ_RATIO, SPX_5_PL, SPX_10_PL, SPX_15_PL,
            CUSTOM_INTRADAY_MARGIN_RATE_APPLIED, CUSTOM_INTRADAY_MARGIN_NET_LIQ_APPLIED, CUSTOM_INTRADAY_MARGIN_START_TIME_APPLIED, CUSTOM_INTRADAY_MARGIN_END_TIME_APPLIED,
            CUSTOM_INTRADAY_MARGIN_ACCOUNT_METRIC_APPLIED};
    public static final RiskField[] NON_FOREX_FIELDS = new RiskField[] {DELTA, GAMMA, THETA, RHO, VEGA, FUTURES_MARGIN, REGULAR_FUTURES_MARGIN, EQUITY, LIQ_THRESHOLD,
            DTBP, STOCK_BP};

    static {
        // Starts at CALCULATED (-1), so the first pre-increment gives slot 0. Slots follow
        // declaration order, so adding or reordering a stored constant shifts every later slot.
        final int[] arrayIdx = { CALCULATED };
        final Map<RiskType, Set<RiskField>> fieldByType = new EnumMap<>(RiskType.class);
        // Only ACCOUNT and POSITION get sets, so a field listing any other RiskType would hit a
        // null set in the loop below.
        for (RiskType c : BOTH) {
            fieldByType.put(c, EnumSet.noneOf(RiskField.class));
        }
        final Map<RiskField, Integer> indexes = new EnumMap<>(RiskField.class);
        final Set<RiskField> values = EnumSet.noneOf(RiskField.class);
        for (RiskField rf : values()) {
            // A constant with a body is an anonymous subclass, so its runtime class differs from
            // RiskField.
            if (rf.getClass() != RiskField.class) {
                // enum entity with a body, we do not store it in arrays
                indexes.put(rf, CALCULATED);
            } else {
                indexes.put(rf, ++arrayIdx[0]);
            }

            // type is the DisplayFormat, so NONE here is DisplayFormat.NONE, not RiskType.NONE.
            if (rf.type != NONE) {
                values.add(rf);
                for (RiskType c : rf.riskTypes) {
                    fieldByType.get(c).add(rf);
                }
            }
        }

        // Last slot plus one; with no stored fields this would be 0.
        RISK_ARRAY_SIZE = arrayIdx[0] + 1;
        ACCOUNT_VALUES = Collections.unmodifiableSet(fieldByType.get(ACCOUNT));
        POSITION_VALUES = Collections.unmodifiableSet(fieldByType.get(POSITION));

        // The TOS view is the account fields minus the forex-only ones, and the forex view removes
        // PURE_TOS instead, so account fields listed in neither array appear in both views.
        Set<RiskField> tosValues = EnumSet.noneOf(RiskField.class);
        tosValues.addAll(ACCOUNT_VALUES);
        tosValues.removeAll(Arrays.asList(PURE_FOREX));
        TOS_VALUES = Collections.unmodifiableSet(tosValues);

        Set<RiskField> forexValues = EnumSet.noneOf(RiskField.class);
        forexValues.addAll(ACCOUNT_VALUES);
        forexValues.removeAll(Arrays.asList(PURE_TOS));
        FOREX_VALUES = Collections.unmodifiableSet(forexValues);

        FIELD_BY_TYPE = Collections.unmodifiableMap(fieldByType);

        VALUES = Collections.unmodifiableSet(values);
        INDEXES = Collections.unmodifiableMap(indexes);
    }

    /**
     * Keyed by the position-level copy and valued by its account field; the array below holds the
     * same three pairs as Tuple(account, position).
     */
    public static final Map<RiskField, RiskField> ACCOUNT_REPLICATED_FIELDS;
    public static final Tuple[] ACCOUNT_REPLICATED_FIELDS_ARRAY;

    static {
        ACCOUNT_REPLICATED_FIELDS = new EnumMap<>(RiskField.class);
        ACCOUNT_REPLICATED_FIELDS.put(ACCOUNT_NET_LIQ, NET_LIQ);
        ACCOUNT_REPLICATED_FIELDS.put(ACCOUNT_BP, BP);
        ACCOUNT_REPLICATED_FIELDS.put(ACCOUNT_FUTURES_PL, FUTURES_PL);

        ACCOUNT_REPLICATED_FIELDS_ARRAY = new Tuple[] {
                new Tuple(NET_LIQ, ACCOUNT_NET_LIQ),
                new Tuple(BP, ACCOUNT_BP),
                new Tuple(FUTURES_PL, ACCOUNT_FUTURES_PL)
        };
    }

    private final DisplayFormat type;
    private final RiskType[] riskTypes;

    /**
     * Defaults to MONEY_SPECIAL at both levels.
     */
    RiskField() {
        this(MONEY_SPECIAL);
    }

    /**
     * Passing BOTH makes the field account- and position-level.
     */
    RiskField(DisplayFormat fieldType) {
        this (fieldType, BOTH);
    }

    RiskField(RiskType... riskTypes) {
        this(MONEY_SPECIAL, riskTypes);
    }

    RiskField(DisplayFormat type, RiskType... riskTypes) {
        this.type = type;
        this.riskTypes = riskTypes;
    }

    @NotNull
    public final String getId() {
        return name().toLowerCase();
    }

    /**
     * Base read for stored fields. No calculated constant calls this base version, so getByIndex
     * is only reached for a field with a real slot.
     */
    public double getValue(RiskValues values) {
        if (type == ILLEGAL_SHARES || type == DisplayFormat.DTBP) {
            return MarginingUtil.convertIllegalSharesToInfinity(values.getByIndex(this));
        } else {
            return values.getByIndex(this);
        }
    }

    /**
     * True exactly for constants with a body.
     */
    public boolean isCalculated() {
        return getRiskArrayIndex() == CALCULATED;
    }

    public String getGuiString(double value) {
        return type.getGuiString(value);
    }

    int getRiskArrayIndex() {
        // Unboxing never sees null, because the static block maps every constant.
        return INDEXES.get(this);
    }

    /**
     * APPLIED-format fields accept only the APPLIED sort condition; all others accept any
     * condition except APPLIED.
     */
    public boolean isRiskSortSupported(ConditionType riskSort) {
        if (type == APPLIED) {
            return riskSort == ConditionType.APPLIED;
        } else {
            return riskSort != ConditionType.APPLIED;
        }
    }

    public boolean isBoolean() {
        return type == BOOLEAN;
    }

    /**
     * The numerator is checked first, so 0 over 0 yields 0 rather than NaN; otherwise a
     * denominator within 1e-6 of zero yields NaN.
     */
    public static double divide(double field1, double field2) {
        if (isZero(field1)) {
            return 0;
        } else if (isZero(field2)) {
            return Double.NaN;
        } else {
            return field1 / field2;
        }
    }

    private static boolean isZero(double field) {
        // Open interval: only values strictly between -1e-6 and 1e-6 count as zero.
        return -1E-6 < field && field < 1E-6;
    }

    public static double divide(RiskValues values, RiskField field1, RiskField field2) {
        return divide(field1.getValue(values), field2.getValue(values));
    }

    /**
     * Sums each field's getValue; null or empty input yields NaN rather than 0.
     */
    private static double add(RiskValues values, RiskField... fields) {
        if (fields == null || fields.length == 0) {
            return Double.NaN;
        }

        double value = 0;
        if (fields.length > 0) {
            for (RiskField field : fields) {
                value += field.getValue(values);
            }
        }

        return value;
    }

    private static double sub(double value1, double value2) {
        return value1 - value2;
    }

    private static double sub(RiskValues values, RiskField field1, RiskField field2) {
        return sub(field1.getValue(values), field2.getValue(values));
    }

    /**
     * The zero test uses TosMath rather than isZero before dividing.
     */
    private static double calcForexRiskLevel(RiskValues values, RiskField equityField, RiskField marginField) {
        // ratio is capped at 10
        return TosMath.isZero(marginField.getValue(values)) ? 0 : Math.min(10.0, divide(values, equityField, marginField));
    }

    /**
     * Inverse of getId; an unknown name throws IllegalArgumentException from valueOf.
     */
    public static RiskField parseString(String id) {
        return RiskField.valueOf(id.toUpperCase());
    }

    /**
     * Builds a new set without APPLIED and BOOLEAN formats, leaving the input unchanged.
     */
    public static Set<RiskField> getSortableFields(Set<RiskField> fields) {
        Set<RiskField> sortable = EnumSet.noneOf(RiskField.class);
        for (RiskField field : fields) {
            if (field.type == APPLIED || field.type == BOOLEAN) {
                continue;
            }
            sortable.add(field);
        }
        return sortable;
    }

    /**
     * Pairs an account field with its position-level copy for ACCOUNT_REPLICATED_FIELDS_ARRAY.
     */
    public static class Tuple {

        private final RiskField accountRiskField;
        private final RiskField positionRiskField;

        public Tuple(RiskField accountRiskField, RiskField positionRiskField) {
            this.accountRiskField = accountRiskField;
            this.positionRiskField = positionRiskField;
        }

        public RiskField getAccountRiskField() {
            return accountRiskField;
        }

        public RiskField getPositionRiskField() {
            return positionRiskField;
        }
    }
}
