/*
 * Defines the ThinkScript "ChartType" constants for chart painting styles. Each constant pairs a
 * numeric id, exposed as a Double, with a localized display name. TS_CONSTANTS picks the subset
 * listed for scripts, RESOLVER is the EnumUtils lookup over this class, and getConstantName joins
 * the "ChartType." prefix with the enum name.
 */
package com.fenvetro.tos.thinkscript.constants;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.util.EnumUtils;

import java.util.List;

import org.jetbrains.annotations.NonNls;

public enum ChartPaintingType implements ThinkScriptEnum<Double> {

    /**
     * Each display name comes from LocalizerHook with a resource key and an English fallback, and
     * it is resolved once, when the enum class initializes.
     */
    BAR(0,
            LocalizerHook.getString_u("toschart.tos.thinkscript.constants.ChartPaintingType.Bar", "Bar")),
    CANDLE(1,
            LocalizerHook.getString_u("toschart.tos.thinkscript.constants.ChartPaintingType.Candle", "Candle")),
    CANDLE_TREND(2,
            LocalizerHook.getString_u("toschart.tos.thinkscript.constants.ChartPaintingType.CandleTrend", "Candle trend")),
    HEIKIN_ASHI(3,
            LocalizerHook.getString_u("toschart.tos.thinkscript.constants.ChartPaintingType.HeikinAshi", "Heikin Ashi")),
    LINE(4,
            LocalizerHook.getString_u("toschart.tos.thinkscript.constants.ChartPaintingType.Line", "Line")),
    AREA(5,
            LocalizerHook.getString_u("toschart.tos.thinkscript.constants.ChartPaintingType.Area", "Area")),
    MONKEY_PROFILE(6,
            LocalizerHook.getString_u("toschart.tos.thinkscript.constants.ChartPaintingType.MonkeyProfile", "Monkey Bars")),
    EXPANDED_MONKEY_PROFILE(7,
            LocalizerHook.getString_u("toschart.tos.thinkscript.constants.ChartPaintingType.ExpandedMonkeyProfile", "Monkey Bars Expanded")),
    /**
     * EQUIVOLUME has id 9 and SEASONALITY has id 8, so ids are not in declaration order and
     * ordinal() differs from getId() for both.
     */
    EQUIVOLUME(9,
            LocalizerHook.getString_u("toschart.tos.thinkscript.constants.ChartPaintingType.Equivolume", "Equivolume")),
    SEASONALITY(8,
            LocalizerHook.getString_u("toschart.tos.thinkscript.constants.ChartPaintingType.Seasonality", "Seasonality"));

    /**
     * Only seven of the ten constants are listed here; the two monkey profile styles and
     * SEASONALITY are left out even though they still have ids and constant names.
     */
    public static final ChartPaintingType[] TS_CONSTANTS = {BAR, CANDLE, CANDLE_TREND, HEIKIN_ASHI, LINE, AREA, EQUIVOLUME};
    public static final EnumUtils<Double, ChartPaintingType> RESOLVER = new EnumUtils<Double, ChartPaintingType>(ChartPaintingType.class);

    @NonNls
    public static final String CHART_PAINTING_TYPE_FAMILY = "ChartType";
    /**
     * FAMILY is only an alias of CHART_PAINTING_TYPE_FAMILY, so PREFIX is "ChartType." and BAR's
     * constant name is "ChartType.BAR".
     */
    public static final String FAMILY = CHART_PAINTING_TYPE_FAMILY;
    public static final String PREFIX = FAMILY + '.';

    /**
     * The constructor takes an int but stores it as a double, so getId boxes it to Double (for
     * example, CANDLE gives 1.0) to match ThinkScriptEnum<Double>.
     */
    private final double id;
    private final String prettyName;

    ChartPaintingType(int id, String prettyName) {
        this.id = id;
        this.prettyName = prettyName;
    }

    @Override
    public Double getId() {
        return id;
    }

    @Override
    public String getConstantName() {
        return PREFIX + name();
    }

    @Override
    public List<String> getConstantNames() {
        return ThinkScriptEnumHelper.getConstantNames(this);
    }

    public String getPrettyName() {
        return prettyName;
    }
}
