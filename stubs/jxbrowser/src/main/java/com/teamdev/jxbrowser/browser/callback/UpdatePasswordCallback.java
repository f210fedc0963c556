// Stand-in for com.teamdev.jxbrowser.browser.callback.UpdatePasswordCallback of the outside
// embedded browser, which no registry serves.
package com.teamdev.jxbrowser.browser.callback;

/**
 * Asked when the user could update a saved password.
 */
@FunctionalInterface
public interface UpdatePasswordCallback extends BrowserCallback {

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
