// Stand-in for com.dxfeed.promise.Promise of the outside dxFeed API, which no registry serves.
package com.dxfeed.promise;

/**
 * The result of a computation that completes later. The parts in the build only name it as the
 * result type of remote operations.
 *
 * @param <T> the result type
 */
public class Promise<T> {
}
