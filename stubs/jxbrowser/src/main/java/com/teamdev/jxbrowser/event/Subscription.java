// Stand-in for com.teamdev.jxbrowser.event.Subscription of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.event;

/**
 * An observer's subscription to events; unsubscribing stops the delivery.
 */
@FunctionalInterface
public interface Subscription {

    void unsubscribe();
}
