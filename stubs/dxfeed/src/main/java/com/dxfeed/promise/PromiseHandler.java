// Stand-in for com.dxfeed.promise.PromiseHandler of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.promise;

/**
 * Told when a {@link Promise} is done.
 *
 * @param <T> the result type of the promise
 */
@FunctionalInterface
public interface PromiseHandler<T> {
    void promiseDone(Promise<? extends T> promise);
}
