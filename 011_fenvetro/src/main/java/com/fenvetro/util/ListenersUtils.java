package com.fenvetro.util;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * Provides convenient mechanism to work with thread-safe lists of listeners: adding, removing, iterating.
 */
public class ListenersUtils<T> {
	/**
	 * Copy-on-write: each add or remove copies the set, while forEach walks a snapshot, so
	 * listeners may add or remove themselves during iteration.
	 */
	private final Set<T> listenersSet = new CopyOnWriteArraySet<>();

	/**
	 * @param listener the listener to add
	 * @return {@code true} if listener didn't exist before
	 */
	public boolean add(T listener) {
		return listenersSet.add(listener);
	}

	public boolean remove(T listener) {
		return listenersSet.remove(listener);
	}

	public void forEach(Consumer<? super T> action) {
		listenersSet.forEach(action);
	}

	public void clear() {
		listenersSet.clear();
	}

	@Override
	public String toString() {
		return "ListenersUtils{" + listenersSet.size() + "}";
	}
}
