/*
 * Orders objects by the names a NameProvider gives them within one key set, using case-sensitive
 * String comparison with nulls placed first.
 */
package com.fenvetro.tos.ui.user.controls.nameprovider;

import java.util.Comparator;

public final class NameComparator<T> implements Comparator<T> {

	private final NameProvider<T> nameProvider;
	private final String keySet;

	private NameComparator(NameProvider<T> nameProvider, String keySet) {
		this.keySet = keySet;
		this.nameProvider = nameProvider;
	}

	public int compare(T obj1, T obj2) {
		// Two nulls compare equal, and a single null sorts before any object.
		if (obj1 == null)
			return obj2 == null ? 0 : -1;
		if (obj2 == null)
			return 1;

		final String name1 = nameProvider.getName(obj1, keySet);
		final String name2 = nameProvider.getName(obj2, keySet);

		return name1.compareTo(name2);
	}

	public static <T> NameComparator<T> getDefault(NameProvider<T> nameProvider) {
		return getCustom(nameProvider, AbstractNameProvider.KEY_SET_DEFAULT);
	}

	public static <T> NameComparator<T> getCustom(NameProvider<T> nameProvider, String keySet) {
		return new NameComparator<T>(nameProvider, keySet);
	}

}
