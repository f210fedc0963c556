/*
 * Declares a remote service contract, marked for RMI exposure, that turns OAuth artifacts (access
 * tokens, authorization codes, refresh tokens and JWTs) into platform sessions, and that also
 * registers, lists and closes guest-pass users. Session creation comes in two result shapes:
 * overloads returning SessionAuthInfo, and versioned variants returning TOSSessionToken that also
 * take a VersionInfo and declare IncompatibilityException. Refresh-token operations take a refresh
 * token and usually a client id, and yield either an access-token detail or an authorization code.
 * Failures in the token work surface as OAuthException.
 */
package com.fenvetro.tos.users.schwab;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.security.auth.SessionAuthInfo;
import com.fenvetro.tos.api.IncompatibilityException;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.api.UserUniquenessException;
import com.fenvetro.tos.auth.oauth.exception.NoAssociatedTosUserException;
import com.fenvetro.tos.auth.oauth.exception.OAuthException;
import com.fenvetro.tos.auth.oauth.model.OAuthAuthenticationDetail;
import com.fenvetro.tos.auth.twofactor.PollingException;
import com.fenvetro.tos.auth.twofactor.TwoFactorMandatoryException;
import com.fenvetro.tos.data.GuestPassUserRecord;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.data.UserSearchResponse;
import com.fenvetro.tos.data.VersionInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@RMIServiceInterface
public interface SchwUserManagementService {
    /**
     * Takes no input and returns token details as a plain string-to-string map.
     */
    Map<String, String> getTokenDetailsFromNewt() throws OAuthException;

    /**
     * The only method here that declares PollingException, TwoFactorMandatoryException,
     * UserNotFoundException and NoAssociatedTosUserException, so callers must handle these
     * failures as well as OAuth errors.
     */
    TOSSessionToken authenticateWorkforceWithVersion(String token, VersionInfo versionInfo, String clientName, List<InetAddress> addresses, Map<String, String> attributes, String deviceId) throws IncompatibilityException, PollingException, TwoFactorMandatoryException, OAuthException, UserNotFoundException, NoAssociatedTosUserException;

    /**
     * Declares UnknownHostException along with the supplied address list.
     */
    SessionAuthInfo createSessionFromSchwabAccessToken(String accessToken, List<InetAddress> addresses, String clientName, String clientVersion, Map<String, String> attributes) throws OAuthException, UnknownHostException;

    TOSSessionToken createSessionFromSchwabAuthCodeWithVersion(String authCode, List<InetAddress> addresses, String redirectUri, VersionInfo versionInfo, String clientName, Map<String, String> attributes) throws IncompatibilityException, OAuthException, UnknownHostException;

    /**
     * Same as the overload above, plus a trailing deviceId.
     */
    TOSSessionToken createSessionFromSchwabAuthCodeWithVersion(String authCode, List<InetAddress> addresses, String redirectUri, VersionInfo versionInfo, String clientName, Map<String, String> attributes, String deviceId) throws IncompatibilityException, OAuthException, UnknownHostException;

    SessionAuthInfo createSessionFromSchwabAuthCode(String authCode, List<InetAddress> addresses, String redirectUri, String clientName, Map<String, String> attributes) throws OAuthException, UnknownHostException;

    /**
     * Extends the shorter overload with deviceId and deviceName.
     */
    SessionAuthInfo createSessionFromSchwabAuthCode(String authCode, List<InetAddress> addresses, String redirectUri, String clientName, Map<String, String> attributes, String deviceId, String deviceName) throws OAuthException, UnknownHostException;

    UserSearchResponse synchronizeSchwUser(String username, String token, boolean force, String source) throws OAuthException;

    void revokeSchwabRefreshToken(String refreshToken) throws OAuthException;

    OAuthAuthenticationDetail schwGetExternalAccessTokenFromRefreshToken(String refreshToken, String clientId) throws OAuthException;

    boolean authVerifyJwt(String token) throws OAuthException;

    /**
     * Both this method and the next exchange a refresh token and client id for an authorization
     * code string.
     */
    String schwGetAuthCodeFromRefreshToken(String refreshToken, String clientId) throws OAuthException, UnknownHostException;

    String schwSessionBasedAuthCodeFromRefreshToken(String refreshToken, String clientId) throws OAuthException, UnknownHostException;

    /**
     * Registers given user for guest pass
     *
     * @param username - username
     * @param lang     - user lang
     */
    int registerGuestPassUser(String username, String lang) throws UserUniquenessException, RemoteException;

    /**
     * Returns an int rather than void, and unlike registerGuestPassUser declares no
     * RemoteException.
     */
    int closeGuestPassUsers(List<String> userIds, String lang);

    Collection<GuestPassUserRecord> getGuestPassUsers();
}
