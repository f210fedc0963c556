/*
 * Holds one value and passes it to every registered listener on each set, even when it is equal to
 * the old value.
 */
package com.fenvetro.tos.ui.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleProperty<T> {
	private T value;
	private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();

	public SimpleProperty() {
	}

	public SimpleProperty(T initialValue) {
		value = initialValue;
	}

	public void setValue(T value) {
		this.value = value;
		// Listeners run synchronously on the caller's thread. The copy-on-write list lets a
		// listener register others during notification without failing, but listeners added that
		// way miss the current change.
		for (Listener<T> listener : listeners) {
			listener.onValueChanged(value);
		}
	}

	public T getValue() {
		return value;
	}

	public void addListener(Listener<T> listener) {
		listeners.add(listener);
	}
}
