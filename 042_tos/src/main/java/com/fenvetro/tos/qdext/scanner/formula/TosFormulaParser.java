/*
 * Adds handlers for ThinkScript sort and filter tokens, new and legacy, and for pattern filters to
 * FormulaParser's default token parsers, then parses formulas with that combined list. Each
 * handler checks its prefix and returns false for a token that is not its own. Otherwise it stores
 * a sort in builder.sort or appends a processor to builder.processors, and returns true.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TosFormulaParser {

    public static final String MARKER_PATTERN = "PATTERN";
    /**
     * Filled once in the static block below: the defaults first, then the seven handlers of this
     * class.
     */
    private static final List<FormulaParser.FormulaPieceParser> PARSERS = new ArrayList<>();

    static final FormulaParser.FormulaPieceParser THINKSCRIPT_NEW_SORT = (builder, token, supportEmptySymbols) -> {
        if (!token.startsWith("THINKSCRIPT_NEW_SORT")) {
            return false;
        } else {
            // Passes the whole token to valueOf, which strips the prefix itself and reads the
            // index.
            builder.sort = ThinkScriptSortProcessor.valueOf(token);
            return true;
        }
    };

    static final FormulaParser.FormulaPieceParser THINKSCRIPT_NEW_DESC_SORT = (builder, token, supportEmptySymbols) -> {
        if (!token.startsWith("THINKSCRIPT_NEW_DESC_SORT")) {
            return false;
        } else {
            // Descending new-style tokens go through the same valueOf, which takes the direction
            // from the prefix.
            builder.sort = ThinkScriptSortProcessor.valueOf(token);
            return true;
        }
    };

    static final FormulaParser.FormulaPieceParser THINKSCRIPT_LEGACY_DESC_SORT = (builder, token, supportEmptySymbols) -> {
        if (!token.startsWith("THINKSCRIPT_DESC_SORT")) {
            return false;
        } else {
            // For the legacy descending form, all text after the prefix is the formula, stored
            // with index 0 and ascending false.
            builder.sort = ThinkScriptSortProcessor.legacyValueOf(token.substring("THINKSCRIPT_DESC_SORT".length()), false);
            return true;
        }
    };

    static final FormulaParser.FormulaPieceParser THINKSCRIPT_LEGACY_SORT = (builder, token, supportEmptySymbols) -> {
        if (!token.startsWith("THINKSCRIPT_SORT")) {
            return false;
        } else {
            builder.sort = ThinkScriptSortProcessor.legacyValueOf(token.substring("THINKSCRIPT_SORT".length()), true);
            return true;
        }
    };

    static final FormulaParser.FormulaPieceParser THINKSCRIPT_NEW_FILTER = (builder, token, supportEmptySymbols) -> {
        if (!token.startsWith("THINKSCRIPT_NEW_FILTER")) {
            return false;
        }

        // The remainder is still escaped; ThinkScriptFilterProcessor.valueOf unescapes it.
        String string = token.substring("THINKSCRIPT_NEW_FILTER".length());
        builder.processors.add(ThinkScriptFilterProcessor.valueOf(string));
        return true;
    };

    static final FormulaParser.FormulaPieceParser THINKSCRIPT_LEGACY_FILTER = (builder, token, supportEmptySymbols) -> {
        if (!token.startsWith("THINKSCRIPT_FILTER")) {
            return false;
        }
        String string = token.substring("THINKSCRIPT_FILTER".length());
        // Legacy filters keep the remainder unchanged.
        builder.processors.add(ThinkScriptFilterProcessor.legacyValueOf(string));
        return true;
    };

    static final FormulaParser.FormulaPieceParser PATTERN_FILTER = (builder, token, supportEmptySymbols) -> {
        if (!token.startsWith(MARKER_PATTERN)) {
            return false;
        }

        // The marker stays on the token because the constructor checks for it and strips it.
        builder.processors.add(new PatternFilterProcessorStorable(token));
        return true;
    };

    static {
        PARSERS.addAll(FormulaParser.DEFAULT_PARSERS);
        PARSERS.addAll(Arrays.asList(
            THINKSCRIPT_NEW_SORT, THINKSCRIPT_NEW_DESC_SORT,
            THINKSCRIPT_LEGACY_DESC_SORT, THINKSCRIPT_LEGACY_SORT,
            THINKSCRIPT_NEW_FILTER, THINKSCRIPT_LEGACY_FILTER,
            PATTERN_FILTER
        ));
    }

    private TosFormulaParser() {
        // utility constructor
    }

    public static FormulaModel parseFormula(String formula) {
        // Empty symbols are not supported by default.
        return parseFormula(formula, false);
    }

    public static FormulaModel parseFormula(String formula, boolean supportEmptySymbols) {
        return FormulaParser.parseFormula(PARSERS, formula, supportEmptySymbols);
    }
}
