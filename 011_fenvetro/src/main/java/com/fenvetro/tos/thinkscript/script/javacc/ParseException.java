package com.fenvetro.tos.thinkscript.script.javacc;

/**
 * Thrown by {@link TosScript} when the text does not follow the grammar. currentToken is the last
 * token read successfully; the token that could not be taken is currentToken.next.
 */
public class ParseException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The last token consumed before the failure.
     */
    public Token currentToken;

    public ParseException(Token currentToken, String message) {
        super(message);
        this.currentToken = currentToken;
    }
}
