/*
 * Holds a ThinkScript sort column for scanner formulas: its formula text, direction and index. The
 * token form is THINKSCRIPT_NEW_SORT or THINKSCRIPT_NEW_DESC_SORT, then the index, '_' and the
 * escaped text. valueOf also accepts text escaped with single underscores and rewrites it to the
 * doubled form before unescaping. getScannerField and process both throw.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import com.fenvetro.tos.thinkscript.ThinkScriptRequest;

import java.util.List;
import java.util.regex.Pattern;

public class ThinkScriptSortProcessor extends SortProcessor {

    /**
     * Finds an underscore with a non-underscore before it and a character other than '_' or '?'
     * after it, the mark of single-underscore escaping.
     */
    private static final Pattern SINGLE_ESCAPE_PATTERN = Pattern.compile("[^_]_[^_?]");
    private static final Pattern DIVIDER_PATTERN = Pattern.compile("__\\?");
    private final String formulaAndAP;
    private final boolean ascending;
    private final int index;

    public static SortProcessor legacyValueOf(String formulaAndAP, boolean ascending) {
        // Legacy tokens carry no index, so it is 0.
        return new ThinkScriptSortProcessor(formulaAndAP, ascending, 0);
    }

    public ThinkScriptSortProcessor(String formulaAndAP, boolean ascending, int index) {
        super(new Expression[]{new Expression("")});
        this.formulaAndAP = formulaAndAP;
        this.ascending = ascending;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        String prefix = ascending ? "THINKSCRIPT_NEW_SORT" : "THINKSCRIPT_NEW_DESC_SORT";
        return  prefix + index + "_" + ThinkScriptRequest.escape(formulaAndAP, DIVIDER, '_','?') + ";";
    }

    @Deprecated
    public String getFormulaAndAP() {
        return formulaAndAP;
    }

    public ThinkScriptRequest getRequest() {
        return ThinkScriptRequest.parse(formulaAndAP);
    }

    public boolean isAscendingOrder() {
        return ascending;
    }

    @Override
    public ScannerField getScannerField() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ScanElement> process(List<? extends ScanElement> elements) {
        throw new UnsupportedOperationException("please use a smarter instance");
    }

    public static ThinkScriptSortProcessor valueOf(String sortToken) {
        String token = sortToken;
        if (token.startsWith("THINKSCRIPT_NEW_SORT")) {
            token = token.substring("THINKSCRIPT_NEW_SORT".length());
        } else if (token.startsWith("THINKSCRIPT_NEW_DESC_SORT")) {
            token = token.substring("THINKSCRIPT_NEW_DESC_SORT".length());
        } else {
            throw new IllegalArgumentException(token);
        }

        // The index is the text up to the first '_': for "THINKSCRIPT_NEW_SORT3_abc" it is "3" and
        // the formula is "abc". Without a '_', substring throws, and non-digits make
        // Integer.valueOf throw NumberFormatException.
        String index = token.substring(0, token.indexOf('_'));
        Integer indexValue = Integer.valueOf(index);
        String formulaAndAP = token.substring(index.length() + 1);

        // convert single-underscore escaping to the doubled form
        if (SINGLE_ESCAPE_PATTERN.matcher(formulaAndAP).find()) {
            // Doubling every underscore and then turning each "__?" back into "_?" maps "x_y_?z"
            // to "x__y_?z".
            formulaAndAP = formulaAndAP.replaceAll("_","__");
            formulaAndAP = DIVIDER_PATTERN.matcher(formulaAndAP).replaceAll("_?");
        }

        // Direction is taken from the original token, so the DESC prefix gives descending order.
        return new ThinkScriptSortProcessor(ThinkScriptRequest.unescape(formulaAndAP, DIVIDER, '_','?'),
            sortToken.startsWith("THINKSCRIPT_NEW_SORT"), indexValue);
    }
}
