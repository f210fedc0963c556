/*
 * Rewrites the bracket keywords in the symbols from a wrapped lexer, in place. An open bracket
 * directly after a user symbol is left unchanged as a call bracket, and any other becomes an
 * expression bracket. A stack records which close symbol each open bracket is owed, so each close
 * keyword is replaced by the symbol of its nearest unclosed open.
 */
package com.fenvetro.tos.rules.impl.parse;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.impl.elements.DefaultKeySymbolsInfo;
import com.fenvetro.tos.rules.impl.symbols.KeyWordSymbolImpl;
import com.fenvetro.tos.rules.impl.symbols.ScriptSymbol;
import com.fenvetro.tos.rules.impl.symbols.UserSymbol;

import java.util.List;
import java.util.Stack;

/**
 * Resolve which of the bracket words are call brackets
 * and which ones are expression groups;
 * replace them with the appropriate symbols.
 */
public class ResolveBracketsLexerDecorator implements Lexer {
    private final Lexer sublexer;
    private final String openBracketCode;
    private final String closeBracketCode;

    public ResolveBracketsLexerDecorator(Lexer sublexer, String openBracketCode, String closeBracketCode) {
        this.sublexer = sublexer;
        this.openBracketCode = openBracketCode;
        this.closeBracketCode = closeBracketCode;
    }

    /**
     * Uses the default call-argument codes, so the same open and close words serve both call
     * brackets and expression groups.
     */
    public ResolveBracketsLexerDecorator(Lexer sublexer) {
        this(sublexer, DefaultKeySymbolsInfo.OPEN_CALL_ARGS_SYMBOL.getCode(),
            DefaultKeySymbolsInfo.CLOSE_CALL_ARGS_SYMBOL.getCode());
    }

    @Override
    public List<ScriptSymbol> getSymbols(String code) {
        List<ScriptSymbol> result = sublexer.getSymbols(code);
        resolveBrackets(result);
        return result;
    }


    private void resolveBrackets(List<ScriptSymbol> symbols) {
        // Each entry is the close symbol owed to one still-open bracket, and the top belongs to
        // the innermost one.
        Stack<ScriptSymbol> closeBracketStack = new Stack<> ();

        int n = symbols.size();
        for (int i = 0; i < n; i++) {
            ScriptSymbol symbol = symbols.get(i);
            if (symbol instanceof KeyWordSymbolImpl) {
                KeyWordSymbolImpl kws = (KeyWordSymbolImpl) symbol;

                // is open bracket
                if (isOpenBracket(kws)) {
                    // Example: in f ( x ) the bracket follows user symbol f, so it stays a call
                    // bracket and its close becomes the call close; in a leading ( x ) it becomes
                    // an expression bracket.
                    if (isOpenCallBracket(symbols, i)) {
                        closeBracketStack.add(DefaultKeySymbolsInfo.CLOSE_CALL_ARGS_SYMBOL);
                    } else {
                        closeBracketStack.add(DefaultKeySymbolsInfo.CLOSE_EXPRESSION_BRACKET);
                        symbols.set(i, DefaultKeySymbolsInfo.OPEN_EXPRESSION_BRACKET);
                    }
                }

                // is close bracket
                if (isCloseBracket(kws)) {
                    // A close keyword with no pending open makes the whole lexing fail.
                    if (closeBracketStack.isEmpty()) {
                        throw new RuleExecutionException("Invalid bracket sequence");
                    }
                    // replace on abstract close bracket
                    symbols.set(i, closeBracketStack.pop());
                }
            }
        }
    }

    /**
     * Call bracket may be appears only after user variable.
     * @param symbols symbols stream
     * @param i open bracket number
     * @return true if open bracket is start of arguments
     */
    private boolean isOpenCallBracket(List<ScriptSymbol> symbols, int i) {
        // Index 0 has no preceding symbol, so a leading bracket is always an expression group.
        if (i == 0) {
            return false;
        }

        return symbols.get(i-1) instanceof UserSymbol;
    }

    private boolean isOpenBracket(KeyWordSymbolImpl kws) {
        return kws.getCode().equals(openBracketCode);
    }

    private boolean isCloseBracket(KeyWordSymbolImpl kws) {
        return kws.getCode().equals(closeBracketCode);
    }
}
