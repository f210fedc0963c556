package com.fenvetro.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Thread-safe collection of listeners with key every listener attached to,
 * implements addition and removal of a listener atomically.
 *
 * <h3>Implementation notes</h3>
 * Listener sets stored in the {@link ConcurrentHashMap} are never modified in place;
 * they are replaced by new copies using compare-and-set operations.
 * @param <K> type of keys with that listeners bind to
 * @param <T> type of listeners
 */
public class PairListenersHolder<K, T> {
	private final ConcurrentMap<K, Set<T>> listeners = new ConcurrentHashMap<>();

	/**
	 * Adds a listener to a collection of listeners attached to the given key.
	 *
	 * @return {@code true} if the given listener added, i.e. there no such listener exists with the given key.
	 */
	public boolean add(K key, T listener) {
		// Retries until the singleton put or the copy-and-replace succeeds against concurrent
		// writers.
		while (true) {
			// The first listener for a key is stored as an immutable singleton set; later
			// listeners replace it with a HashSet copy.
			if (putSingleton(key, listener))
				return true;

			switch (append(key, listener)) {
				case ADDED:
					return true;
				case EXISTS:
					return false;
				// Reached on NOT_ADDED_FAILED, when another thread replaced the set, and on
				// NOT_ADDED_WRONG_TYPE, when the key was removed between the two steps.
				default:
					// concurrent modification, retry
			}
		}
	}

	/**
	 * Removes a listener from a collection of listeners attached to the given key.
	 *
	 * @return {@code true} if the given listener was removed, i.e. there was a such listener with the given key.
	 */
	public boolean remove(K key, T listener) {
		Set<T> ll = listeners.get(key);
		boolean removed = false;
		// The loop ends when the listener or the key is gone, or when one conditional replace or
		// remove succeeds.
		while (!removed && ll != null && ll.contains(listener)) {
			Set<T> newSet = new HashSet<>(ll);
			newSet.remove(listener);
			// An empty result removes the key instead of storing an empty set; if the set changed
			// meanwhile, the replace below fails too and the set is reloaded.
			if (newSet.isEmpty() && listeners.remove(key, ll)) {
				removed = true;
				continue;
			}

			if (listeners.replace(key, ll, newSet)) {
				removed = true;
				continue;
			}

			// Lost a race with another writer; reload the current set and check again.
			ll = listeners.get(key);
		}
		return removed;
	}

	/**
	 * Returns a collection of listeners attached to the given key, empty if there is none.
	 */
	public Collection<T> listenersByKey(K key) {
		Set<T> ll = listeners.get(key);
		// The stored set itself is returned; later changes swap in new sets, so the caller keeps a
		// fixed snapshot.
		return ll == null ? Collections.emptyList() : ll;
	}

	/**
	 * Deletes all (key, listener) pairs.
	 */
	public void clear() {
		listeners.clear();
	}

	public int amountOfKeys() {
		return listeners.size();
	}

	public int amountOfPairs() {
		int amount = 0;
		// Sums per key with no lock, so under concurrent changes the total can mix old and new
		// sets.
		for (Set<T> set : listeners.values())
			amount += set.size();
		return amount;
	}

	/**
	 * Returns an unmodifiable view of the set of keys.
	 */
	public Set<K> keys() {
		return Collections.unmodifiableSet(listeners.keySet());
	}

	/**
	 * @return {@code true} if given value set as a new collection of listeners under given key
	 */
	private boolean putSingleton(K key, T value) {
		return listeners.putIfAbsent(key, Collections.singleton(value)) == null;
	}

	private AppendResult append(K key, T value) {
		Set<T> prev = listeners.get(key);
		// The key was removed after putSingleton found it present; the caller retries.
		if (prev == null)
			return AppendResult.NOT_ADDED_WRONG_TYPE;

		if (prev.contains(value))
			return AppendResult.EXISTS;

		// Sized for the existing listeners plus the new one.
		Set<T> next = new HashSet<>(prev.size() + 1);
		next.addAll(prev);
		next.add(value);
		if (listeners.replace(key, prev, next))
			return AppendResult.ADDED;

		return AppendResult.NOT_ADDED_FAILED;
	}

	private enum AppendResult {
		ADDED, NOT_ADDED_WRONG_TYPE, EXISTS, NOT_ADDED_FAILED
	}
}
