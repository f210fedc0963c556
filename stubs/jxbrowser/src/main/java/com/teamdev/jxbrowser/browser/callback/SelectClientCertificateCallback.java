// Stand-in for com.teamdev.jxbrowser.browser.callback.SelectClientCertificateCallback of the
// outside embedded browser, which no registry serves.
package com.teamdev.jxbrowser.browser.callback;

/**
 * Asked when a server wants a client certificate.
 */
@FunctionalInterface
public interface SelectClientCertificateCallback extends BrowserCallback {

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
