package com.fenvetro.tos.ui.user.config;

import org.jetbrains.annotations.NonNls;

/**
 * Base implementation of {@link Node} abstraction. Provides possibility
 * to place property value in {@link Preferences} as {@link String}
 *
 */
public abstract class SimpleNode<T> extends Node<T> {

    protected SimpleNode(@NonNls String name, T defValue) {
        super(name, defValue);
    }

    @NonNls
    protected abstract String encode(T value);

    protected abstract T decode(@NonNls String value);

    /**
     * An empty stored string counts as absent; a decode failure is logged and defValue is
     * returned.
     */
    @Override
    public T get(Preferences preferences, T defValue) {
        try {
            String value = preferences.get(name, "");
            return value.isEmpty() ? defValue : decode(value);
        } catch (Exception e) {
            log.warning("Can't parse preference node: " + name);
            return defValue;
        }
    }

    @Override
    public void put(Preferences preferences, T value) {
        // encode is never called with null; a null value is stored as null.
        preferences.put(name, value != null ? encode(value) : null);
    }

}
