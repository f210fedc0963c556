// Stand-in for com.teamdev.jxbrowser.browser.BrowserSettings of the outside embedded browser,
// which no registry serves.
package com.teamdev.jxbrowser.browser;

/**
 * The settings of one browser.
 */
public final class BrowserSettings {

    private volatile boolean transparentBackground;

    /**
     * Lets what lies behind the browser's view show through where a page has no background.
     */
    public void enableTransparentBackground() {
        transparentBackground = true;
    }

    public boolean isTransparentBackgroundEnabled() {
        return transparentBackground;
    }
}
