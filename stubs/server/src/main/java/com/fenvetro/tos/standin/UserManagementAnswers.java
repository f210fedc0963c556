/*
 * Part of the trading server stand-in (stubs/server): UserManagementService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.security.auth.AuthUtils;
import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.tos.api.ReceivedItemNotFoundException;
import com.fenvetro.tos.api.UserConfigurationResponse;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.auth.MaskedString;
import com.fenvetro.tos.api.SecurityTokenUpdateException;
import com.fenvetro.tos.auth.oauth.model.OAuthAuthenticationDetail;
import com.fenvetro.tos.auth.twofactor.PollingException;
import com.fenvetro.tos.config.ReceivedConfigItem;
import com.fenvetro.tos.config.UserConfigData;
import com.fenvetro.tos.config.UserConfigItem;
import com.fenvetro.tos.data.ChangeAuthenticationMethodRequest;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.ErrorReport;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserProfile;
import com.fenvetro.tos.data.UserRecord;
import com.fenvetro.tos.data.UserVersion;
import com.fenvetro.tos.data.VersionInfo;
import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.enums.UserStatus;
import com.fenvetro.tos.messages.ErrorReportRequestMessage;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.naming.AuthenticationException;

/**
 * Answers the user calls: logins against the users of the data file, and what a user keeps on the
 * server (properties and zipped configurations), which the user's state keeps while the server
 * runs.
 */
public class UserManagementAnswers {
    private static final Logging log = Logging.getLogging(UserManagementAnswers.class);

    private final TradingServerStandIn server;
    /** The error reports clients sent while the server runs. */
    private final List<ErrorReport> errorReports = new ArrayList<>();

    public UserManagementAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    /**
     * @throws PollingException when the user's login waits for the second factor's approval
     */
    public TOSSessionToken authenticateWithVersion(String login, MaskedString password, VersionInfo versionInfo,
        String domainId, List<InetAddress> addresses, Map<String, String> properties)
        throws InvalidCredentialsException, PollingException
    {
        StandInData.User user = login == null ? null : server.getData().findUser(login);
        if (user == null || password == null || !server.getUserState(user).password(user).equals(password.getValue())) {
            log.info("Login refused for '" + login + "'");
            throw new InvalidCredentialsException("Invalid login or password");
        }
        if (user.twoFactor)
            throw server.getTwoFactorApprovals().request(user);
        return open(user, versionInfo);
    }

    /**
     * The second step of a login that waited for its second factor: the access token that the
     * approval gave travels in the properties.
     */
    public TOSSessionToken authenticateTwoFactorWithVersion(String login, VersionInfo versionInfo,
        List<InetAddress> addresses, Map<String, String> properties) throws InvalidCredentialsException
    {
        StandInData.User user = server.getTwoFactorApprovals().approved(login, properties.get("access_token"));
        if (user == null) {
            log.info("Second factor login refused for '" + login + "'");
            throw new InvalidCredentialsException("The second factor was not approved");
        }
        return open(user, versionInfo);
    }

    public void reportTwoFactorRequestCanceled(String login) {
        server.getTwoFactorApprovals().cancel(login);
    }

    private TOSSessionToken open(StandInData.User user, VersionInfo versionInfo) {
        Sessions.Session session = server.getSessions().open(user);
        log.info("Login of " + user.login + ", session " + session.id);
        return token(session, versionInfo);
    }

    /**
     * The session's token: the session attributes the user keeps, and the session's access and
     * refresh tokens with the seconds they last.
     */
    private TOSSessionToken token(Sessions.Session session, VersionInfo versionInfo) {
        TOSSessionToken token = new TOSSessionToken(session.id, versionInfo, server.getServerInfo());
        token.setSessionAttributes(server.getUserState(session.user).sessionAttributes);
        StandInData.Server s = server.getData().server;
        token.setSessionAttribute("ACCESS_TOKEN", session.accessToken);
        token.setSessionAttribute("ACCESS_EXPIRATION", Long.toString(s.accessTokenSeconds));
        token.setSessionAttribute("REFRESH_TOKEN", session.refreshToken);
        token.setSessionAttribute("REFRESH_EXPIRATION", Long.toString(s.refreshTokenSeconds));
        return token;
    }

    /**
     * A new access token for the session of the call, whose refresh token the client sends.
     */
    public OAuthAuthenticationDetail validateTokenCredentials(String tag, String refreshToken, List<InetAddress> addresses)
        throws InvalidCredentialsException
    {
        Sessions.Session session = server.getSessions().current();
        if (!session.refreshToken.equals(refreshToken))
            throw new InvalidCredentialsException("Unknown refresh token");
        session.accessToken = UUID.randomUUID().toString();
        StandInData.Server s = server.getData().server;
        return new OAuthAuthenticationDetail(session.accessToken, s.accessTokenSeconds, session.refreshToken,
            s.refreshTokenSeconds, false);
    }

    /**
     * New access and refresh tokens for the session of the call, whose refresh token the client sends.
     */
    public OAuthAuthenticationDetail renewRefreshToken(String tag, String refreshToken, List<InetAddress> addresses)
        throws InvalidCredentialsException
    {
        Sessions.Session session = server.getSessions().current();
        if (!session.refreshToken.equals(refreshToken))
            throw new InvalidCredentialsException("Unknown refresh token");
        session.refreshToken = UUID.randomUUID().toString();
        return validateTokenCredentials(tag, session.refreshToken, addresses);
    }

    public UserProfile getProfile(UserKey userKey) throws UserNotFoundException {
        StandInData.User user = server.findUser(userKey);
        UserRecord.Builder record = UserRecord.createBuilder()
            .setUserId(user.id)
            .setDomain(DomainInfo.TOS)
            .setQualifiedLogin(AuthUtils.makeQualifiedLogin(DomainInfo.TOS.getCode(), user.login))
            .setFullName(user.firstName + " " + user.lastName)
            .setStatus(UserStatus.NEW)
            .setSupportedBy(SupportDepartment.TOS);
        return new UserProfile.Builder().setUserRecordBulder(record).setEmail(user.email)
            .setUserProperties(new HashMap<>(server.getUserState(user).properties)).createUserProfile(true);
    }

    public Map<String, String> getUserProperties(UserKey key) throws UserNotFoundException {
        return new HashMap<>(server.getUserState(server.findUser(key)).properties);
    }

    /**
     * Stores the properties given; a null value removes its property.
     */
    public UserVersion updateUserProperties(UserKey key, Map<String, String> properties) throws UserNotFoundException {
        StandInData.User user = server.findUser(key);
        UserState state = server.getUserState(user);
        properties.forEach((name, value) -> {
            if (value == null)
                state.properties.remove(name);
            else
                state.properties.put(name, value);
        });
        return version(user, state.changed());
    }

    public Set<String> getUserConfigurationKeys(UserKey key, UserConfigurationType type) throws UserNotFoundException {
        return server.getUserState(server.findUser(key)).configurationNames(type);
    }

    public Map<UserConfigurationType, Set<String>> getUserConfigurationKeys(UserKey key,
        Collection<UserConfigurationType> types) throws UserNotFoundException
    {
        UserState state = server.getUserState(server.findUser(key));
        Map<UserConfigurationType, Set<String>> result = new EnumMap<>(UserConfigurationType.class);
        for (UserConfigurationType type : types)
            result.put(type, state.configurationNames(type));
        return result;
    }

    /**
     * The user's configurations of the type under the names asked for that it holds.
     */
    public UserConfigurationResponse<Map<String, byte[]>> getUserZippedConfigurations(UserKey userKey,
        UserConfigurationType type, Collection<String> userTagNames) throws UserNotFoundException
    {
        StandInData.User user = server.findUser(userKey);
        UserState state = server.getUserState(user);
        Map<String, byte[]> stored = state.configurations(type);
        Map<String, byte[]> result = new HashMap<>();
        for (String name : userTagNames)
            if (stored.containsKey(name))
                result.put(name, stored.get(name));
        return new UserConfigurationResponse<>(result, version(user, state.getVersion()));
    }

    public UserVersion updateUserZippedConfigurations(UserKey key, UserConfigurationType type,
        Map<String, byte[]> configData) throws UserNotFoundException
    {
        StandInData.User user = server.findUser(key);
        UserState state = server.getUserState(user);
        state.configurations(type).putAll(configData);
        return version(user, state.changed());
    }

    /**
     * Keeps the configuration; one saved from a shared item's link is kept as received, in the
     * place of the one of its type and name received before.
     */
    public UserVersion updateUserZippedConfiguration(UserKey key, UserConfigData configData) throws UserNotFoundException {
        UserVersion version = updateUserZippedConfigurations(key, configData.getType(),
            Map.of(configData.getName(), configData.getCompressedConfiguration()));
        if (configData.getSharedLink() != null) {
            Set<UserConfigItem> received = server.getSharedItems().receivedConfigurations(server.findUser(key).id);
            received.removeIf(item -> item.getType() == configData.getType() && item.getName().equals(configData.getName()));
            received.add(new UserConfigItem(configData.getType(), configData.getName(), configData.getSharedLink()));
        }
        return version;
    }

    public UserVersion deleteUserConfigurations(UserKey key, UserConfigurationType type, Collection<String> keys)
        throws UserNotFoundException
    {
        StandInData.User user = server.findUser(key);
        UserState state = server.getUserState(user);
        state.configurations(type).keySet().removeAll(keys);
        server.getSharedItems().receivedConfigurations(user.id)
            .removeIf(item -> item.getType() == type && keys.contains(item.getName()));
        return version(user, state.changed());
    }

    /**
     * The configurations the user saved from shared items' links.
     */
    public List<UserConfigItem> getReceivedUserConfiguration(UserKey key) throws UserNotFoundException {
        return new ArrayList<>(server.getSharedItems().receivedConfigurations(server.findUser(key).id));
    }

    /**
     * The configuration is no longer one the user received (it stays among the user's configurations).
     */
    public void clearReceivedUserConfiguration(UserKey key, UserConfigItem item) throws UserNotFoundException {
        server.getSharedItems().receivedConfigurations(server.findUser(key).id).remove(item);
    }

    /**
     * The items the user of the call received from links (kept by {@link SharedItems}).
     */
    public List<ReceivedConfigItem> getUserReceivedItems() {
        return new ArrayList<>(server.getSharedItems().received(server.getSessions().current().user.id).values());
    }

    public void addUserReceivedItem(ReceivedConfigItem item) {
        server.getSharedItems().received(server.getSessions().current().user.id).putIfAbsent(item.getLink(), item);
    }

    public void deleteUserReceivedItem(ReceivedConfigItem item) throws ReceivedItemNotFoundException {
        int user = server.getSessions().current().user.id;
        if (server.getSharedItems().received(user).remove(item.getLink()) == null)
            throw new ReceivedItemNotFoundException(item.getLink(), user);
    }

    /** Whether the user hears of the new versions of the lineage of the items he received. */
    public void setLineageSubscription(String lineageId, boolean subscribed) throws ReceivedItemNotFoundException {
        int user = server.getSessions().current().user.id;
        boolean found = false;
        for (ReceivedConfigItem item : server.getSharedItems().received(user).values()) {
            if (item.getLineageId().equals(lineageId)) {
                item.setSubscription(subscribed);
                found = true;
            }
        }
        if (!found)
            throw new ReceivedItemNotFoundException(lineageId, user);
    }

    public void deleteUserLineage(String lineageId) throws ReceivedItemNotFoundException {
        int user = server.getSessions().current().user.id;
        if (!server.getSharedItems().received(user).values().removeIf(item -> item.getLineageId().equals(lineageId)))
            throw new ReceivedItemNotFoundException(lineageId, user);
    }

    /**
     * Keeps the report; its id is its number among the reports kept.
     */
    public synchronized int saveErrorReport(ErrorReport report) {
        errorReports.add(report);
        report.setReportId(errorReports.size());
        log.info("Error report " + report.getReportId() + " of " + server.getSessions().current().user.login);
        return report.getReportId();
    }

    /**
     * The attachment (the zipped files) of a kept report; null for a report that has none.
     */
    public synchronized byte[] getAttachment(int reportId) {
        return reportId >= 1 && reportId <= errorReports.size() ? errorReports.get(reportId - 1).getAttachment() : null;
    }

    /**
     * Asks the user's clients for a problem report on the caller's behalf.
     */
    public void requestErrorReport(int userId) {
        server.getMessages().publish(new ErrorReportRequestMessage(server.getSessions().current().user.id, userId,
            ErrorReportRequestMessage.Status.INITIATED));
    }

    /**
     * The caller sent the report that the requester asked for; the requester hears of it.
     */
    public void acceptErrorReportRequest(int requesterId) {
        answerErrorReportRequest(requesterId, ErrorReportRequestMessage.Status.ACCEPTED);
    }

    public void rejectErrorReportRequest(int requesterId) {
        answerErrorReportRequest(requesterId, ErrorReportRequestMessage.Status.REJECTED);
    }

    private void answerErrorReportRequest(int requesterId, ErrorReportRequestMessage.Status status) {
        StandInData.User user = server.getSessions().current().user;
        log.info("Error report request of user " + requesterId + " " + status + " by " + user.login);
        server.getMessages().publish(new ErrorReportRequestMessage(requesterId, user.id, status));
    }

    /**
     * Whether the password is that of the user of the call.
     */
    public boolean unlockUserGui(MaskedString password) {
        StandInData.User user = server.getSessions().current().user;
        boolean unlocked = password != null && server.getUserState(user).password(user).equals(password.getValue());
        log.info("Unlock of " + user.login + (unlocked ? "" : " refused"));
        return unlocked;
    }

    /**
     * Changes the password of the request's user (the caller's when it names none) when the old
     * one is right; the next login needs the new one. The stand-in keeps no security tokens.
     *
     * @return {@link ChangeAuthenticationMethodRequest#RESULT_OK}
     */
    public int changeAuthenticationMethod(ChangeAuthenticationMethodRequest request)
        throws UserNotFoundException, AuthenticationException, SecurityTokenUpdateException
    {
        StandInData.User user = request.getUserKey() != null ? server.findUser(request.getUserKey())
            : server.getSessions().current().user;
        if (request.getTokenSN() != null)
            throw new SecurityTokenUpdateException("No security token " + request.getTokenSN());
        UserState state = server.getUserState(user);
        if (request.getOldPassword() == null || !state.password(user).equals(request.getOldPassword())) {
            log.info("Password change refused for " + user.login);
            throw new AuthenticationException("Invalid current password");
        }
        String error = request.checkChanges();
        if (error != null)
            throw new AuthenticationException(error);
        if (request.getNewPassword() != null)
            state.password = request.getNewPassword();
        log.info("Password of " + user.login + " changed");
        return ChangeAuthenticationMethodRequest.RESULT_OK;
    }

    private static UserVersion version(StandInData.User user, int version) {
        return new UserVersion(UserKey.create(user.id, user.login), version);
    }
}
