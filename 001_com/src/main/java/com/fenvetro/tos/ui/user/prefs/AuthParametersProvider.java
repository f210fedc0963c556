package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.data.ChangeAuthenticationMethodRequest;

/**
 * An authentication parameters provider. Used for authentication settings update
 */
public interface AuthParametersProvider {
    public boolean isNewParamsDefined();
    /**
     * Builds the change request for the given session.
     */
    public ChangeAuthenticationMethodRequest getChangeAuthenticationMethodRequest(String session);
}
