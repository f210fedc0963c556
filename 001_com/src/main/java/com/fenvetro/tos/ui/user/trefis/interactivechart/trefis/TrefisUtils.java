/*
 * Gathers stateless helpers for the chart. They map a unit string to a value formatter, build
 * driver titles and value multipliers from units, render drivers, series and points as debug text,
 * and create padded labels. Two static tables map the percent, dollar and euro signs to shared
 * formatters: one table serves chart values and the other serves hints, with two fraction digits
 * for money. Any other unit gets a new formatter with no prefix. Formatter codes resolve to the
 * two Sankey formatters through a fixed switch.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.FloatFraqDigitValueFormatter;
import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.MoneyValueFormatter;
import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.PercentValueFormatter;
import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.ValueFormatter;
import com.insightguru.ameritrade.ChartPoint;
import com.insightguru.ameritrade.ChartSeries;
import com.insightguru.ameritrade.Driver;
import com.insightguru.ameritrade.Identifier;
import com.insightguru.ameritrade.impl.IdentifierImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;

public class TrefisUtils {

    public static final String DOLLAR_SIGN = "$";
    public static final String EURO_SIGN = "\u20ac";
    public static final String PERCENT_SIGN = "%";
    public static final int HORIZONTAL_BORDER = 8;

    public static final float FS_HORIZONTAL_BORDER = 0.8f;

    @NonNls
    public static final String SANKEY_PERCENT_VALUE_FORMATTER_CODE = "SANKEY_PERCENT_VALUE_FORMATTER";

    @NonNls
    public static final String SANKEY_ABSOLUTE_VALUE_FORMATTER_CODE = "SANKEY_ABSOLUTE_VALUE_FORMATTER";

    public static final String DOLLAR_VALUE_FORMATTER_ONE_TEXT = LocalizerHook.getString_u("userbase.trefis.interactivechart.trefis.TrefisUtils.DollarValueFormatterOneText", "Show: estimated value");
    public static final String SANKEY_PERCENT_VALUE_FORMATTER_TEXT = LocalizerHook.getString_u("userbase.trefis.interactivechart.trefis.TrefisUtils.SankeyPercentValueFormatterText", "Show: % of market cap");

    /**
     * These depend on the localized text constants above, and static fields initialise in textual
     * order, so those constants must stay declared first.
     */
    public static final ValueFormatter DOLLAR_VALUE_FORMATTER_ONE_FRAQ_DIGIT = new MoneyValueFormatter(DOLLAR_SIGN, 1, DOLLAR_VALUE_FORMATTER_ONE_TEXT);
    public static final ValueFormatter DOLLAR_VALUE_FORMATTER_TWO_FRAQ_DIGITS = new MoneyValueFormatter(DOLLAR_SIGN, 2);
    public static final ValueFormatter SANKEY_PERCENT_VALUE_FORMATTER = new PercentValueFormatter(SANKEY_PERCENT_VALUE_FORMATTER_TEXT);

    public static final float FS_VERTICAL_BORDER = 1.5625f;

    /**
     * Keyed by the exact unit string; a lookup hands the same instance to every caller, so all
     * callers share these formatters.
     */
    private static final Map<String, ValueFormatter> CHART_UNIT_TO_FORMATTER;

    static {
        CHART_UNIT_TO_FORMATTER = new HashMap<>();
        // The percent formatter is built with 100, unlike the hint table's no-argument one; the
        // euro prefix gets a trailing space and the dollar prefix does not.
        CHART_UNIT_TO_FORMATTER.put(PERCENT_SIGN, new PercentValueFormatter(100));
        CHART_UNIT_TO_FORMATTER.put(DOLLAR_SIGN, new MoneyValueFormatter(DOLLAR_SIGN));
        CHART_UNIT_TO_FORMATTER.put(EURO_SIGN, new MoneyValueFormatter(EURO_SIGN + " "));
    }

    public static final String PER_1_000 = LocalizerHook.getString_u("userbase.trefis.interactivechart.trefis.TrefisUtils.Per1000", "per 1,000");
    public static final String PER_100 = LocalizerHook.getString_u("userbase.trefis.interactivechart.trefis.TrefisUtils.Per100", "per 100");

    /**
     * Same keys as the chart table, but the money formatters here ask for two fraction digits.
     */
    private static final Map<String, ValueFormatter> HINT_UNIT_TO_FORMATTER;
    static {
        HINT_UNIT_TO_FORMATTER = new HashMap<>();
        HINT_UNIT_TO_FORMATTER.put(PERCENT_SIGN, new PercentValueFormatter());
        HINT_UNIT_TO_FORMATTER.put(DOLLAR_SIGN, new MoneyValueFormatter(DOLLAR_SIGN, 2));
        HINT_UNIT_TO_FORMATTER.put(EURO_SIGN, new MoneyValueFormatter(EURO_SIGN + " ", 2));
    }

    public static int getVerticalBorder(JComponent owner) {
        // Converts the font-size based constant to pixels for owner's current look and feel, so
        // the result can be passed to prepareTrefisLabel.
        return LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(owner), FS_VERTICAL_BORDER);
    }

    private TrefisUtils() {
    }

    @NonNls
    public static String driverToString(Driver driver) {
        // Null-safe at every level: a null driver, series list, series, point list or point prints
        // as the word null.
        if (driver == null)
            return "null";
        @NonNls StringBuilder sb = new StringBuilder();
        sb.append("{Driver").
                append(" identifier: ").append(driver.getDriverIdentifier()).
                append("; name: ").append(driver.getName()).
                append("; unit: ").append(driver.getUnit()).
                append("; minValue: ").append(driver.getMinValue()).
                append("; maxValue: ").append(driver.getMaxValue()).
                append("; userModified: ").append(driver.isUserModified()).
                append("; chartSeries: {");
        List<ChartSeries> series = driver.getChartSeries();
        if (series == null) {
            sb.append("null");
        } else {
            // The iterator form lets a separator go only between elements and never after the last
            // one.
            for (Iterator<ChartSeries> i = series.iterator(); i.hasNext();) {
                sb.append(seriesToString(i.next()));
                if (i.hasNext())
                    sb.append(", ");
            }
        }
        sb.append("}}");
        return sb.toString();
    }

    @NonNls
    public static String seriesToString(ChartSeries chartSeries) {
        if (chartSeries == null)
            return "null";
        @NonNls StringBuilder sb = new StringBuilder();
        sb.append("{ChartSeries").
                append(" type: ").append(chartSeries.getType()).
                append("; chartData: {");
        List<ChartPoint> chartData = chartSeries.getChartData();
        if (chartData == null) {
            sb.append("null");
        } else {
            for (Iterator<ChartPoint> i = chartData.iterator(); i.hasNext();) {
                sb.append(chartPointString(i.next()));
                if (i.hasNext())
                    sb.append(", ");
            }
        }
        sb.append("}}");
        return sb.toString();
    }

    @NonNls
    private static String chartPointString(ChartPoint chartPoint) {
        if (chartPoint == null)
            return "null";
        @NonNls StringBuilder sb = new StringBuilder();
        sb.append("{ChartPoint").
                append(" identifier: ").append(chartPoint.getPointIdentifier()).
                append("; value: ").append(chartPoint.getValue()).
                append("; year: ").append(chartPoint.getYear()).
                append("; isProjected: ").append(chartPoint.isProjected()).
                append('}');
        return sb.toString();
    }

    public static String identifierToString(Identifier identifier) {
        // Accepts only IdentifierImpl instances; any other Identifier implementation throws
        // ClassCastException, and null fails at getCode.
        return ((IdentifierImpl)identifier).getCode();
    }
    
    public static boolean toShowUnitInTitle(String unit) {
        // Single-character units such as $ or % are shown next to values instead; a unit like per
        // 1,000 is longer than one character and so goes into the title.
        return unit != null && unit.length() > 1;
    }

    public static String getDriverTitle(Driver driver) {
        String unit = driver.getUnit();
        String name = driver.getName();
        // With name Revenue and unit per 100 this returns Revenue (per 100); with unit $ it
        // returns just Revenue.
        return toShowUnitInTitle(unit) ? name + " (" + unit + ")" : name;
    }
    
    private static boolean toShowUnitNextToValue(String unit) {
        // && binds tighter than ||, so this is true for a null unit, or for a unit shorter than
        // two characters that has no entry in the chart table.
        return unit == null || unit.length() < 2 && !CHART_UNIT_TO_FORMATTER.containsKey(unit);
    }

    public static ValueFormatter getChartValueFormatter(String unit) {
        // A unit found in the table returns its shared formatter untouched. Otherwise each call
        // builds a new money formatter with an empty prefix. Because the unit missed the table,
        // the postfix is set only when the unit is null or one character long, for example # but
        // not per 1,000.
        ValueFormatter formatter = CHART_UNIT_TO_FORMATTER.get(unit);
        if (formatter == null) {
            formatter = new MoneyValueFormatter("");
            if (toShowUnitNextToValue(unit))
                ((FloatFraqDigitValueFormatter)formatter).setPostfix(unit);
        }
        return formatter;
    }
    
    public static ValueFormatter getHintValueFormatter(String unit) {
        ValueFormatter formatter = HINT_UNIT_TO_FORMATTER.get(unit);
        // Unlike the chart variant, an unknown unit always becomes the postfix, whatever its
        // length, on a new two-digit formatter.
        if (formatter == null) {
            formatter = new MoneyValueFormatter("", 2);
            ((FloatFraqDigitValueFormatter)formatter).setPostfix(unit);
        }
        return formatter;
    }
    
    public static double getValueMultiplier(String unit) {
        // unit must not be null. The per 1,000 phrase is tested first, so a unit that contains
        // both phrases yields 1000; a unit with neither, such as $, yields 1.
        if (unit.contains(PER_1_000))
            return 1000;
        else if (unit.contains(PER_100))
            return 100;
        else
            return 1;
    }

    public static ValueFormatter getSankeyFormatter(String formatterCode) {
        // A null code throws NullPointerException in the switch; an unrecognised code throws
        // IllegalArgumentException that names it.
        switch (formatterCode) {
            case SANKEY_PERCENT_VALUE_FORMATTER_CODE:
                return SANKEY_PERCENT_VALUE_FORMATTER;
            case SANKEY_ABSOLUTE_VALUE_FORMATTER_CODE:
                return DOLLAR_VALUE_FORMATTER_ONE_FRAQ_DIGIT;
            default:
                throw new IllegalArgumentException("No formatter for code " + formatterCode);
        }
    }
    
    public static JLabel createTrefisLabel(float fsVerticalBorder, float fsHorizontalBorder) {
        // Border values go straight to SeahorseEmptyBorder, with top and bottom sharing one value
        // and left and right sharing the other; the label is also given a fixed component name.
        CustomLabel label = UIName.set(new CustomLabel(), "TrefisUtils.1");
        label.setBorder(new SeahorseEmptyBorder(fsVerticalBorder, fsHorizontalBorder, fsVerticalBorder, fsHorizontalBorder));
        return label;
    }

    public static void prepareTrefisLabel(JLabel label, int verticalBorder, int horizontalBorder) {
        // Unlike createTrefisLabel, this takes whole pixel widths, for example from
        // getVerticalBorder, and replaces any border the label already has.
        label.setBorder(BorderFactory.createEmptyBorder(verticalBorder, horizontalBorder, verticalBorder, horizontalBorder));
    }
}
