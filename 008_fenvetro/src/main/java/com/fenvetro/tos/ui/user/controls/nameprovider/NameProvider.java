/*
 * Two-way mapping between keys and display names, optionally within a named key set.
 */
package com.fenvetro.tos.ui.user.controls.nameprovider;

import org.jetbrains.annotations.NotNull;

public interface NameProvider<T> {

    @NotNull String getName(T key);

    @NotNull String getName(T key, String keySet);

	 T getKey(String name);

    T getKey(String name, String keySet);
}
