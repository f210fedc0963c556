package com.fenvetro.util;

/**
 * Told of an event that carries one value.
 */
public interface GenericListener<T> {

    void onEvent(T value);
}
