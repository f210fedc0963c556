// Stand-in for com.teamdev.jxbrowser.browser.callback.OpenFileCallback of the outside embedded
// browser, which no registry serves.
package com.teamdev.jxbrowser.browser.callback;

/**
 * Asked when a page wants the user to pick a file to open.
 */
@FunctionalInterface
public interface OpenFileCallback extends BrowserCallback {

    /**
     * Answers through the action, at once or later.
     */
    void on(Params params, Action action);

    /**
     * What the page asks.
     */
    interface Params {}

    /**
     * The answers.
     */
    interface Action {

        void cancel();
    }
}
