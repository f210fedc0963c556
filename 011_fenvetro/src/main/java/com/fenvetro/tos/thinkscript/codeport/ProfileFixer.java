/*
 * Rewrites a profile call into generated thinkScript that builds a period counter and starts a new
 * volumeProfile or timeProfile whenever the counter changes, then sets its color with show.
 * Arguments are mapped onto the seven ARGS_NAMES slots, by position or by name, and the
 * time-per-profile and color slots have defaults. A shared block of helper defs is written only
 * before the first ported profile. Each port gets its own numeric suffix, found by scanning the
 * buffer for __old_period_N_ names that already exist.
 */
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.script.MutableCharSequence;

public class ProfileFixer extends AbstractFunctionFixer {
    /**
     * The order is fixed: the code below reads slots by index, with 0 as type, 3 as time per
     * profile and 6 as color.
     */
    private static final String[] ARGS_NAMES = {"type", "symbol", "priceperrow", "timeperprofile", "numberofprofiles",
            "onexpansion", "color"};

    @Override
    public void appendFunction(PortFunctionArgs args, MutableCharSequence result, String plotName) {
        //all members will be initialized with null values
        String[] values = new String[ARGS_NAMES.length];
        // These defaults stay only when the call supplies no non-null value for slot 3 or slot 6.
        values[3] = "AggregationPeriod.CHART";
        values[6] = "Color.PLUM";

        // The label lets a name match skip to the next argument. A named argument whose name is
        // not in ARGS_NAMES is dropped.
        iargument:
        for (int i = 0; i < args.getSize(); i++) {
            String name = args.getName(i);
            String val = args.getValue(i);

            if (val == null) {
                continue;
            }
            if (name == null) {
                // A positional argument lands in the ARGS_NAMES slot with the same index.
                values[i] = val;
            } else {
                for (int j = 0; j < ARGS_NAMES.length; j++) {
                    if (args.isName(i, ARGS_NAMES[j])) {
                        values[j] = val;
                        continue iargument;
                    }
                }
            }
        }
        // Picks the first free suffix. If the buffer already contains __old_period_1_ and
        // __old_period_2_, then i ends at 3.
        int i = 1;
        while (result.indexOf("__old_period_" + i + "_") != -1) {
            i++;
        }
        // The helper defs are written only for suffix 1, so later ports in the same buffer reuse
        // them instead of defining them again.
        if (i == 1) {
            result.append("def __yyyymmdd__ = getYyyyMmDd();\n")
                    .append("def __seconds__ = secondsFromTime(0);\n")
                    .append("def __month__ = getYear() * 12 + getMonth();\n")
                    .append("def __day_number__ = daysFromDate(first(__yyyymmdd__)) + getDayOfWeek(first(__yyyymmdd__));\n")
                    .append("def __dom__ = getDayOfMonth(__yyyymmdd__);\n")
                    .append("def __dow__ = getDayOfWeek(__yyyymmdd__ - __dom__ + 1);\n")
                    .append("def __expthismonth__ = (if __dow__ > 5 then 27 else 20) - __dow__;\n")
                    .append("def __exp_opt__ = __month__ + (__dom__ > __expthismonth__);");
        }
        // A missing type, or one containing "volume" in any case, selects volumeProfile. Any other
        // value, such as "\"TIME\"", selects timeProfile.
        String func = values[0] == null || values[0].toLowerCase().contains("volume") ? "volumeProfile" : "timeProfile";
        // The emitted script turns the aggregation period into a counter. CHART gives a constant
        // 0. MIN, HOUR and WEEK count minutes, hours and weeks. DAY counts trading days. MONTH
        // counts months. Anything else counts option-expiration months. __cond_ is true on each
        // bar where the counter differs from the previous bar's value.
        result.append("def __old_period_").append(i).append("_ = ").append(values[3]).append(";\n")
                .append("rec __period_").append(i).append("_;\n")
                .append("if (__old_period_").append(i).append("_ == AggregationPeriod.CHART) {\n")
                .append("  __period_").append(i).append("_ = 0;\n")
                .append("} else {\n")
                .append("  if (__old_period_").append(i).append("_ == AggregationPeriod.MIN) {\n")
                .append("    __period_").append(i).append("_ = floor(__seconds__ / 60 + __day_number__ * 24 * 60);\n")
                .append("  } else {\n")
                .append("    if (__old_period_").append(i).append("_ == AggregationPeriod.HOUR) {\n")
                .append("      __period_").append(i).append("_ = floor(__seconds__ / 3600 + __day_number__ * 24);\n")
                .append("    } else {\n")
                .append("      if (__old_period_").append(i).append("_ == AggregationPeriod.DAY) {\n")
                .append("         __period_").append(i).append("_ = if barNumber() >= 1 then countTradingDays(__yyyymmdd__[1], __yyyymmdd__) - 1 + __period_").append(i).append("_[1] else -1;\n")
                .append("         } else {\n")
                .append("           if (__old_period_").append(i).append("_ == AggregationPeriod.WEEK) {\n")
                .append("              __period_").append(i).append("_ = floor(__day_number__ / 7);\n")
                .append("           } else {\n")
                .append("             if (__old_period_").append(i).append("_ == AggregationPeriod.MONTH) {\n")
                .append("                __period_").append(i).append("_ = floor(__month__ - first(__month__));\n")
                .append("             } else {\n")
                .append("                __period_").append(i).append("_ = __exp_opt__ - first(__exp_opt__);\n")
                .append("             }\n")
                .append("           }\n")
                .append("         }\n")
                .append("      }\n")
                .append("    }\n")
                .append("  }\n")
                .append("rec __cond_").append(i).append("_ = __period_").append(i).append("_ != __period_").append(i).append("_[1];\n")
                .append("profile __profile_").append(i).append("_ = ").append(func).append("(\"startNewProfile\" = __cond_").append(i).append("_, ");

        // Only non-null values are written, each as "name" = value followed by ", ".
        appendParam(result, ARGS_NAMES[1], values[1]);
        appendParam(result, ARGS_NAMES[2], values[2]);
        appendParam(result, ARGS_NAMES[4], values[4]);
        appendParam(result, ARGS_NAMES[5], values[5]);
        // Removes the last ", ". If no optional parameter was written, this is the separator after
        // startNewProfile, which is always appended.
        dropLast2Chars(result);
        result.append(");\n");
        // The color slot is never null here, because a default is set and only non-null values
        // replace it. So the drop below always removes the color's own separator.
        result.append("__profile_").append(i).append("_.show(  ");
        appendParam(result, ARGS_NAMES[6], values[6]);
        dropLast2Chars(result);
    }

    /**
     * Assumes the buffer ends with at least two characters to remove.
     */
    private static void dropLast2Chars(MutableCharSequence result) {
        int length = result.length();
        result.delete(length - 2, length);
    }

    private static void appendParam(MutableCharSequence result, String prefix, String value) {
        if (value != null) {
            result.append("\"").append(prefix).append("\" = ").append(value).append(", ");
        }
    }

    @Override
    public int getSize() {
        return 7;
    }
}
