/*
 * Serializable copy of a parser token. It keeps the kind, the begin and end positions, the text
 * and the hidden-in-error-message flag. Links to the next and special tokens are kept as indices
 * into the serializer's token list. convert creates a VirtualToken without links, and the
 * serializer links tokens only after all are converted.
 */
package com.fenvetro.tos.thinkscript.serialization;

import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class SerializableToken implements Serializable {
    private static final long serialVersionUID = -2506782597219656644L;
    /**
     * The same -1 marker that the serializer uses for a null token.
     */
    static final int NULL_TOKEN_CODE = -1;
    int kind;
    private int beginLine;
    private int beginColumn;
    private int endLine;
    private int endColumn;
    String image;
    /**
     * Stays -1 until the serializer resolves links after numbering every token.
     */
    int nextTokenCode = NULL_TOKEN_CODE;
    int specialTokenCode = NULL_TOKEN_CODE;
    private boolean isHiddenInErrorMessage;

    private SerializableToken() {
    }

    @Override
    public String toString() {
        return image;
    }

    @NotNull
    public static SerializableToken valueOf(Token token) {
        SerializableToken retVal = new SerializableToken();
        retVal.kind = token.getKind();
        retVal.beginLine = token.getBeginLine();
        retVal.beginColumn = token.getBeginColumn();
        retVal.endLine = token.getEndLine();
        retVal.endColumn = token.getEndColumn();
        retVal.image = token.image;
        retVal.isHiddenInErrorMessage = VirtualToken.isHiddenInErrorMessage(token);
        return retVal;
    }

    @NotNull
    public Token convert() {
        // Columns are passed before lines, in the order VirtualToken's constructor takes them.
        VirtualToken retVal = new VirtualToken(image, kind, beginColumn, endColumn, beginLine, endLine);
        retVal.setHiddenInErrorMessage(isHiddenInErrorMessage);
        return retVal;
    }
}
