/*
 * Generic callback for delivering a result or a failure.
 */
package com.fenvetro.tos.ui.user.centrals.config;

public interface SharedConfigListener<Result> {

    void onResultReceived(Result result);
    void onFailure(Throwable exception);
}
