/*
 * Formats code like CodeFormatter while tracking the lowest begin and highest end character offset
 * of every token passed through the three overridden output hooks. After formatting,
 * getBeginOffset and getEndOffset give the span of original text that was written. If no token was
 * recorded, they keep their start values Integer.MAX_VALUE and Integer.MIN_VALUE.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class NoCommentsFormatter extends CodeFormatter {

    /**
     * Same value as the starting beginOffset, so getBeginOffset() equal to it means no token was
     * recorded.
     */
    public static final int NOT_FOUND = Integer.MAX_VALUE;

    private int beginOffset = Integer.MAX_VALUE;
    private int endOffset = Integer.MIN_VALUE;

    public NoCommentsFormatter(LinesHelper originalText, LanguageStrategy langStrategy, ScriptCollection scriptCollection) {
        super(originalText, langStrategy, scriptCollection);
    }

    @Override
    protected void printCommentOrEOL(Token t) {
        super.printCommentOrEOL(t);
        grabToken(t);
    }

    @Override
    protected void appendToken(Token t) {
        super.appendToken(t);
        grabToken(t);
    }

    @Override
    protected void appendToken(Token t, String tokenText, Token specialToken) {
        super.appendToken(t, tokenText, specialToken);
        grabToken(t);
    }

    private void grabToken(Token token) {
        if(token == null) {
            return;
        }
        // Offsets come from the shared LinesHelper; a token whose line is unknown yields -1 and so
        // becomes the minimum.
        beginOffset = Math.min(beginOffset, helper.getBeginIndex(token));
        endOffset = Math.max(endOffset, helper.getEndIndex(token));
    }

    @Override
    public void beforeFunctionCall(Token onObject,
                                   Token dot,
                                   Token functionNameToken,
                                   Token referencingKeyword,
                                   Token leftBracket,
                                   ActionKey functionKey,
                                   boolean isRoot) {
        // A VirtualToken name is written as its own text and is not recorded; only the left
        // bracket goes through appendToken and widens the span.
        if (functionNameToken instanceof VirtualToken) {
            code.append(functionNameToken.toString());
            appendToken(leftBracket);
            return;
        }
        super.beforeFunctionCall(onObject, dot, functionNameToken, referencingKeyword, leftBracket, functionKey, isRoot);
    }

    public int getBeginOffset() {
        return beginOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }
}
