package com.fenvetro.util;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * These "util" methods allow finding an enum value by its {@link ThinkScriptEnum} id.
 * The {@code values} method of the enum is looked up by reflection; an {@code EnumUtils} instance
 * does this once and caches the id-to-value map.
 */
public class EnumUtils<E, T extends Enum<T> & ThinkScriptEnum<E>> {
	private static final String VALUES_METHOD_NAME = "values";
	private final Map<E, T> idToValueMap;

	public EnumUtils(Class<T> cl) {
		// The map is built once per instance; the unmodifiable wrapper keeps it read-only for all
		// lookups.
		idToValueMap = Collections.unmodifiableMap(createEnumValueMap(cl));
	}

	public T findById(E id) {
		// Returns null for an unknown id, and for a null id unless some constant's id is null.
		return idToValueMap.get(id);
	}

	public T findById(E id, T elseReturn) {
		T v = idToValueMap.get(id);
		if (v != null)
			return v;
		return elseReturn;
	}

	public static <E, T extends Enum<T> & ThinkScriptEnum<E>> EnumUtils<E, T> create(Class<T> cl) {
		return new EnumUtils<>(cl);
	}

	@SuppressWarnings("unchecked")
	private static <E, T extends Enum<T> & ThinkScriptEnum<E>> Map<E, T> createEnumValueMap(Class<T> cl) {
		try {
			Method method = cl.getMethod(VALUES_METHOD_NAME);
			// values is static, so the receiver passed to invoke is ignored.
			T[] availableEnumConstants = (T[]) method.invoke(cl);
			Map<E, T> valueMap = new HashMap<>(availableEnumConstants.length);
			for (T t : availableEnumConstants) {
				// If two constants share an id, the later one in declaration order replaces the
				// earlier.
				valueMap.put(t.getId(), t);
			}
			return valueMap;
		} catch (Exception e) {
			// Reflection, cast and getId failures, including those from a non-enum class, all
			// surface as IllegalArgumentException.
			throw new IllegalArgumentException("Can't process given class. Probably it's not enum.", e);
		}
	}

	/**
	 * Suitable if you need to search for enum value once and you don't have a reference to its exact enum class.
	 * @param cl describes enum with ThinkScriptEnum type
	 * @param id instance of specific id-class
	 * @return {@code null} if nothing found
	 */
	@SuppressWarnings("unchecked")
	public static <E> ThinkScriptEnum<E> findEnumValueById(Class<? extends Enum<? extends ThinkScriptEnum<E>>> cl, E id) {
		try {
			Method method = cl.getMethod(VALUES_METHOD_NAME);
			// Reflective lookup and a linear scan on every call; nothing is cached here.
			ThinkScriptEnum<E>[] availableEnumConstants = (ThinkScriptEnum<E>[]) method.invoke(cl);
			for (ThinkScriptEnum<E> constant : availableEnumConstants) {
				// A constant with a null id makes equals throw, which is rethrown wrapped in
				// RuntimeException.
				if (constant.getId().equals(id)) {
					return constant;
				}
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
