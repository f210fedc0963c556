/*
 * Fits a least-squares line through a series and evaluates it at any bar. compute checks its
 * arguments and works out how many bars the line covers, either from the length or from a start
 * date and time found by binary search over bar time stamps. It returns NaN outside that span
 * unless extension is requested. The slope a and intercept b are refit only when the parent
 * ArrayCreator's version has advanced. Between version changes every call reuses the stored fit,
 * whatever data or length it passes.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultBooleanValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterComment;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.TypeForRenderer;

public class LinearRegressionFunction {
    public static final int UNSETTED = 0;

    /**
     * Parent version the stored fit belongs to. Starting at Long.MIN_VALUE makes the first call
     * fit whenever the parent reports any higher version.
     */
    private long version;

    private final ArrayCreator parent;
    /**
     * Slope and intercept of the fit, with bar index as x and the data value as y.
     */
    private double a;
    private double b;

    public LinearRegressionFunction(ArrayCreator array, ExpressionState state) {
        parent = array;
        version = Long.MIN_VALUE;
    }

    public double compute(
            int index,
            int offset,
            ScriptDataAccessApi sdaa,
            ScriptCoreApi core,
            @FunctionParameterName("data") IDataHolder depends,
            @FunctionParameterComment("all chart")
            @FunctionParameterName("length") @DefaultIntValue(Integer.MAX_VALUE) int length,
            @FunctionParameterName("startDate") @DefaultIntValue(0) int date,
            @FunctionParameterName("startTime") @DefaultIntValue(0) int time,
            @FunctionParameterName("extendToLeft") @TypeForRenderer(boolean.class) @DefaultBooleanValue(false) boolean extLeft,
            @FunctionParameterName("extendToRight") @TypeForRenderer(boolean.class) @DefaultBooleanValue(false) boolean extRight
    ) throws ThinkScriptArgumentException {
        ThinkScriptArgumentException.validateLength(length);
        if (date != 0) {
            DateFunctions.assertYyyyMmDd(date);
        }
        DateFunctions.assertHHMM(time);

        int current_bar = index + offset;
        int last_bar = sdaa.getLastRealIndex();
        int realLength = getRealLength(length, date, time, sdaa, core);
        // Example: a last real bar of 99 and realLength 20 cover bars 80 to 99. Bar 79 and earlier
        // return NaN unless extLeft is set; bar 100 and later return NaN unless extRight is set.
        if (current_bar > last_bar) {
            if (!extRight) {
                return Double.NaN;
            }
        } else {
            if (current_bar <= last_bar - realLength) {
                if (!extLeft) {
                    return Double.NaN;
                }
            }
        }

        if (version < parent.getVersion()) {
            // The fit always ends at the last real bar, whichever bar is being drawn.
            computeParams(last_bar, realLength, depends, false);
            version = parent.getVersion();
        }
        return a * current_bar + b;
    }

    /**
     * Without a start date the user length is returned unchanged. Otherwise the span runs from the
     * bar found for that date and time through the last real bar, so a found bar of 90 with a last
     * bar of 99 gives 10.
     */
    public static int getRealLength(int userLength, int startDate, int startTime, ScriptDataAccessApi sdaa, ScriptCoreApi core) {
        if (startDate == 0) {
            return userLength;
        }
        // Packs the date and the HHMM time into one ordered number, date*10000+time, matching
        // getTimePoint.
        int closestBar = getClosestLowerBar(startDate * 10000L + startTime, sdaa, core);
        return sdaa.getLastRealIndex() - closestBar + 1;
    }

    /**
     * Binary search that assumes time points rise with bar number. It keeps time(left) < target <
     * time(right) and returns an exact match or the left bar. Example with times 100, 200, 300,
     * 400, 500 on bars 0 to 4 and a target of 350: middle bar 2 moves left to 2, middle bar 3
     * moves right to 3, the loop ends, and bar 2 is returned.
     */
    private static int getClosestLowerBar(long timePoint, ScriptDataAccessApi sdaa, ScriptCoreApi core) {
        final int leftBar = 0;
        int rightBar = sdaa.getLastRealIndex();
        if (timePoint >= getTimePoint(rightBar, sdaa, core)) {
            return rightBar;
        }
        if (timePoint <= getTimePoint(leftBar, sdaa, core)) {
            return leftBar;
        }
        int leftBarF = leftBar;
        int middleBar = (leftBarF + rightBar) / 2;
        while (rightBar - leftBarF > 1) {
            long middleTimePoint = getTimePoint(middleBar, sdaa, core);
            if (timePoint == middleTimePoint) {
                return middleBar;
            }
            if (timePoint < middleTimePoint) {
                rightBar = middleBar;
            } else {
                leftBarF = middleBar;
            }
            middleBar = (leftBarF + rightBar) / 2;
        }
        return leftBarF;
    }

    private static long getTimePoint(int barNumber, ScriptDataAccessApi sdaa, ScriptCoreApi core) {
        return YyyyMmDdFunction.getYyyyMmDd(barNumber, 0, sdaa, core) * 10000L
                + DateFunctions.getHhMm(barNumber, 0, sdaa, core);
    }


    private void computeParams(int last_bar, int length, IDataHolder d, boolean usePastOffset)
            throws ThinkScriptArgumentException {
        double sumX = 0;
        double sumY = 0;
        double sumXX = 0;
        double sumXY = 0;
        int N = 0;
        double delta;
        // With the default length Integer.MAX_VALUE and a last bar of 99, first_bar is
        // 100-2147483647. compute always passes usePastOffset as false, so it is clamped to 0.
        int first_bar = last_bar + 1 - length;
        if (!usePastOffset) {
            first_bar = Math.max(0, first_bar);
        }
        for (int j = first_bar; j <= last_bar; ++j) {
            double data = d.takeValue(j);
            // Bars whose value is exactly zero are left out of every sum and of N.
            if (data == 0) {
                continue;
            }
            N++;
            sumX += j;
            sumXX += (double) j * j;
            sumY += data;
            sumXY += j * data;
        }
        // Because each bar index is distinct, delta is zero only when fewer than two points
        // remain; both parameters then become NaN and compute returns NaN. Example: points (0,1)
        // and (1,3) give N=2, sumX=1, sumXX=1, sumY=4, sumXY=3, delta 1, a 2 and b 1, so y=2x+1.
        delta = sumXX * N - sumX * sumX;
        if (delta == 0) {
            this.a = Double.NaN;
            this.b = Double.NaN;
        } else {
            this.a = (N * sumXY - sumX * sumY) / delta;
            this.b = (sumY * sumXX - sumX * sumXY) / delta;
        }
    }
}
