/*
 * Keeps a one-to-many association in which each value belongs to at most one key. The association
 * is stored twice, key to value set in map and value to key in invertedMap, so lookups in both
 * directions are hash lookups. Every method that changes entries updates both maps together so
 * they stay consistent. The nested ExchangeSymbolDistributedMap splits instances into shards by a
 * character code, and each shard has its own lock.
 */
package com.fenvetro.tos.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Not thread safe.
 */
public class OneToManyBidirectionalMap<K, V> implements Serializable {
	
	private static final long serialVersionUID = -752638889842204066L;
	private static final int DEFAULT_VALUES_PER_KEY = 32;
	private static final int DEFAULT_KEYS_NUMBER = 512;
	
	/**
	 * Keys added by putKey can hold empty sets; removeValue drops a key only when its last value
	 * is removed.
	 */
	private final Map<K, Set<V>> map;
	private final Map<V, K> invertedMap;
	private final int initialValuesPerKey;

	
	public OneToManyBidirectionalMap() {
		this(DEFAULT_KEYS_NUMBER, DEFAULT_VALUES_PER_KEY);
	}
	
	public OneToManyBidirectionalMap(int expectedKeysNumber, int expectedValuesPerKey) {
		this.initialValuesPerKey = expectedValuesPerKey;
		this.map = new HashMap<>(expectedKeysNumber);
		// With the default arguments the inverse map starts at 512 * 32 / 4 = 4096.
		this.invertedMap = new HashMap<>(expectedKeysNumber * expectedValuesPerKey / 4);
	}
	
	public Set<V> get(K key) {
		Set<V> valueSet = map.get(key);
		// Returns a copy so callers cannot change the stored set and put it out of step with
		// invertedMap; null means the key is absent.
		return valueSet != null ? new HashSet<>(valueSet) : null;
	}

	public K getKeyByValue(V value) {
		return invertedMap.get(value);
	}
	
	public Set<V> remove(K key) {
		Set<V> valueToRemove = map.remove(key);
		if (valueToRemove != null) {
			for (V value : valueToRemove) {
				invertedMap.remove(value);
			}
		}
				
		// Returns the stored set itself, now detached from the map, not a copy.
		return valueToRemove;
	}
	
	public K removeValue(V value) {
		K key = invertedMap.remove(value);
		if (key != null) {
			// The set is non-null here because every value in invertedMap is also in its key's
			// set.
			Set<V> valuesSet = map.get(key);
			valuesSet.remove(value);
			if (valuesSet.isEmpty()) {
				map.remove(key);
			}
		}
		
		return key;
	}
	
	public boolean put(K key, V value) {
		boolean result = false;
		K oldKey = invertedMap.get(value);
		// A value already held by another key is moved, so a value never has two keys; putting it
		// again under the same key changes nothing.
		if (oldKey != null && !oldKey.equals(key)) {
			removeValue(value);
		}
		Set<V> valueSet = map.get(key);
		if (valueSet != null) {
			valueSet.add(value);
		} else {
			Set<V> newValueSet = new HashSet<>(initialValuesPerKey);
			newValueSet.add(value);
			map.put(key, newValueSet);
			// Returns true only when the key had no set yet; a key created by putKey already has
			// one, so put then returns false.
			result = true;
		}
		
		invertedMap.put(value, key);
		return result;
	}
	
	public boolean putKey(K key) {
		boolean result = false;
		Set<V> valueSet = map.get(key);
		if (valueSet == null) {
			map.put(key, new HashSet<V>(initialValuesPerKey));
			result = true;
		}
		return result;
	}
	
	public boolean isEmpty() {
		return map.isEmpty();
	}

	public boolean containsKey(K key) {
		return map.containsKey(key);
	}

	public boolean containsValue(V value) {
		return invertedMap.containsKey(value);
	}

	/**
	 * keySet and values return live views of the internal maps, so removing through them changes
	 * only one of the two maps.
	 */
	public Set<K> keySet() {
		return map.keySet();
	}

	public Collection<V> values() {
		return invertedMap.keySet();
	}

	public int valuesSize() {
		return invertedMap.keySet().size();
	}

	public static <K, V> ExchangeSymbolDistributedMap<K, V> createDistributed() {
		return new ExchangeSymbolDistributedMap<K, V>();
	}

	public static class ExchangeSymbolDistributedMap<K, V> {

		private static final int NUMBER_OF_MAPS = 27; // "A" - 1 ... "Z" - 26 and blank
		private final OneToManyBidirectionalMap<K, V>[] maps;
		private final Object[] locks = new Object[NUMBER_OF_MAPS];
		
		@SuppressWarnings("unchecked")
		public ExchangeSymbolDistributedMap() {
			for (int i = 0; i < NUMBER_OF_MAPS; i++) {
				locks[i] = new Object();
			}
			maps = new OneToManyBidirectionalMap[NUMBER_OF_MAPS];
		}
		
		public boolean put(char exchangeCode, K key, V value) {
			int i = getIndex(exchangeCode);
			
			// Calls for different codes use different locks and do not block each other; the shard
			// is created lazily inside the lock.
			synchronized (locks[i]) {
				OneToManyBidirectionalMap<K, V> map = maps[i];
				if (map == null) {
					map = maps[i] = new OneToManyBidirectionalMap<>();
				}
				
				return map.put(key, value);
			}
		}
		
		public Set<V> get(char exchangeCode, K key) {
			int i = getIndex(exchangeCode);
			
			synchronized (locks[i]) {
				OneToManyBidirectionalMap<K, V> map = maps[i];
				return map != null ? map.get(key) : null;
			}
		}

		public K removeValue(char exchangeCode, V value) {
			int i = getIndex(exchangeCode);
			
			synchronized (locks[i]) {
				OneToManyBidirectionalMap<K, V> map = maps[i];
				return map != null ? map.removeValue(value) : null;
			}
		}
		
		public Set<V> remove(char exchangeCode, K key) {
			int i = getIndex(exchangeCode);
			
			synchronized (locks[i]) {
				OneToManyBidirectionalMap<K, V> map = maps[i];
				return map != null ? map.remove(key) : null;
			}
		}
		
		public Collection<V> values(char exchangeCode) {
			int i = getIndex(exchangeCode);
			
			synchronized (locks[i]) {
				OneToManyBidirectionalMap<K, V> map = maps[i];
				// Copies while holding the lock because the inner values() is a live view that
				// would otherwise be read outside it.
				return map != null ? new HashSet<>(map.values()) : null;
			}
		}

		public boolean containsKey(char exchangeCode, K key) {
			int i = getIndex(exchangeCode);

			synchronized (locks[i]) {
				return maps[i] != null && maps[i].containsKey(key);
			}
		}

		private static int getIndex(char exchange) {
			// Keeps the low five bits: 'A' (65) gives 1, 'Z' (90) gives 26 and a blank (32) gives
			// 0.
			return exchange & 0b11111; // assume it is Capital or blank
		}
	}
}
