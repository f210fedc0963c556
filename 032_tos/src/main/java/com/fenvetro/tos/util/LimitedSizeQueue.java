/*
 * A bounded FIFO queue kept in a circular array of maxSize+1 slots, where head indexes the oldest
 * element and tail the next free slot. One slot always stays unused, so head == tail means empty
 * and the slot after tail being head means full. offer refuses a new element when full instead of
 * overwriting one.
 */
package com.fenvetro.tos.util;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class LimitedSizeQueue<T> extends AbstractQueue<T> {

	private final T[] objs;

	private int head = 0;
	private int tail = 0;

	@SuppressWarnings("unchecked")
	public LimitedSizeQueue(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize must be positive");
		}
		//buffer with one empty element that is indicator that queue reached its capacity
		objs = (T[]) new Object[maxSize + 1];
	}

	@Override
	public boolean isEmpty() {
		return head == tail;
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {

			private int i = head;

			@Override
			public boolean hasNext() {
				if (tail == head) {
					return false;
				}
				if (tail > head) {
					return i < tail;
				} else {
					// When the contents wrap past the array end, i runs from head to the last
					// slot, then from 0 up to tail.
					return (i >= head) || (i < tail);
				}
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				T obj = objs[i];
				i = getNextIndex(i);
				return obj;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public int size() {
		if (tail == head) {
			return 0;
		} else if (tail > head) {
			return tail - head;
		} else {
			// Wrapped case: with maxSize 3 the array has 4 slots, so head 3 and tail 1 give 4 - (3
			// - 1) = 2 elements, in slots 3 and 0.
			return objs.length - (head - tail);
		}
	}

	@Override
	public boolean offer(T o) {
		if (getNextIndex(tail) == head) {
			return false;
		}
		objs[tail] = o;
		tail = getNextIndex(tail);
		return true;
	}

	@Override
	public T poll() {
		if (head == tail) {
			return null;
		}
		T obj = objs[head];
		// Nulling the vacated slot drops the queue's reference to the returned element.
		objs[head] = null;
		head = getNextIndex(head);
		return obj;
	}

	@Override
	public T peek() {
		if (head == tail) {
			return null;
		}
		return objs[head];
	}

	private int getNextIndex(int i) {
		return (i == objs.length - 1) ? 0 : i + 1;
	}
}
