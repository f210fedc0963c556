// Stand-in for com.teamdev.jxbrowser.browser.callback.ConfirmCallback of the outside embedded
// browser, which no registry serves.
package com.teamdev.jxbrowser.browser.callback;

/**
 * Asked when a page asks the user to confirm something.
 */
@FunctionalInterface
public interface ConfirmCallback extends BrowserCallback {

    /**
     * Answers through the action, at once or later.
     */
    void on(Params params, Action action);

    /**
     * What the page asks.
     */
    interface Params {

        String message();
    }

    /**
     * The answers.
     */
    interface Action {

        void ok();

        void cancel();
    }
}
