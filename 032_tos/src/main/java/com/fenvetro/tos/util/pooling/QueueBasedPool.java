package com.fenvetro.tos.util.pooling;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

/**
 * Abstract {@link Pool} implementation that uses {@link Queue}
 * as an underlying holder of pooled objects.
 *
 * @param T type of pooled objects.
 */
public abstract class QueueBasedPool<T> implements Pool<T> {

    @Override
    public int getPooledObjectsCount() {
        return getPoolQueue().size();
    }

    @Override
    public T acquire() {
        // An empty queue yields null, which falls through to create().
        T pooledObj = getPoolQueue().poll();

        return pooledObj != null ? pooledObj : create();
    }

    @Override
    public Collection<T> acquire(int count) {
        if (count <= 0) {
            throw new IllegalArgumentException("count must be positive");
        }

        Queue<T> poolQueue = getPoolQueue();

        List<T> resources = new ArrayList<T>(count);

        // Pooled objects are taken first and create() fills the rest, so the list always has
        // exactly count elements.
        for (; count > 0 && !poolQueue.isEmpty(); count--) {
            resources.add(poolQueue.remove());
        }

        for (; count > 0; count--) {
            resources.add(create());
        }

        return resources;
    }

    @Override
    public boolean release(T resource) {
        if (resource == null) {
            throw new NullPointerException("resource");
        }

        // Passivated even if the offer below refuses it.
        passivate(resource);

        return getPoolQueue().offer(resource);
    }

    @Override
    public int releaseAll(Collection<T> resources) {
        if (resources == null) {
            throw new NullPointerException("resources");
        }

        if (resources.isEmpty()) {
            return 0;
        }

        boolean offered = true;
        int n = 0;

        // Stops at the first refused offer; remaining resources are neither passivated nor pooled.
        // With room for one, releasing three returns 1.
        for (Iterator<T> it = resources.iterator(); it.hasNext() && offered;) {
            T resource = it.next();

            // Runs before offer, so a resource the queue refuses has still been passivated.
            passivate(resource);

            offered = getPoolQueue().offer(resource);

            if (offered) {
                n++;
            }
        }

        return n;
    }

    /**
     * Subclasses must implement this method and implement logic of holding
     * and retrieving pooled objects.
     */
    abstract protected Queue<T> getPoolQueue();

    /**
     * Subclasses must implement this method and implement resource creation logic.
     */
    abstract protected T create();

    /**
     * Subclasses may implement this method that gets called each time
     * a resource is returned into pool by {@link QueueBasedPool#release(Object)}
     * or {@link QueueBasedPool#releaseAll(Collection)}.
     */
    protected void passivate(T obj) {}

}
