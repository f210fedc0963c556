// Stand-in for com.teamdev.jxbrowser.browser.callback.CreatePopupCallback of the outside embedded
// browser, which no registry serves.
package com.teamdev.jxbrowser.browser.callback;

/**
 * Asked when a page wants to open a popup window.
 */
@FunctionalInterface
public interface CreatePopupCallback extends BrowserCallback {

    Response on(Params params);

    /**
     * The popup the page wants.
     */
    interface Params {

        /**
         * The address the popup would load.
         */
        String targetUrl();
    }

    /**
     * Whether the popup is opened.
     */
    final class Response {

        private Response() {
        }

        /**
         * The popup is not opened.
         */
        public static Response suppress() {
            return new Response();
        }
    }
}
