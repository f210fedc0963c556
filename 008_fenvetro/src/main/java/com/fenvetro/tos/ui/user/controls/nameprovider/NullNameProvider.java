/*
 * Stateless provider that names any object by its toString, ignores key sets, and shows null as a
 * localized placeholder; reverse lookup throws.
 */
package com.fenvetro.tos.ui.user.controls.nameprovider;

import com.fenvetro.tos.localizer.LocalizerHook;

import org.jetbrains.annotations.NotNull;

public final class NullNameProvider implements NameProvider<Object> {

	private static final NameProvider<Object> INSTANCE = new NullNameProvider();

	@SuppressWarnings("unchecked")
	public static <T> NameProvider<T> getInstance() {
		// One shared instance serves every T, and the cast holds because no method depends on T.
		return (NameProvider<T>) INSTANCE;
	}

	@NotNull
	public String getName(Object key) {
        return key != null ? key.toString() : NULL_STR;
	}

    /**
     * Resolved once when the class loads, so later changes to the localized text are not picked
     * up.
     */
    private static final String NULL_STR = LocalizerHook.getString_u("clientbase.controls.nameprovider.NullNameProvider.NullStr", "null");

    public @NotNull String getName(Object key, String keySet) {
        return key != null ? key.toString() : NULL_STR;
    }

	public Object getKey(String name) {
		throw new UnsupportedOperationException();
	}

    public Object getKey(String name, String keySet) {
        throw new UnsupportedOperationException();
    }

}
