// Stand-in for com.dxfeed.api.DXFeedEventListener of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.api;

import java.util.List;

/**
 * Takes the events that a {@link DXFeedSubscription} receives.
 *
 * @param <E> the event type
 */
public interface DXFeedEventListener<E> {
    void eventsReceived(List<E> events);
}
