// Stand-in for com.teamdev.jxbrowser.browser.callback.SavePasswordCallback of the outside embedded
// browser, which no registry serves.
package com.teamdev.jxbrowser.browser.callback;

/**
 * Asked when the user could save a password typed in a page.
 */
@FunctionalInterface
public interface SavePasswordCallback extends BrowserCallback {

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

        void ignore();
    }
}
