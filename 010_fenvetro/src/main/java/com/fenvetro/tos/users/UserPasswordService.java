/*
 * Declares the password-related remote contract: changing and checking login passwords, switching
 * authentication method, authenticating a request into session info, and managing a separate
 * trading password. Its signatures match methods of the same name in UserManagementService, so a
 * class implementing both interfaces meets both with one method each.
 */
package com.fenvetro.tos.users;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.security.auth.AuthenticationRequest;
import com.fenvetro.security.auth.SessionAuthInfo;
import com.fenvetro.tos.api.SecurityTokenNotFoundException;
import com.fenvetro.tos.api.SecurityTokenUpdateException;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.auth.MaskedString;
import com.fenvetro.tos.auth.twofactor.PollingException;
import com.fenvetro.tos.auth.twofactor.TwoFactorMandatoryException;
import com.fenvetro.tos.data.ChangeAuthenticationMethodRequest;
import com.fenvetro.tos.data.UserKey;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.List;

import javax.naming.AuthenticationException;

@RMIServiceInterface
public interface UserPasswordService {

    /**
     * Takes only a user id and the new password, with no old password to check, unlike the
     * changePassword variant that takes old and new passwords plus a domain name.
     */
    void changePassword(int userId, MaskedString password) throws RemoteException;

    boolean checkPassword(UserKey userKey, MaskedString password, String clientId, List<InetAddress> addresses)
            throws RemoteException;

    int changeAuthenticationMethod(ChangeAuthenticationMethodRequest request)
            throws RemoteException, UserNotFoundException, AuthenticationException, SecurityTokenNotFoundException, SecurityTokenUpdateException;

    /**
     * Unlike the other methods here, declares no RemoteException; two-factor outcomes surface as
     * PollingException or TwoFactorMandatoryException.
     */
    SessionAuthInfo authenticateAndGetAuthInfo(AuthenticationRequest request)
        throws PollingException, TwoFactorMandatoryException;

    /**
     * Returns 'true' if user have a configured trading password.
     */
    boolean isTradingPasswordConfigured(UserKey userKey) throws UserNotFoundException, RemoteException;

    /**
     * Checks trading password.
     */
    boolean checkTradingPassword(UserKey userKey, MaskedString oldPassword) throws UserNotFoundException, RemoteException;

    void changeTradingPassword(UserKey userKey, MaskedString oldPassword, MaskedString newPassword)
            throws UserNotFoundException, RemoteException;
}
