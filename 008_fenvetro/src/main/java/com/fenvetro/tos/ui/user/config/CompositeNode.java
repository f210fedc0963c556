/*
 * Base for nodes whose value a subclass builds from a Preferences subtree. The two-argument get
 * turns a null result or any exception into the supplied default and logs the node name on
 * failure.
 */
package com.fenvetro.tos.ui.user.config;

import org.jetbrains.annotations.NonNls;

public abstract class CompositeNode<T> extends Node<T> {

    protected CompositeNode(@NonNls String name, T defValue) {
        super(name, defValue);
    }

    @Override
    public T get(Preferences preferences, T defValue) {
        try {
            T value = get(preferences);
            return value == null? defValue : value;
        } catch (Exception ignored) {
            log.warning("Can't parse preference node: " + name);
            return defValue;
        }
    }

    public abstract T get(Preferences preferences);

}
