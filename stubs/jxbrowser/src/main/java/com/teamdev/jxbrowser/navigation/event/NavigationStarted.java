// Stand-in for com.teamdev.jxbrowser.navigation.event.NavigationStarted of the outside embedded
// browser, which no registry serves.
package com.teamdev.jxbrowser.navigation.event;

/**
 * A navigation to an address has started.
 */
public final class NavigationStarted implements NavigationEvent {

    private final String url;
    private final boolean inMainFrame;

    public NavigationStarted(String url, boolean inMainFrame) {
        this.url = url;
        this.inMainFrame = inMainFrame;
    }

    public String url() {
        return url;
    }

    public boolean isInMainFrame() {
        return inMainFrame;
    }
}
