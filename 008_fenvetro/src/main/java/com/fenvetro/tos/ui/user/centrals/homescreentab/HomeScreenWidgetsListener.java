/*
 * All three methods have defaults, so implementers override only what they need; the request
 * source defaults to the user GUI.
 */
package com.fenvetro.tos.ui.user.centrals.homescreentab;

import com.fenvetro.tos.homescreentab.RequestSourceType;

public interface HomeScreenWidgetsListener {

    default void processUpdateEvents() {}
    default void processUpdateExchanges() {}
    default RequestSourceType getRequestSource() {
        return RequestSourceType.SOURCE_USERGUI;
    }
}
