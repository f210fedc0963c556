/*
 * Callback that takes one argument of type T and returns nothing.
 */
package com.fenvetro.tos.util.delegate;

public interface SingleArgVoidDelegate<T> {
    public void call(T arg);
}
