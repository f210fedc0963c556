/*
 * Cuts double-quoted string literals out of the source before the wrapped lexer sees it. Only the
 * text between literals is lexed, and each literal is spliced back in as a constant symbol at its
 * original position.
 */
package com.fenvetro.tos.rules.impl.parse;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.impl.symbols.ConstantSymbol;
import com.fenvetro.tos.rules.impl.symbols.ScriptSymbol;

import java.util.ArrayList;
import java.util.List;

public class ResolveStringConstantsDecorator implements Lexer {
    private final Lexer sublexer;

    public ResolveStringConstantsDecorator(Lexer sublexer) {
        this.sublexer = sublexer;
    }

    @Override
    public List<ScriptSymbol> getSymbols(String code) {
        List<String> codeItems = new ArrayList<> ();
        List<ConstantSymbol> stringConstants = new ArrayList<> ();

        splitStringConstants(code, codeItems, stringConstants);

        // splitStringConstants leaves exactly one more code piece than constants, so the loop
        // pairs piece i with constant i and the last piece n is lexed alone; for example, a"b"c
        // gives pieces a and c and constant b.
        int n = stringConstants.size();
        List<ScriptSymbol> result = new ArrayList<> ();
        for (int i = 0; i < n; i++) {
            result.addAll(sublexer.getSymbols(codeItems.get(i)));
            result.add(stringConstants.get(i));
        }
        result.addAll(sublexer.getSymbols(codeItems.get(n)));

        return result;
    }

    private void splitStringConstants(String code, List<String> codeItems, List<ConstantSymbol> stringConstants) {
        int beg = 0;
        while (beg < code.length()) {
            int openPos = code.indexOf('"', beg);
            if (openPos == -1) {
                break;
            }
            int closePos = code.indexOf('"', openPos + 1);
            if (closePos == -1) {
                // Quotes pair in order, so the next quote always ends the literal; an opening
                // quote with no partner rejects the code.
                throw new RuleExecutionException("Invalid '\"' sequence" + code);
            }

            String preCode = code.substring(beg, openPos);
            String strConstVal = code.substring(openPos + 1, closePos);
            beg = closePos + 1;

            codeItems.add(preCode);
            stringConstants.add(new ConstantSymbol(strConstVal));
        }

        codeItems.add(code.substring(beg));
    }
}
