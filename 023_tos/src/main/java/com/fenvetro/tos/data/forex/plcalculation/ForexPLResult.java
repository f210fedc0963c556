/*
 * Holds one double per ForexPLType, indexed by the constant's ordinal and starting at 0. set
 * overwrites a slot, add accumulates into it, and both return this for chaining;
 * add(ForexPLResult) sums every type. toString lists only the nonzero amounts.
 */
package com.fenvetro.tos.data.forex.plcalculation;

import com.fenvetro.tos.util.InstrumentFormatters;

public class ForexPLResult {
    /**
     * Sized from the enum, so a new ForexPLType constant gets a slot automatically.
     */
    private double[] result = new double[ForexPLType.values().length];

    public double get(ForexPLType type) {
        return result[type.ordinal()];
    }

    public ForexPLResult set(ForexPLType type, double value) {
        result[type.ordinal()] = value;
        return this;
    }

    public ForexPLResult add(ForexPLType type, double value) {
        result[type.ordinal()] += value;
        return this;
    }

    public ForexPLResult add(ForexPLResult result) {
        for (ForexPLType type : ForexPLType.values()) {
            // The parameter shadows the field, so this reads from the argument and adds into this
            // object.
            add(type, result.get(type));
        }
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (ForexPLType type : ForexPLType.values()) {
            double v = get(type);
            // Zero amounts are omitted, so an all-zero result prints as an empty string.
            if (v != 0) {
                String vStr = InstrumentFormatters.formatMoneySpecial3(v);
                sb.append(type.name()).append("=").append(vStr).append(",");
            }
        }
        // Drops the trailing comma, giving for example "CONVERTED=…,UNREALIZED=…".
        if (sb.length() > 0)
            sb.setLength(sb.length() - 1);
        return sb.toString();
    }
}
