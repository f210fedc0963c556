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
    private final int maxSize;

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
     * Registers this cache with the platform MBean server under its name; a name that is taken
     * already is left as it is.
     *
     * @return this cache
     */
    public LRUCache<K, V> registerMBean() {
        try {
            ObjectName objectName = new ObjectName("com.fenvetro.util:type=LRUCache,name=" + ObjectName.quote(name));
            if (!ManagementFactory.getPlatformMBeanServer().isRegistered(objectName))
                ManagementFactory.getPlatformMBeanServer().registerMBean(this, objectName);
        } catch (JMException e) {
            log.warn("Cannot register MBean for cache " + name, e);
        }
        return this;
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
