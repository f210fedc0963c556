/*
 * Immutable value of a price mode, live or locked, with an offset mode and an offset. Changes go
 * through the with* methods, which return new rules. Lists of live rules are built from offset
 * arrays, where NaN stands for an unshifted live price. Rules are stored as semicolon text and
 * restored from that form or a comma-separated numeric form, falling back to LIVE_PRICE.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.tos.math.TosMath;

import java.util.ArrayList;
import java.util.List;

public class AnalysisPriceRule {
    public enum PriceMode { LIVE, LOCKED }

    /**
     * Both constants carry a zero DOLLAR offset; createLiveList and restore return these instances
     * themselves.
     */
    public static final AnalysisPriceRule LIVE_PRICE =
        new AnalysisPriceRule(PriceMode.LIVE, AnalysisPriceRuleOffsetMode.DOLLAR, 0);

    public static final AnalysisPriceRule LOCKED_PRICE =
        new AnalysisPriceRule(PriceMode.LOCKED, AnalysisPriceRuleOffsetMode.DOLLAR, 0);

    private final PriceMode priceMode;
    private final AnalysisPriceRuleOffsetMode offsetMode;
    private final double offset;

    public AnalysisPriceRule(PriceMode priceMode, AnalysisPriceRuleOffsetMode offsetMode, double offset) {
        this.priceMode = priceMode;
        this.offsetMode = offsetMode;
        this.offset = offset;
    }

    public PriceMode getPriceMode() {
        return priceMode;
    }

    public AnalysisPriceRuleOffsetMode getOffsetMode() {
        return offsetMode;
    }

    public double getOffset() {
        return offset;
    }

    public AnalysisPriceRule withPriceMode(PriceMode priceMode) {
        return new AnalysisPriceRule(priceMode, offsetMode, offset);
    }

    public AnalysisPriceRule withOffsetMode(AnalysisPriceRuleOffsetMode offsetMode) {
        return new AnalysisPriceRule(priceMode, offsetMode, offset);
    }

    public AnalysisPriceRule withOffset(double offset) {
        return new AnalysisPriceRule(priceMode, offsetMode, offset);
    }

    /**
     * A NaN offset yields LIVE_PRICE whatever offsetMode is given.
     */
    public static List<AnalysisPriceRule> createLiveList(AnalysisPriceRuleOffsetMode offsetMode, double ... offsets) {
        List<AnalysisPriceRule> list = new ArrayList<AnalysisPriceRule>(offsets.length);
        for (double offset : offsets) {
            AnalysisPriceRule priceRule =
                Double.isNaN(offset) ? LIVE_PRICE : new AnalysisPriceRule(PriceMode.LIVE, offsetMode, offset);
            list.add(priceRule);
        }
        return list;
    }

    public static List<AnalysisPriceRule> createListForStressMode() {
        // Gives five PERCENT rules, 12, 10, -12, -20 and -25, with LIVE_PRICE in the third slot.
        return createLiveList(
            AnalysisPriceRuleOffsetMode.PERCENT,
            12, 10, Double.NaN, -12, -20, -25);
    }

    /**
     * For example LIVE, PERCENT, 12 is stored as LIVE;PERCENT;12.0, which doRestore reads back.
     */
    public static String store(AnalysisPriceRule priceRule) {
        StringBuilder sb = new StringBuilder();
        sb.append(priceRule.getPriceMode().name()).append(';');
        sb.append(priceRule.getOffsetMode().name()).append(';');
        sb.append(Double.toString(priceRule.getOffset()));
        return sb.toString();
    }

    /**
     * Text that neither parser accepts yields LIVE_PRICE.
     */
    public static AnalysisPriceRule restore(String stringForm) {
        AnalysisPriceRule priceRule = doRestore(stringForm);
        if (priceRule == null)
            priceRule = restoreFromOldConfiguration(stringForm);
        if (priceRule == null)
            priceRule = LIVE_PRICE;
        return priceRule;
    }

    private static AnalysisPriceRule doRestore(String stringForm) {
        // Requires exactly three tokens; catching IllegalArgumentException also covers the
        // NumberFormatException from the offset, so any bad token gives null.
        String[] tokens = stringForm.split(";");
        if (tokens.length != 3)
            return null;
        PriceMode priceMode;
        AnalysisPriceRuleOffsetMode offsetMode;
        double offset;
        try {
            priceMode = PriceMode.valueOf(tokens[0]);
            offsetMode = AnalysisPriceRuleOffsetMode.valueOf(tokens[1]);
            offset = Double.parseDouble(tokens[2]);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        return new AnalysisPriceRule(priceMode, offsetMode, offset);
    }

    private static AnalysisPriceRule restoreFromOldConfiguration(String stringForm) {
        String[] tokens = stringForm.split(",");
        if (tokens.length < 1)
            return null;
        int type;
        try {
            type = Integer.parseInt(tokens[0]);
        } catch (NumberFormatException nfe) {
            return null;
        }
        // Codes 0 and 1 need no offset, so any further tokens are ignored.
        if (type == 0)
            return LOCKED_PRICE;
        if (type == 1)
            return LIVE_PRICE;
        if (tokens.length < 2)
            return null;
        double offset;
        try {
            offset = Double.parseDouble(tokens[1]);
        } catch (NumberFormatException nfe) {
            return null;
        }
        AnalysisPriceRuleOffsetMode offsetMode;
        // For example "2,5" gives a LIVE rule with PERCENT offset 5.0; codes other than 0 to 4, or
        // a missing or bad offset, give null.
        switch (type) {
        case 2:
            offsetMode = AnalysisPriceRuleOffsetMode.PERCENT;
            break;
        case 3:
            offsetMode = AnalysisPriceRuleOffsetMode.DOLLAR;
            break;
        case 4:
            offsetMode = AnalysisPriceRuleOffsetMode.SIGMA;
            break;
        default:
            return null;
        }
        return new AnalysisPriceRule(PriceMode.LIVE, offsetMode, offset);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AnalysisPriceRule that = (AnalysisPriceRule) o;

        // The offset is compared through TosMath.equals; the modes are enums, compared by
        // identity.
        if (!TosMath.equals(that.offset, offset)) return false;
        if (offsetMode != that.offsetMode) return false;
        if (priceMode != that.priceMode) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Seeds 17 and multiplies by 37 per field; a null mode adds 0, and the offset adds its bit
        // pattern folded to 32 bits.
        int result = 17;
        result = 37 * result + (priceMode == null ? 0 : priceMode.hashCode());
        result = 37 * result + (offsetMode == null ? 0 : offsetMode.hashCode());
        long temp = Double.doubleToLongBits(offset);
        result = 37 * result + (int)(temp ^ (temp >> 32));
        return result;
    }
}
