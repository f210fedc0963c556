/*
 * Static helpers for script handling: they look up predefined study sources (test sources first),
 * detect the new-script annotation and license-restricted renamed studies, and compile a script
 * definition with timing and optional bytecode dumps, besides small text, time and list
 * conversions. The class cannot be instantiated.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.codeport.CodePortConfig;
import com.fenvetro.tos.thinkscript.exceptions.PeriodArgumentException;
import com.fenvetro.tos.thinkscript.script.PredefinedSourcesCache;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.data.ArrayListActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.studies.limited.PermissionHolder;
import com.fenvetro.tos.thinkscript.util.ThinkScriptDebugging;
import com.fenvetro.util.Histogram;
import com.fenvetro.util.ThreadLocalLog;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ThinkScriptUtils {

    public static final int NUMBER_LITERAL_MAX_SIZE = 17;
    public static final long _CHART = -715827882L;

    public static final String YES = "Yes";
    public static final String NO = "No";
    /**
     * A fresh Object that equals only itself, so it can serve as an identity marker.
     */
    public static final Object CONSTANT = new Object();


    public static final String SIMPLE_MODE_PLOT_NAME = "defaultPlot";


    @NonNls
    public static final String NEW_SCRIPT_ANNOTATION = "# @new";

    /**
     * Matches the annotation plus trailing spaces or tabs and at most one line ending (LF or
     * CRLF), so removing a match also removes the annotation's line break.
     */
    public static final Pattern NEW_SCRIPT_ANNOTATION_PATTERN = Pattern.compile("# @new" + "[ \t]*\r?\n?");

    @NonNls
    public static final String WEB_REFERENCE_ANNOTATION = "# @reference";

    public static final Pattern WEB_REFERENCE_ANNOTATION_PATTERN = Pattern
            .compile(WEB_REFERENCE_ANNOTATION + "[ \t]*\r?\n?");


    public static final String COPYRIGHT = "Northwind Example Corp. (c)";

    @NonNls
    public static final String THINKORSWIM_HEADER = "#\\s*" + "# " + Pattern.quote(COPYRIGHT) + " " + "\\d{4}\\s*(-\\s*\\d{4}\\s*)?" + "#\\s*";
    /**
     * Zero-length arrays have no elements to change, so one instance of each can be shared.
     */
    public static final double[] EMPTY_DOUBLES = {};
    public static final long[] EMPTY_LONGS = {};

    private static final Pattern NON_WORD_PATTERN = Pattern.compile("\\W");
    private static final Pattern SPACE_PATTERN = Pattern.compile("\\s");

    private static final CodePortConfig PORT_CONFIG = CodePortConfig.getInstance();

    private ThinkScriptUtils() {
    }

    public static void println(String msg) {
        System.out.println(msg);
    }

    public static boolean isFundamentalOrExtraPlot(String name) {
        return FundamentalType.getFundamentalTypeOrNull(name) != null;
    }

    /**
     * Each character outside letters, digits and '_' becomes '_', so my plot-1 gives my_plot_1;
     * distinct names such as a-b and a b map to the same token.
     */
    public static String makeJavaToken(String varName) {
        return NON_WORD_PATTERN.matcher(varName).replaceAll("_");
    }

    /**
     * Removes all whitespace, line breaks included, so a b followed by a newline gives ab.
     */
    public static String removeSpaces(String scriptBody) {
        return SPACE_PATTERN.matcher(scriptBody).replaceAll("");
    }

    @Deprecated
    public static long calcTimeByBarsCount(long aggregation_period_ms, int the_bars_count) {
        // Tick data (period 0) allows one minute per bar: 100 bars give 6,000,000 ms.
        if (aggregation_period_ms == 0) {//tick
            return the_bars_count * 60000L;
        } else if (aggregation_period_ms >= 28800000L) { // 8 hours
            // For periods of 8 hours or more, 10 daily bars (86,400,000 ms) give 25 periods, or
            // 2,160,000,000 ms.
            return (the_bars_count * 2 + 5) * aggregation_period_ms;
        } else {
            long day_bars_count = 28800000L / aggregation_period_ms;//how many bars of this aggregation period fit into 8 hours
            // Integer division: 5-minute bars (300,000 ms) give 96 per 8 hours, so 200 bars give
            // 200 / 96 = 2, then (2 + 1) * 2 + 5 = 11 days, or 950,400,000 ms.
            return ((the_bars_count / day_bars_count + 1) * 2 + 5) * 86400000L;
        }
    }

    @Nullable
    public static ScriptDefinition getPreDefinedStudyByName(String study_name) {
        // junit tests first
        ScriptDefinition sd;
        if (study_name == null) {
            return null;
        } else if (PredefinedSourcesCache.junitTestingSources.containsKey(study_name)) {
            sd = new ScriptDefinition(study_name, PredefinedSourcesCache.junitTestingSources.get(study_name));
        } else {
            String body = PredefinedSourcesCache.getPreDefinedSourceByName(study_name);
            if (body == null) {
                return null;
            }
            sd = new ScriptDefinition(study_name, body);
        }
        // Both branches get their complexity type from ColumnComplexityCache before returning; a
        // null name or a missing body returns null instead.
        sd.setComplexityType(ColumnComplexityCache.getColumnComplexity(study_name));
        return sd;
    }

    /**
     * Same lookup order as getPreDefinedStudyByName, but returns only the body, without building a
     * definition or setting complexity.
     */
    public static String getPreDefinedStudyScriptBody(String study_name) {
        if (study_name == null) {
            return null;
        }
        if (PredefinedSourcesCache.junitTestingSources.containsKey(study_name)) {
            return PredefinedSourcesCache.junitTestingSources.get(study_name);
        }
        return PredefinedSourcesCache.getPreDefinedSourceByName(study_name);
    }

    /**
     * Checks whether script body contains {@link #NEW_SCRIPT_ANNOTATION}.
     *
     * @param definition The script definition to be checked.
     * @return whether script contains new script annotation.
     */
    public static boolean containsNewAnnotation(ScriptDefinition definition) {
        // A plain substring test, so the annotation counts anywhere in the body, not only at a
        // line start.
        return definition.getBody().contains(NEW_SCRIPT_ANNOTATION);
    }


    /**
     * Detect if the script is predefined stock and should be restricted in the license.
     *
     * @param essence describes the script
     * @return new-style name of overlaid stock or null, if the script is no source protected
     */
    public static String getClosedSourceNewName(ScriptDefinition essence) {

        // Three conditions must all hold: the body has the annotation, the old name has a renamed
        // entry, and PermissionHolder says that new name needs permission.
        boolean isPredefined = containsNewAnnotation(essence);
        if (!isPredefined) {
            return null;
        }
        String newName = getNewStudyName(essence.getName());
        // check if the source is overlaid with new-style closed source
        return newName != null && PermissionHolder.needsPermission(newName) ? newName : null;
    }

    public static String getNewStudyName(String oldName) {
        // Looks up the old name in CodePortConfig's renamed-study mapping.
        return PORT_CONFIG.getRenamedStudies().get(oldName);
    }

    /**
     * Parses provided code into expression tree and compile them together with study definitions available in the {@code scriptCollection}.
     * @param languageStrategy to be used for parsing.
     * @param scriptCollection external studies.
     * @return GenerationResult structure containing parse result
     * and corresponding byte code of compiled ThinkScript.
     * @throws java.lang.IllegalArgumentException if script body is null or language strategy is null.
     */
    @NotNull
    public static GenerationResult tryToCompileAndSaveByteCode(ScriptDefinition sd, LanguageStrategy languageStrategy, ScriptCollection scriptCollection, boolean saveByteCode) {
        if (sd.getBody() == null) {
            throw new IllegalArgumentException("null scriptBody is not allowed");
        }
        if (languageStrategy == null) {
            throw new IllegalArgumentException("null languageStrategy");
        }
        // quietEnter is paired with quietLeave in the finally block, so the log scope is closed
        // even when compilation throws.
        ThreadLocalLog.quietEnter("parse&compile");
        try {
            long now = System.currentTimeMillis();
            GenerationResult r = CompileUtils.process(sd, languageStrategy, scriptCollection).getGenerationResult();
            // Elapsed milliseconds are recorded only when process returns normally; an exception
            // skips the histogram and the bytecode dump.
            Histogram.addValue("ThinkScript.process.toschart_total.for_editor", System.currentTimeMillis() - now);

            if (saveByteCode) {
                ThinkScriptDebugging.debugByteCode(sd, r);
            }
            return r;
        } finally {
            ThreadLocalLog.quietLeave();
        }
    }

    public static String removeLineBreaks(String s) {
        // Each LF becomes a space and each CR is dropped, so a CRLF pair turns into a single
        // space.
        return s.replace("\n", " ").replace("\r", "");
    }

    @NotNull
    public static String getPeriodFromDouble(double period) throws PeriodArgumentException {
        // The cast truncates toward zero, so 60000.9 is looked up as 60000.
        return ChartAggregationPeriodHelper.getName((long)period);
    }

    /**
     * Copies the elements from index from (inclusive) to to (exclusive) into a new list; from >=
     * to gives an empty list.
     */
    public static ListActionRecord subList(ListActionRecord list, int from, int to) {
        ListActionRecord result = new ArrayListActionRecord();
        for (int i = from; i < to; i++) {
            result.add(list.get(i));
        }
        return result;
    }

    public static String bool2string(Boolean b) {
        // b must not be null, because unboxing a null Boolean throws NullPointerException.
        return b ? YES : NO;
    }

}
