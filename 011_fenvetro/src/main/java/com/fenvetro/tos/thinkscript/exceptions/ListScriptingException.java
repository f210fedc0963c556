/*
 * Collects ScriptingException objects in insertion order under a name used in debug logs. putError
 * drops null tokens, attaches the rest to the error, and adds the error only if an equal one (same
 * class, message and tokens) is not already held; addError and addAll add without that check.
 * filterByToken builds a new list of the errors that refer to a given token. VOID answers size()
 * with 0 and throws UnsupportedOperationException from every other method.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListScriptingException implements IListScriptingException2 {
    private static final Logging log = Logging.getLogging(ListScriptingException.class);

    static {
        // Debug output is switched off when the class loads, so the debugEnabled() guards skip
        // building log strings.
        log.configureDebugEnabled(false);
    }

    /**
     * Only size() may be called on VOID; any other call throws UnsupportedOperationException.
     */
    public static final IListScriptingException2 VOID = new IListScriptingException2() {
        public void putError(ScriptingException e, Token... tokens) {
            throw new UnsupportedOperationException();
        }

        public void addAll(IListScriptingException c) {
            throw new UnsupportedOperationException();
        }

        public boolean isEmpty() {
            throw new UnsupportedOperationException();
        }


        public ScriptingException get(int index) {
            throw new UnsupportedOperationException();

        }

        public List<ScriptingException> values() {
            throw new UnsupportedOperationException();
        }

        public int size() {
            return 0;
        }

        public String getName() {
            throw new UnsupportedOperationException();
        }

        public ListScriptingException filterByToken(Token token) {
            throw new UnsupportedOperationException();
        }
    };

    private final List<ScriptingException> errors;
    private final String name;

    private ListScriptingException(List<ScriptingException> errors, String name) {
        this.errors = errors;
        // A null name falls back to the list's hashCode; for the new empty ArrayList that the
        // public constructors pass in, this is "1".
        this.name = name == null ? String.valueOf(errors.hashCode()) : name;
        if (log.debugEnabled())
            log.debug("new(" + this.name + ")");
    }

    public ListScriptingException() {
        // The cast selects the String constructor, because a bare null would also match the
        // IListScriptingException overload.
        this((String)null);
    }

    public ListScriptingException(String name) {
        this(new ArrayList<ScriptingException>(), name);
    }

    public ListScriptingException(IListScriptingException errors) {
        this(errors, null);
    }

    public ListScriptingException(IListScriptingException errors, String name) {
        this(name);
        // Copying goes through addAll, so equal errors in the source are all kept rather than
        // merged.
        addAll(errors);
    }

    public static ListScriptingException emptyList() {
        return new ListScriptingException("emptyList");
    }

    public void putError(ScriptingException e, Token... tokens) {
        // Tokens are set before the contains check because equals compares tokens, so the same
        // message with different tokens counts as a new error.
        tokens = ScriptingException.removeNulls(tokens);
        e.setTokens(tokens);
        if (!contains(e))
            addError(e);
    }

    public void addError(ScriptingException e) {
        errors.add(e);
        if (log.debugEnabled())
            log.debug(name + ": addError(" + e + ")");
    }

    public void addAll(IListScriptingException c) {
        if (log.debugEnabled())
            log.debug(name + ": addAll from " + c.getName() + ": " + c.size());
        // Uses addError, not putError, so nothing is deduplicated and tokens are left as they are.
        for (ScriptingException exception : c.values())
            addError(exception);
    }

    public String getName() {
        return name;
    }

    public boolean isEmpty() {
        return errors.isEmpty();
    }

    public boolean contains(Object o) {
        return errors.contains(o);
    }

    public int size() {
        return errors.size();
    }

    public ScriptingException get(int index) {
        return errors.get(index);
    }

    public List<ScriptingException> values() {
        // Read-only view over the live list, so later additions or clear() show through it.
        return Collections.unmodifiableList(errors);
    }

    public static ListScriptingException singletonList(ScriptingException e) {
        ListScriptingException result = new ListScriptingException();
        result.addError(e);
        return result;
    }

    public void clear() {
        errors.clear();
    }

    public String toString() {
        return "ListScriptingException{" + errors + "}";
    }

    public boolean containsType(Class<? extends ScriptingException> clazz) {
        // Exact class comparison, so an instance of a subclass of clazz does not match.
        for (ScriptingException exception : errors)
            if (exception.getClass() == clazz)
                return true;
        return false;
    }

    public ListScriptingException filterByToken(Token token) {
        ListScriptingException result = new ListScriptingException();
        for (ScriptingException curError : errors) {
            int curErrorTokensCount = 0;
            for (Token t : curError.getTokens()) {
                if (t == null)
                    throw new NullPointerException("null token in " + curError);
                // A direct match needs equal begin and end line and column plus a case-insensitive
                // image.
                if (token.getBeginColumn() == t.getBeginColumn()
                        && token.getBeginLine() == t.getBeginLine()
                        && token.getEndColumn() == t.getEndColumn()
                        && token.getEndLine() == t.getEndLine()
                        && token.image.equalsIgnoreCase(t.image)) {
                    result.addError(curError);
                    break;
                }
                curErrorTokensCount++;
            }
            // The count only exceeds 1 if at least two tokens were checked with no positional
            // match. Example: tokens "a" at 1:1 and "b" at 2:5, filter token "B" at 7:1; no
            // position matches, the count is 2, and findAmongInlined matches "b", so the error is
            // kept.
            boolean hasInlinedTokens = curErrorTokensCount > 1;
            if (hasInlinedTokens && findAmongInlined(token, curError)) {
                result.addError(curError);
            }
        }
        return result;
    }

    /**
     * Matches on the image alone, ignoring case and position.
     */
    private static boolean findAmongInlined(Token toFind, ScriptingException error) {
        for (Token curToken : error.getTokens()) {
            if (curToken.image.equalsIgnoreCase(toFind.image))
                return true;
        }
        return false;
    }

}
