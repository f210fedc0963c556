// Stand-in for com.teamdev.jxbrowser.browser.callback.BrowserCallback of the outside embedded
// browser, which no registry serves.
package com.teamdev.jxbrowser.browser.callback;

/**
 * A callback a browser asks when a page needs an answer from the application, one of each type per
 * browser.
 */
public interface BrowserCallback {
}
