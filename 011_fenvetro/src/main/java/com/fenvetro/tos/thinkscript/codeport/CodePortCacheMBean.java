package com.fenvetro.tos.thinkscript.codeport;

/**
 * MBean interface for {@link CodePortCache}
 */
public interface CodePortCacheMBean {

    /**
     * Sets how many ported bodies the cache keeps.
     */
    void setMaxSize(int maxSize);

    int getMaxSize();

    /**
     * Number of entries cached now.
     */
    int getSize();
}
