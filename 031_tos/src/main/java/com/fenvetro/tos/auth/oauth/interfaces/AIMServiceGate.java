/*
 * Contract for trusted-device, authentication-history and ACL operations; each method takes an
 * access token string and can fail with the checked AIMException.
 */
package com.fenvetro.tos.auth.oauth.interfaces;

import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.auth.oauth.exception.AIMException;
import com.fenvetro.tos.data.twofactor.AuthHistory;
import com.fenvetro.tos.data.twofactor.TrustedDevice;
import com.fenvetro.tos.enums.AclType;

import java.util.Collection;
import java.util.List;

public interface AIMServiceGate {
    /**
     * Also declares UserNotFoundException, as updateAcl does; the other methods declare only
     * AIMException.
     */
    Collection<TrustedDevice> getRegisteredDevices(String accessToken, String clientId)
            throws AIMException, UserNotFoundException;

    void unregisterAllDevices(String accessToken, String clientId, String currentDeviceRegistrationToken)
            throws AIMException;

    /**
     * Takes the device to remove as well as the current device's registration token.
     */
    void unregisterDevice(String accessToken, String clientId, String currentDeviceRegistrationToken,
                          TrustedDevice deviceToDelete) throws AIMException;

    List<AuthHistory> getAuthHistory(String accessToken, String clientToken, int start, int count)
            throws AIMException;

    String getAcl(String accessToken, String userId) throws AIMException;

    String updateAcl(String currentAccessToken, String targetUserId, AclType type,
                  boolean enable, String targetAcl) throws AIMException, UserNotFoundException;
}
