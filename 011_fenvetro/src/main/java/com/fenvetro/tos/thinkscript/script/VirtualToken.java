/*
 * Token that is not read from source text, built with an image and either no position or another
 * token's position. When built from another token, toString yields that token's text for error
 * messages. Two flags tell error reporting and code formatting how to treat it.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class VirtualToken extends Token {
    private String forErrorMsg;
    protected boolean isHiddenInErrorMessage;
    private boolean isIgnoreInCodeFormatting;

    public VirtualToken(String image) {
        // Kind defaults to 0 and no positions are given.
        this(image, 0);
    }

    public VirtualToken(String image, int kind) {
        super(kind, image);
    }

    public VirtualToken(String image, Token variableToken) {
        this(image, 0, variableToken.getBeginColumn(), variableToken.getEndColumn(), variableToken.getBeginLine(),
            variableToken.getEndLine());
        // Kept so that toString shows the source token's text rather than this token's image.
        forErrorMsg = variableToken.toString();
    }

    public VirtualToken(String image, int kind, int beginColumn, int endColumn, int beginLine, int endLine) {
        super(kind, image, beginColumn, endColumn, beginLine, endLine);
    }

    public boolean isHiddenInErrorMessage() {
        return isHiddenInErrorMessage;
    }

    public void setHiddenInErrorMessage(boolean isHiddenInErrorMessage) {
        this.isHiddenInErrorMessage = isHiddenInErrorMessage;
    }

    public boolean isIgnoreInCodeFormatting() {
        return isIgnoreInCodeFormatting;
    }

    public void setIgnoreInCodeFormatting(boolean ignoreInCodeFormatting) {
        isIgnoreInCodeFormatting = ignoreInCodeFormatting;
    }

    @Override
    public String toString() {
        if (forErrorMsg != null) {
            return forErrorMsg;
        }
        return image;
    }

    /**
     * Returns false for any plain Token and for null, since instanceof fails on null.
     */
    public static boolean isHiddenInErrorMessage(Token token) {
        if (!(token instanceof VirtualToken)) {
            return false;
        }
        return ((VirtualToken)token).isHiddenInErrorMessage();
    }
}
