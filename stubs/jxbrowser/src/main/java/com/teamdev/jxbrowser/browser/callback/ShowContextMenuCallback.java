// Stand-in for com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback of the outside
// embedded browser, which no registry serves.
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.ui.Point;

/**
 * Asked when the user asks for the context menu of a page.
 */
@FunctionalInterface
public interface ShowContextMenuCallback extends BrowserCallback {

    /**
     * Answers through the action, at once or later.
     */
    void on(Params params, Action action);

    /**
     * What the page asks.
     */
    interface Params {

        /**
         * Where the menu was asked for, in the browser's view.
         */
        Point location();
    }

    /**
     * The answers.
     */
    interface Action {

        /**
         * Closes the menu without choosing an item.
         */
        void close();
    }
}
