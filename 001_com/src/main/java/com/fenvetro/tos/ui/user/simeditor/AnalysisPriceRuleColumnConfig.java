/*
 * Holds per-mode tables for the simulation price-rule columns: the next mode in each toggle cycle,
 * the icon for each mode, and for each offset mode its number format, allowed range, spinner step
 * and preset values. All maps are filled in the static initializer, and each is checked to cover
 * every constant of its enum, so a constant left unconfigured makes class loading fail. The static
 * getters look up a mode's OffsetModeConfig; a null mode yields a NullPointerException, since the
 * EnumMap returns null for it.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.math.analysis.AnalysisPriceRule.PriceMode;
import com.fenvetro.tos.math.analysis.AnalysisPriceRuleOffsetMode;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

/**
 * Contains info about price rule ranges and levels for simulation table.
 */
public class AnalysisPriceRuleColumnConfig {

    private AnalysisPriceRuleColumnConfig() {}

    /**
     * LIVE and LOCKED map to each other, so applying the map toggles the lock state.
     */
    public static final Map<PriceMode, PriceMode> PRICE_MODE_TRANSITIONS = new EnumMap<>(PriceMode.class);
    public static final Map<AnalysisPriceRuleOffsetMode, AnalysisPriceRuleOffsetMode> OFFSET_MODE_TRANSITIONS;
    public static final Map<PriceMode, Icon> PRICE_MODE_ICONS;
    public static final Map<AnalysisPriceRuleOffsetMode, Icon> OFFSET_MODE_ICONS;
    public static final Map<AnalysisPriceRuleOffsetMode, OffsetModeConfig> OFFSET_MODE_CONFIG;

    static {
        PRICE_MODE_TRANSITIONS.put(PriceMode.LIVE, PriceMode.LOCKED);
        PRICE_MODE_TRANSITIONS.put(PriceMode.LOCKED, PriceMode.LIVE);
        checkContainsAllValues(PRICE_MODE_TRANSITIONS.keySet(), PriceMode.class);

        OFFSET_MODE_TRANSITIONS = new EnumMap<>(AnalysisPriceRuleOffsetMode.class);
        // Offset modes cycle EPR to PERCENT to SIGMA to DOLLAR and back to EPR.
        OFFSET_MODE_TRANSITIONS.put(AnalysisPriceRuleOffsetMode.EPR, AnalysisPriceRuleOffsetMode.PERCENT);
        OFFSET_MODE_TRANSITIONS.put(AnalysisPriceRuleOffsetMode.PERCENT, AnalysisPriceRuleOffsetMode.SIGMA);
        OFFSET_MODE_TRANSITIONS.put(AnalysisPriceRuleOffsetMode.SIGMA, AnalysisPriceRuleOffsetMode.DOLLAR);
        OFFSET_MODE_TRANSITIONS.put(AnalysisPriceRuleOffsetMode.DOLLAR, AnalysisPriceRuleOffsetMode.EPR);
        checkContainsAllValues(OFFSET_MODE_TRANSITIONS.keySet(), AnalysisPriceRuleOffsetMode.class);

        PRICE_MODE_ICONS = new EnumMap<>(PriceMode.class);
        PRICE_MODE_ICONS.put(PriceMode.LIVE, TosIconFactory.getUnlockIcon());
        PRICE_MODE_ICONS.put(PriceMode.LOCKED, TosIconFactory.getLockIcon());
        checkContainsAllValues(PRICE_MODE_ICONS.keySet(), PriceMode.class);

        OFFSET_MODE_ICONS = new EnumMap<>(AnalysisPriceRuleOffsetMode.class);
        OFFSET_MODE_ICONS.put(AnalysisPriceRuleOffsetMode.PERCENT, TosIconFactory.getPercentIcon());
        OFFSET_MODE_ICONS.put(AnalysisPriceRuleOffsetMode.DOLLAR, TosIconFactory.getDollarIcon());
        OFFSET_MODE_ICONS.put(AnalysisPriceRuleOffsetMode.SIGMA, TosIconFactory.getSigmaIcon());
        // EPR is mapped explicitly to null so the coverage check passes while that mode has no
        // icon.
        OFFSET_MODE_ICONS.put(AnalysisPriceRuleOffsetMode.EPR, null);
        checkContainsAllValues(OFFSET_MODE_ICONS.keySet(), AnalysisPriceRuleOffsetMode.class);

        OFFSET_MODE_CONFIG = new EnumMap<>(AnalysisPriceRuleOffsetMode.class);
        // Each entry gives format, minimum, maximum, step and preset values; for example PERCENT
        // allows -100 to 100 in steps of 1, while EPR uses steps of 0.5 within -5 to 5.
        OFFSET_MODE_CONFIG.put(AnalysisPriceRuleOffsetMode.PERCENT, new OffsetModeConfig(
                DoubleFormat.OFFSET_PERCENT, -100., 100., 1., new double[]{15., 10., 6., 5., 0., -5., -8., -10., -15.}));
        OFFSET_MODE_CONFIG.put(AnalysisPriceRuleOffsetMode.DOLLAR, new OffsetModeConfig(
                DoubleFormat.OFFSET_DOLLAR, -1e6, 1e6, 1., new double[]{10., 5., 3., 2., 1., 0., -1., -2., -3., -5., -10.}));
        OFFSET_MODE_CONFIG.put(AnalysisPriceRuleOffsetMode.SIGMA, new OffsetModeConfig(
                DoubleFormat.OFFSET_SIGMA, -6., 6., 1., new double[]{3., 2., 1., 0., -1., -2., -3.}));
        OFFSET_MODE_CONFIG.put(AnalysisPriceRuleOffsetMode.EPR, new OffsetModeConfig(
                DoubleFormat.OFFSET_EPR, -5., 5., 0.5, new double[]{2., 1.5, 1., 0.5, 0., -0.5, -1., -1.5, -2.}));
        checkContainsAllValues(OFFSET_MODE_CONFIG.keySet(), AnalysisPriceRuleOffsetMode.class);
    }

    public static double getMin(AnalysisPriceRuleOffsetMode offsetMode) {
        return OFFSET_MODE_CONFIG.get(offsetMode).min;
    }

    public static double getMax(AnalysisPriceRuleOffsetMode offsetMode) {
        return OFFSET_MODE_CONFIG.get(offsetMode).max;
    }

    public static double getExtent(AnalysisPriceRuleOffsetMode offsetMode) {
        return OFFSET_MODE_CONFIG.get(offsetMode).extent;
    }

    /**
     * Returns the stored array itself, so callers share it with every other caller of this mode.
     */
    public static double[] getPredefinedValues(AnalysisPriceRuleOffsetMode offsetMode) {
        return OFFSET_MODE_CONFIG.get(offsetMode).predefinedValues;
    }

    public static DoubleFormat getFormat(AnalysisPriceRuleOffsetMode offsetMode) {
        return OFFSET_MODE_CONFIG.get(offsetMode).format;
    }

    /**
     * Throws IllegalStateException naming the first enum constant missing from the key set; thrown
     * from the static initializer, it stops the class from initializing.
     */
    private static <T extends Enum<T>> void checkContainsAllValues(Set<T> keySet, Class<T> enumClass) {
        for (T value : enumClass.getEnumConstants()) {
            if (!keySet.contains(value)) {
                throw new IllegalStateException("Unconfigured " + enumClass.getSimpleName() + "." + value.name());
            }
        }
    }

    private static class OffsetModeConfig {
        final DoubleFormat format;
        final double min;
        final double max;
        final double extent;
        final double[] predefinedValues;

        OffsetModeConfig(DoubleFormat format, double min, double max, double extent, double[] predefinedValues) {
            this.format = format;
            this.min = min;
            this.max = max;
            this.extent = extent;
            this.predefinedValues = predefinedValues;
        }
    }
}
