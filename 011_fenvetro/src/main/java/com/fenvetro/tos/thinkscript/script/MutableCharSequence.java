package com.fenvetro.tos.thinkscript.script;

/**
 * A character sequence that grows by append and shrinks by delete, both returning the same
 * sequence for chaining, plus String-style substring and search methods.
 */
public interface MutableCharSequence extends CharSequence {

    MutableCharSequence append(Object obj);

    MutableCharSequence delete(int start, int end);

    String substring(int start);

    String substring(int start, int end);

    int indexOf(String str);

    int indexOf(String str, int fromIndex);

    int lastIndexOf(String str);

    int lastIndexOf(String str, int fromIndex);
}
