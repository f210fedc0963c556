/*
 * Maps keys to display names, grouped into named key sets, and maps names back to keys. The
 * constructor calls the overridable getKeyToNameMap hooks once for each requested key set and
 * keeps each non-empty result read-only. Every later lookup reads that fixed table. The hooks run
 * from this constructor, so a subclass must build its maps without relying on its own field
 * initializers.
 */
package com.fenvetro.tos.ui.user.controls.nameprovider;

import com.fenvetro.tos.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A base abstract implementation of NameProvider interface. */
public abstract class AbstractNameProvider<T> implements NameProvider<T> {

	@NonNls
	public static final String KEY_SET_DEFAULT = "default";

	/**
	 * Maps each key set name to its read-only key-to-name map; a key set whose hook returned an
	 * empty map has no entry.
	 */
	private final Map<String, Map<T, String>> names;

	protected AbstractNameProvider() {
		this(KEY_SET_DEFAULT);
	}

	protected AbstractNameProvider(String... keySets) {
		Map<String, Map<T, String>> names = new HashMap<>();
		for (String keySet : checkTypes(keySets)) {
			// For the default set the no-argument hook is called, so a subclass can override
			// either hook to supply it.
			Map<T, String> map = KEY_SET_DEFAULT.equals(keySet) ? getKeyToNameMap() : getKeyToNameMap(keySet);
			if (!map.isEmpty())
				names.put(keySet, Collections.unmodifiableMap(map));
		}
		this.names = Collections.unmodifiableMap(names);
	}

	/** Returns default key to name mapping, does not perform defensive copy. */
	@NotNull
	protected Map<T, String> getKeyToNameMap() {
		return getKeyToNameMap(KEY_SET_DEFAULT);
	}

	/** Returns key to name mapping by keySet, does not perform defensive copy. */
	@NotNull
	protected Map<T, String> getKeyToNameMap(String keySet) {
		return Collections.emptyMap();
	}

	private Map<T, String> getMap(String keySet) {
		// A null or empty key set name means the default set; an unknown set yields an empty map.
		if (StringUtils.isEmpty(keySet))
			keySet = KEY_SET_DEFAULT;
		return names.containsKey(keySet) ? names.get(keySet) : Collections.emptyMap();
	}

	public final String getName(T key) {
		return getName(key, KEY_SET_DEFAULT);
	}

	public final String getName(T key, String keySet) {
		Map<T, String> map = getMap(keySet);
		// If the set has no names, the key's own toString is returned; if the map is populated but
		// lacks the key, the result is null.
		return map.isEmpty() ? key.toString() : map.get(key);
	}

	public T getKey(String name) {
		return getKey(name, KEY_SET_DEFAULT);
	}

	/** Equality operator uses equalsIgnoreCase() to compare names. */
	public T getKey(String name, String keySet) {
		if (name != null) {
			// Does a linear scan in which the first case-insensitive match wins, so if names
			// collide, the result depends on the map's iteration order.
			for (Map.Entry<T, String> keyValueEntry : getMap(keySet).entrySet())
				if (name.equalsIgnoreCase(keyValueEntry.getValue()))
					return keyValueEntry.getKey();
		}
		return null;
	}

	private static Set<String> checkTypes(String... types) {
		// A null or empty array means only the default set; otherwise order is kept and duplicates
		// are dropped.
		if (ArrayUtils.isEmpty(types))
			return Collections.singleton(KEY_SET_DEFAULT);
		return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(types)));
	}

	public static <V> Collection<String> getStringNames(@Nullable NameProvider<V> nameProvider, Collection<V> items) {
		if (CollectionUtils.isEmpty(items))
			return Collections.emptyList();
		List<String> names = new ArrayList<>(items.size());
		// A null provider falls back to each item's toString.
		for (V item : items)
			names.add(nameProvider != null ? nameProvider.getName(item) : item.toString());
		return Collections.unmodifiableList(names);
	}

}
