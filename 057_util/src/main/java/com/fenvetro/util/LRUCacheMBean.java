package com.fenvetro.util;

/**
 * What JMX shows of an {@link LRUCache}.
 */
public interface LRUCacheMBean {
    String getName();

    int getSize();

    int getMaxSize();
}
