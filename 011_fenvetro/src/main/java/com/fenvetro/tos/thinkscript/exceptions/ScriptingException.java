/*
 * Base type for script errors: it holds a message, an optional detail text and the tokens the
 * error points at. Tokens are stored as SerializableToken so they survive serialization, and a
 * transient Token array is rebuilt from them on demand and cached. Equality uses the exact class,
 * the message and the stored tokens, which is what ListScriptingException relies on to skip
 * duplicates.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.thinkscript.script.InlinedVirtualToken;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.serialization.SerializableToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ScriptingException extends Exception implements Cloneable {
    private static final long serialVersionUID = 4283383159520175177L;

    private static final Token[] EMPTY_TOKEN_ARRAY = new Token[0];

    /**
     * Starts as an immutable empty list; setTokens replaces the list and never changes it in
     * place.
     */
    private List<SerializableToken> serializableTokens = Collections.emptyList();

    /**
     * Transient cache, null after setTokens or after deserialization; getTokens rebuilds it from
     * serializableTokens.
     */
    private transient Token[] tokensArray;
    @NotNull
    private final String message;
    private final String detailedMessage;

    /**
     * Wrapping constructors keep the argument as the cause, copy its message and leave the detail
     * empty.
     */
    protected ScriptingException(ThinkScriptArgumentException e) {
        super(e);
        message = e.getMessage();
        detailedMessage = "";
    }

    protected ScriptingException(ScriptingException e) {
        super(e);
        message = e.getMessage();
        detailedMessage = "";
    }

    protected ScriptingException(String message) {
        this(message, "");
    }

    protected ScriptingException(@NotNull String message, String detailedMessage) {
        super(message);
        this.message = message;
        this.detailedMessage = detailedMessage;
    }

    /**
     * Leaves out tokens that VirtualToken reports as hidden, so the result can be shorter than
     * getTokens().
     */
    public List<Token> getHighlighedTokens() {
        Token[] tokens = getTokens();
        List<Token> forHighlighting = new ArrayList<Token>(tokens.length);
        for (Token token : tokens)
            if (!VirtualToken.isHiddenInErrorMessage(token))
                forHighlighting.add(token);
        return forHighlighting;
    }

    public ScriptingException setTokens(Token... tokens) {
        serializableTokens = changeType(tokens);
        // Clears the cache so the next getTokens call converts the new list instead of returning
        // stale tokens.
        tokensArray = null;
        return this;
    }

    public static Token[] removeNulls(Token... tokens) {
        List<Token> result = new ArrayList<Token>(tokens.length);
        for (Token t: tokens)
            if (t != null) result.add(t);
        // Passing a zero-length array makes toArray allocate a new Token array of the exact size.
        return result.toArray(EMPTY_TOKEN_ARRAY);
    }

    private static List<SerializableToken> changeType(Token... tokens) {
        List<SerializableToken> result = new ArrayList<SerializableToken>();
        for (Token t: removeNulls(tokens)) {
            result.add(SerializableToken.valueOf(t));
            // An InlinedVirtualToken adds two entries, itself and its study token, so one such
            // input yields a list of size 2.
            if (t instanceof InlinedVirtualToken)
                result.add(SerializableToken.valueOf(((InlinedVirtualToken)t).getStudyToken()));
        }
        return result;
    }

    public String toString() {
        // A space separator is added only when the detail text is non-empty.
        return super.toString() + (!detailedMessage.isEmpty() ? " " : "") + detailedMessage;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so two different subclasses with the same message and tokens are
        // never equal.
        if (o == null || getClass() != o.getClass()) return false;

        ScriptingException that = (ScriptingException)o;

        // The detail text and cause are not compared, so errors that differ only there count as
        // duplicates.
        if (!message.equals(that.message)) return false;
        if (!serializableTokens.equals(that.serializableTokens)) return false;

        return true;
    }

    public int hashCode() {
        // Built from the same two fields as equals, so equal errors hash alike.
        int result = serializableTokens.hashCode();
        result = 31 * result + message.hashCode();
        return result;
    }

    public Token[] getTokens() {
        if (this.tokensArray == null) {
            Token[] tokensArray = new Token[serializableTokens.size()];
            for (int i = 0; i < serializableTokens.size(); i++)
                tokensArray[i] = serializableTokens.get(i).convert();
            this.tokensArray = tokensArray;
        }
        // Returns the same cached array on every call, so every caller shares it.
        return this.tokensArray;
    }

    /**
     * Always returns false.
     */
    @Deprecated
    public boolean isInternal() {
        return false;
    }

    public String getAlertMessage() {
        return getMessage();
    }

    @Override
    public ScriptingException clone() {
        try {
            // Object.clone makes a shallow copy, so the clone shares the token list and cached
            // array until setTokens is called on one of them.
            return (ScriptingException)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Error while cloning ScriptingException", e);
        }
    }
}
