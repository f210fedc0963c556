// Stand-in for com.teamdev.jxbrowser.event.Observer of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.event;

/**
 * Receives the events of one type that it was subscribed to.
 */
@FunctionalInterface
public interface Observer<E> {

    void on(E event);
}
