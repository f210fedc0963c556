package com.fenvetro.util;

import java.util.EventListener;

/**
 * The <code>CacheListener</code> interface is a callback to monitor and control
 * entries in the cache. For example, it is useful when the cache is supposed to contain
 * objects tied to other objects and this relationship has to be monitored.
 */
public interface CacheListener extends EventListener {

	/**
	 * Represents event type when a cache is cleared.
	 * No specific values are supplied for this object.
	 */
	public static final int CLEAR_CACHE = 1;

	/**
	 * Represents event type when entries are removed from cache.
	 * The "value" parameter is a collection that contains the removed entries.
	 * Elements of this collection should not be modified or (unlike toArray()) 
	 * may throw java.lang.UnsupportedOperationException.
	 */
	public static final int REMOVE_ENTRIES = 2;

	/**
	 * Called when a cache event occurs.
	 * @param cache this cache from which the event arises.
	 * @param type a type of cache event occurs.
	 * @param value an associated object 
	 *    (precise type depends on the event type).
	 */
	public void cacheEvent(Object cache, int type, Object value);
}
