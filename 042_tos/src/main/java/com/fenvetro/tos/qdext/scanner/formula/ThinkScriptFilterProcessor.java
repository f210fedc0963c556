/*
 * Holds a ThinkScript filter as formula text for scanner formulas. It turns that text into a
 * ThinkScriptRequest on demand and into a THINKSCRIPT_NEW_FILTER token for output. It only stores
 * the filter, because process always throws.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import com.fenvetro.tos.thinkscript.ThinkScriptRequest;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ThinkScriptFilterProcessor implements ScanElementProcessor<ScanElement> {

    @Nullable
    private final String formulaAndAP;

    public ThinkScriptFilterProcessor(@Nullable String formulaAndAP) {
        this.formulaAndAP = formulaAndAP;
    }

    public ThinkScriptRequest getRequest() {
        return ThinkScriptRequest.parse(formulaAndAP);
    }

    static ThinkScriptFilterProcessor valueOf(String string) {
        // New-style text arrives escaped with DIVIDER, '_' and '?', the same arguments toString
        // escapes with.
        @NotNull String formulaAndAP = ThinkScriptRequest.unescape(string, DIVIDER, '_', '?');
        return new ThinkScriptFilterProcessor(formulaAndAP);
    }


    static ThinkScriptFilterProcessor legacyValueOf(String formulaAndAP) {
        // Legacy text is kept as it is, with no unescaping.
        return new ThinkScriptFilterProcessor(formulaAndAP);
    }


    @Override
    public String toString() {
        if (formulaAndAP == null) {
            // A null formula yields an empty string instead of a token.
            return "";
        }

        return "THINKSCRIPT_NEW_FILTER" + ThinkScriptRequest.escape(formulaAndAP, DIVIDER, '_','?') + ";";
    }

    @Nullable
    public String getFormulaAndAP() {
        return formulaAndAP;
    }

    @Override
    public List<ScanElement> process(List<? extends ScanElement> elements) {
        throw new UnsupportedOperationException("please use a smarter instance");
    }
}
