package com.fenvetro.tos.util.pooling;

import java.util.Collection;

/**
 * Represents an abstract resource pool.
 *
 * @param T type of pooled resources
 */
public interface Pool<T> {

    /**
     * Gets a resource from the pool, creates a new one if pool is empty.
     *
     * @return The resource from the pool.
     */
    public T acquire();

    /**
     * Gets a collection of resources from the pool, creates new ones if pool
     * is empty.
     *
     * @param count expected number of resources.
     * @return The resources from the pool.
     */
    public Collection<T> acquire(int count);

    /**
     * Releases a resource back to the pool.
     *
     * @param resource The resource to be released back to the pool.
     * @return <code>true</code> if resource was put into the pool,
     * <code>false</code> otherwise.
     */
    public boolean release(T resource);

    /**
     * Releases resources back to the pool.
     *
     * @param resources The resources to be released back to the pool.
     * @return amount of resources that were put into the pool.
     */
    public int releaseAll(Collection<T> resources);

    /**
     * Gets the number of objects being pooled.
     *
     * @return The number of objects being pooled.
     */
    public int getPooledObjectsCount();

}
