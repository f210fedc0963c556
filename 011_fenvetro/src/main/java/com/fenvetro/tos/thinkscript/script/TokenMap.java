/*
 * Map keyed by a token's lower-case image, so lookups ignore the case of the source text; put, get
 * and containsKey all normalise keys the same way.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.javacc.PlainToken;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TokenMap<T> {
    private final Map<String, T> map = new HashMap<>();

    public T get(PlainToken token) {
        if(token == null)
            throw new NullPointerException("token");
        // A null token is rejected up front with a named exception.
        return map.get(token.getLowerCaseImage());
    }

    public void put(PlainToken token, T t) {
        map.put(token.getLowerCaseImage(), t);
    }

    public boolean containsKey(PlainToken token) {
        return map.containsKey(token.getLowerCaseImage());
    }

    public void clear() {
        map.clear();
    }

    public void putAll(TokenMap<T> another) {
        map.putAll(another.map);
    }

    public Collection<T> values() {
        return map.values();
    }
}
