/*
 * Implements both profile-result callbacks as empty bodies, so a subclass overrides only the
 * outcome it needs.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.mytrade.api.MyTradeUserProfile;

public class MyTradeProfileResultAdapter implements MyTradeProfileResultHandler {

    @Override
    public void onSuccess(MyTradeUserProfile profile) {

    }

    @Override
    public void onFailure(FailureReason reason) {

    }
}
