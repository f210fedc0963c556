package com.fenvetro.tos.thinkscript.script.javacc;

import com.fenvetro.tos.thinkscript.script.InlinedVirtualToken;

import java.io.Serializable;
import java.util.Comparator;
import java.util.IdentityHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Lexer token with a kind, a 1-based line/column span and links to the following tokens. clone()
 * is shallow.
 */
public class Token extends PlainToken implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * Orders tokens by image, ignoring case. Both images must be non-null.
     */
    public static final Comparator<? super Token> CASE_INSENSITIVE_ORDER = new Comparator<Token>() {
        @Override
        public int compare(Token o1, Token o2) {
            return String.CASE_INSENSITIVE_ORDER.compare(o1.image, o2.image);
        }
    };

    /**
     * An integer that describes the kind of this token. This numbering
     * system is determined by JavaCCParser, and a table of these numbers is
     * stored in the file ...Constants.java.
     */
    protected int kind;

    /**
     * The line number of the first character of this Token.
     */
    protected int beginLine;
    /**
     * The column number of the first character of this Token.
     */
    protected int beginColumn;
    /**
     * The line number of the last character of this Token.
     */
    protected int endLine;
    /**
     * The column number of the last character of this Token.
     */
    protected int endColumn;

    /**
     * A reference to the next regular (non-special) token from the input
     * stream.  If this is the last token from the input stream, or if the
     * token manager has not read tokens beyond this one, this field is
     * set to null.  This is true only if this token is also a regular
     * token.  Otherwise, see below for a description of the contents of
     * this field.
     */
    public Token next;

    /**
     * This field is used to access special tokens that occur prior to this
     * token, but after the immediately preceding regular (non-special) token.
     * If there are no such special tokens, this field is set to null.
     * When there are more than one such special token, this field refers
     * to the last of these special tokens, which in turn refers to the next
     * previous special token through its specialToken field, and so on
     * until the first special token (whose specialToken field is null).
     * The next fields of special tokens refer to other special tokens that
     * immediately follow it (without an intervening regular token).  If there
     * is no such token, this field is null.
     */
    public Token specialToken;

    /**
     * Returns a shifted copy of the token, positioned as if its text started at the position of
     * offset. Lines are 1-based, so line 1 lands on offset's line. Only line 1 columns are
     * shifted, because later lines start at column 1 of their own. Example: offset at line 10,
     * column 3; a token at line 1, column 5 becomes line 10, column 8; a token at line 2, column 5
     * becomes line 11, column 5. already maps originals to copies by identity, so a token reached
     * twice yields one shared copy.
     */
    @Nullable
    public static Token offsetToken(@Nullable Token token, Token offset, final IdentityHashMap<Token, Token> already) {
        if (token == null)
            return null;

        // Identity lookup, so two distinct tokens with equal fields still get separate copies.
        if (already.containsKey(token))
            return already.get(token);

        // The copy is shallow: next and specialToken still point to the unshifted originals.
        Token newToken = token.clone();

        // The study token is shifted through the same map, so copies that share it stay shared.
        if (token instanceof InlinedVirtualToken) {
            Token newStudyToken = offsetToken(((InlinedVirtualToken) token).getStudyToken(), offset, already);
            ((InlinedVirtualToken) newToken).setStudyToken(newStudyToken);
        }

        // Calculate column offset of the token
        // If first token line is 1, than all other token at line 1 should be offset too
        int beginColumn = token.getBeginLine() == 1 ? token.beginColumn + offset.beginColumn : token.beginColumn;
        int endColumn = token.endLine == 1 ? token.endColumn + offset.beginColumn : token.endColumn;
        // Calculate row offset of the token
        int beginLine = token.beginLine + offset.beginLine - 1;
        int endLine = token.endLine + offset.endLine - 1;

        newToken.beginColumn = beginColumn;
        newToken.beginLine = beginLine;
        newToken.endColumn = endColumn;
        newToken.endLine = endLine;

        // Recorded only after the study token is handled, so that recursion sees no entry for this
        // token.
        already.put(token, newToken);

        return newToken;
    }

    /**
     * Plain tokens carry no value.
     */
    public Object getValue() {
        return null;
    }

    /**
     * No-argument constructor
     */
    public Token() {}

    /**
     * Constructs a new token of the specified Kind.
     */
    public Token(int kind) {
        this(kind, null);
    }

    /**
     * Constructs a new token for the specified Image and Kind.
     */
    public Token(int kind, String image) {
        super(image);
        this.kind = kind;
    }

    /**
     * Constructs a new token for the specified Image and Kind at the given position.
     */
    public Token(int kind, String image, int beginColumn, int endColumn, int beginLine, int endLine) {
        // Kind and image are set first. The position fields are assigned afterwards.
        this(kind, image);

        this.beginColumn = beginColumn;
        this.endColumn = endColumn;
        this.beginLine = beginLine;
        this.endLine = endLine;
    }

    public int getBeginLine() { return beginLine;}
    public int getBeginColumn() { return beginColumn;}
    public int getEndLine() { return endLine;}
    public int getEndColumn() { return endColumn;}

    public int getKind() { return kind; }

    /**
     * Returns the image.
     */
    @Override
    public String toString()
    {
        // May return null when the token was built without an image.
        return image;
    }

    /**
     * Returns a new Token object of the given kind and image.
     */
    public static Token newToken(int ofKind, String image)
    {
        return new Token(ofKind, image);
    }

    public static Token newToken(int ofKind)
    {
        return newToken(ofKind, null);
    }

    /**
     * Token implements Cloneable, so super.clone() is not expected to throw here.
     */
    @Override
    public Token clone() {
        try {
            return (Token)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins the images in argument order. No tokens gives "". StringBuilder appends a null image
     * as "null".
     */
    public static String concatTokenImages(Token... tokens) {
        StringBuilder result = new StringBuilder();

        for (Token token : tokens)
            result.append(token.image);

        return result.toString();
    }
}
