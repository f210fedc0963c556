package com.fenvetro.tos.ui.user.homescreentab.ticker;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Simple buffer that provides circular iterator over the collection of items.
 *
 * @param <E> The type of item.
 */
public class TickerTapeCircularBuffer<E> {
	private final List<E> items = new ArrayList<>();
	/**
	 * Meaningful only while the buffer is non-empty; add does not move it.
	 */
	private int index;

	/**
	 * Indicate does this buffer has any item.
	 *
	 * @return {true} if there is no items inside.
	 */
	public boolean isEmpty() {
		return items.isEmpty();
	}

	/**
	 * Returns the size of underlying data collection.
	 *
	 * @return Size of underlying data collection.
	 */
	public int size() {
		return items.size();
	}

	/**
	 * Adds an item to the buffer (to the end).
	 *
	 * @param data The item.
	 */
	public void add(E data) {
		items.add(data);
	}

	/**
	 * Puts the index to the beginning of a collection.
	 *
	 * @return {true} if the buffer is not empty, {false} otherwise.
	 */
	public boolean goToBegin() {
		if (isEmpty()) {
			return false;
		} else {
			index = 0;
			return true;
		}
	}

	/**
	 * Puts index to the next position (zero, if current is the last).
	 *
	 * @return {true} if the buffer is not empty, {false} otherwise.
	 */
	public boolean goToNext() {
		if (isEmpty()) {
			return false;
		} else {
			// Wraps around: with 3 items the index goes 0, 1, 2, 0.
			index = (index + 1) % items.size();
			return true;
		}
	}

	/**
	 * Throws IndexOutOfBoundsException when the buffer is empty.
	 */
	public E getCurrentData() {
		return items.get(index);
	}

	public void clear() {
		items.clear();
		// Reset so that after refilling, reading starts from the first item.
		index = 0;
	}

	/**
	 * Iterates through the underlying collection in the order it filled with items via {@link #add(Object)}.
	 *
	 * @param consumer The function that accepts items from the collection.
	 */
	public void iterate(@NotNull Consumer<E> consumer) {
		items.forEach(consumer);
	}
}
