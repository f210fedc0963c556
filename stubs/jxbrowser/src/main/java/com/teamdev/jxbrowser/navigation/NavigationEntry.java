// Stand-in for com.teamdev.jxbrowser.navigation.NavigationEntry of the outside embedded browser,
// which no registry serves.
package com.teamdev.jxbrowser.navigation;

/**
 * One entry of a browser's history.
 */
public final class NavigationEntry {

    private final String url;

    public NavigationEntry(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }
}
