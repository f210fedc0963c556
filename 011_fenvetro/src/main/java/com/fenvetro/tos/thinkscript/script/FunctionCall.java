package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

/**
 * Wrapper for function call expression, contains keywords and tokens
 * for given expression.
 */
public class FunctionCall {

    /**
     * @param referencingKeyword keyword that references the function
     * @param functionName Name of the function
     * @param rightBracket right bracket token
     * @param plotToken <strong>plot</strong> token in function call
     */
    public FunctionCall(Token referencingKeyword, Token functionName, Token rightBracket, Token plotToken) {
        // Each token is stored as passed, with no null check, so a getter returns null whenever
        // the constructor was given null.
        this.referencingKeyword = referencingKeyword;
        this.functionName = functionName;
        this.rightBracket = rightBracket;
        this.plotToken = plotToken;
    }

    private final Token referencingKeyword;

    private final Token functionName;

    private final Token rightBracket;

    private final Token plotToken;

    public Token getReferencingKeyword() {
        return referencingKeyword;
    }

    public Token getFunctionName() {
        return functionName;
    }

    public Token getRightBracket() {
        return rightBracket;
    }

    public Token getPlotToken() {
        return plotToken;
    }
}
