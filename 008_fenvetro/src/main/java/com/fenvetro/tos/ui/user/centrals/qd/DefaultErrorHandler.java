/*
 * QD error handler that reports each data or subscription error first through
 * QDErrorHandler.DEFAULT, then to the client-wide ClientErrorHandler.
 */
package com.fenvetro.tos.ui.user.centrals.qd;

import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.QDErrorHandler;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.tos.clientbase.util.ClientErrorHandler;

class DefaultErrorHandler implements QDErrorHandler {
    /**
     * Read once at class load; when it is null only the default handling runs.
     */
    private static ClientErrorHandler errorHandler = ClientErrorHandler.getInstance();

    @Override
    public void handleDataError(DataProvider dataProvider, Throwable t) {
        QDErrorHandler.DEFAULT.handleDataError(dataProvider, t);
        if (null != errorHandler)
            errorHandler.handle(t);
    }

    @Override
    public void handleSubscriptionError(SubscriptionProvider subscriptionProvider, Throwable t) {
        QDErrorHandler.DEFAULT.handleSubscriptionError(subscriptionProvider, t);
        if (null != errorHandler)
            errorHandler.handle(t);
    }
}
