// Stand-in for com.teamdev.jxbrowser.navigation.event.NavigationEvent of the outside embedded
// browser, which no registry serves.
package com.teamdev.jxbrowser.navigation.event;

/**
 * An event of a browser's navigation.
 */
public interface NavigationEvent {
}
