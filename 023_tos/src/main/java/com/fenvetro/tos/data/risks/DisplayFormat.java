/*
 * Turns a double into display text, with one constant per presentation style. Each constant
 * carries a DoubleFormat, which defaults to MONEY_SPECIAL when none is given. The shared
 * getGuiString shows illegal-share values as buying-power text and formats every other value, and
 * constants that need other rules override it.
 */
package com.fenvetro.tos.data.risks;

import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.util.TradingFormatters;

public enum DisplayFormat {
    NONE,
    MONEY_SPECIAL,
    PNR {
        @Override
        public String getGuiString(double value) {
            // Values that are not reachable show as blank instead of as a percent change.
            return ExpectedPriceRange.isReacheable(value) ? PERCENT_CHANGE.getGuiString(value) : "";
        }
    },
    BOOLEAN {
        @Override
        public String getGuiString(double value) {
            return TosMath.equals(value, 1.0) ? "Yes" : "No";
        }
    },
    PERCENT,
    PERCENT_CHANGE(DoubleFormat.PERCENT_CHANGE),
    PRICE(DoubleFormat.PRICE),
    ILLEGAL_SHARES,
    DTBP {
        /**
         * Shows illegal-shares values as infinity; all other values are formatted as is.
         */
        @Override
        public String getGuiString(double value) {
            return format.format(MarginingUtil.convertIllegalSharesToInfinity(value));
        }
    },
    FUTURES_BP {
        @Override
        public String getGuiString(double value) {
            // Positive infinity is excluded here, so it is formatted as a number rather than as
            // the illegal-shares text.
            if (MarginingUtil.hasIllegalShares(value) && value != Double.POSITIVE_INFINITY) {
                return TradingFormatters.getBPForIllegalShares(value);
            } else {
                return format.format(value);
            }
        }
    },
    APPLIED {
        @Override
        public String getGuiString(double value) {
            // A value of exactly 1 reads Applied, exactly 0 reads Not Applied, and any other value
            // reads N/A, each compared through TosMath.equals.
            return TosMath.equals(value, 1.0) ? "Applied" : TosMath.equals(value, 0.0) ? "Not Applied" : "N/A";
        }
    },
    INFINITY {
        @Override
        public String getGuiString(double value) {
            if (MarginingUtil.hasIllegalShares(value)) {
                // Illegal-share values are replaced by positive infinity and then go through the
                // normal formatter.
                value = Double.POSITIVE_INFINITY;
            }

            return format.format(value);
        }
    };

    protected final DoubleFormat format;

    DisplayFormat() {
        this(DoubleFormat.MONEY_SPECIAL);
    }

    DisplayFormat(DoubleFormat format) {
        this.format = format;
    }

    public String getGuiString(double value) {
        if (MarginingUtil.hasIllegalShares(value)) {
            return TradingFormatters.getBPForIllegalShares(value);
        } else {
            return format.format(value);
        }
    }
}
