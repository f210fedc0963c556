/*
 * Case-insensitive set of token names: each token is stored and looked up by its lower-case image,
 * so spellings that differ only in case count as one entry.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.javacc.PlainToken;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.HashSet;
import java.util.Set;

public class TokenSet {
    private final Set<String> set = new HashSet<>();

    /**
     * Returns false when the name, in any case, is already present.
     */
    public boolean add(Token token) {
        return set.add(token.getLowerCaseImage());
    }

    public void remove(Token token) {
        set.remove(token.getLowerCaseImage());
    }

    public boolean contains(PlainToken token) {
        return set.contains(token.getLowerCaseImage());
    }

    public int size() {
        return set.size();
    }

    @Override
    public String toString() {
        return set.toString();
    }

    public boolean isEmpty() {
        return set.isEmpty();
    }

    @SuppressWarnings("unused")
    public Set<String> getSetForUnitTest() {  // to use in unit tests only
        return new HashSet<>(set);
    }
}
