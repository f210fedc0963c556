/*
 * Defines the callback pair for a profile request: onSuccess receives the loaded profile, and
 * onFailure receives one of two reasons.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.mytrade.api.MyTradeUserProfile;

public interface MyTradeProfileResultHandler {

    void onSuccess(MyTradeUserProfile profile);

    void onFailure(FailureReason reason);

    enum FailureReason {
        MY_TRADE_IS_DOWN,
        USER_ABORTED_NICNAME_SYNC
    }
}
