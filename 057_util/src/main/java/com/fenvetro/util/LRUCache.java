package com.fenvetro.util;

import com.fenvetro.logging.Logging;

import java.lang.management.ManagementFactory;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.management.JMException;
import javax.management.ObjectName;

/**
 * A map that keeps at most {@code maxSize} entries and drops the least recently used one when it
 * grows beyond that. It is not synchronized. {@link #registerMBean()} shows its size over JMX.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> implements LRUCacheMBean {
    private static final long serialVersionUID = 0;
    private static final Logging log = Logging.getLogging(LRUCache.class);

    private final String name;
    private int maxSize;

    public LRUCache(String name, int maxSize) {
        super(16, 0.75f, true);
        this.name = name;
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }

    /**
     * Returns the value of the key; a key that has none gets the one {@link #resolveValue} gives,
     * which is kept unless it is null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        V value = super.get(key);
        if (value == null && !containsKey(key)) {
            value = resolveValue((K) key);
            if (value != null)
                put((K) key, value);
        }
        return value;
    }

    /**
     * Gives the value of a key that the cache does not hold; null, the default, keeps nothing.
     */
    protected V resolveValue(K key) {
        return null;
    }

    /**
     * Changes the most entries kept; the least recently used ones beyond it go at the next put.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Registers this cache with the platform MBean server under its name; a name that is taken
     * already is left as it is.
     *
     * @return this cache, typed as the caller's variable (the same keys and values)
     */
    @SuppressWarnings("unchecked")
    public <K1, V1> LRUCache<K1, V1> registerMBean() {
        try {
            ObjectName objectName = new ObjectName("com.fenvetro.util:type=LRUCache,name=" + ObjectName.quote(name));
            if (!ManagementFactory.getPlatformMBeanServer().isRegistered(objectName))
                ManagementFactory.getPlatformMBeanServer().registerMBean(this, objectName);
        } catch (JMException e) {
            log.warn("Cannot register MBean for cache " + name, e);
        }
        return (LRUCache<K1, V1>) this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getSize() {
        return size();
    }

    @Override
    public int getMaxSize() {
        return maxSize;
    }
}
