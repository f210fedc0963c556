// Stand-in for com.teamdev.jxbrowser.browser.callback.SaveAsPdfCallback of the outside embedded
// browser, which no registry serves.
package com.teamdev.jxbrowser.browser.callback;

/**
 * Asked when a page is to be saved as a PDF file.
 */
@FunctionalInterface
public interface SaveAsPdfCallback extends BrowserCallback {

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
