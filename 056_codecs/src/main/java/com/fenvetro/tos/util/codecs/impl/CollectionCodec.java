package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.util.codecs.Codec;

import java.util.Collection;

/**
 * The collection of items is encoded to string with elements wrapped
 * with '{' and '&#125;'. Nested collections can by encoded if it provided correct element
 * codec
 *
 * @param <T> type of element in collection
 * @param <E> type of collection to store elements
 */
public abstract class CollectionCodec<T, E extends Collection<T>> implements Codec<E, String> {
    private static final char OPENING_SCOPE = '{';
    private static final char CLOSING_SCOPE = '}';
    private final Codec<T, String> elementCodec;

    protected CollectionCodec(Codec<T, String> elementCodec) {
        this.elementCodec = elementCodec;
    }

    protected abstract E newCollection();

    @Override
    public String encode(E ts) {
        StringBuilder sb = new StringBuilder();
        // Each element gets its own braces. For example, [1, 2] with INTEGER_CODEC gives "{1}{2}",
        // and an empty collection gives "".
        ts.forEach(t -> sb.append(OPENING_SCOPE).append(elementCodec.encode(t)).append(CLOSING_SCOPE));
        return sb.toString();
    }

    @Override
    public E decode(String s) {
        // null, "null" and "" all decode to a new empty collection, never to null.
        if ("null".equals(s) || s == null || s.isEmpty()) {
            return newCollection();
        }
        E result = newCollection();
        int openedScopes = 0;
        int startIndex = s.indexOf(OPENING_SCOPE);
        int startPos = startIndex;
        for (int i = startIndex; i < s.length(); i++) {
            char charAt = s.charAt(i);
            if (charAt == OPENING_SCOPE) {
                // Only depth-1 braces mark element bounds. Inner braces stay in the element text,
                // so with a list element codec "{{1}{2}}{3}" gives two elements.
                if (++openedScopes == 1) {
                    startPos = i;
                }
            } else if (charAt == CLOSING_SCOPE) {
                if (--openedScopes == 0) {
                    T e = elementCodec.decode(s.substring(startPos + 1, i));
                    result.add(e);
                }
            }
        }
        return result;
    }
}
