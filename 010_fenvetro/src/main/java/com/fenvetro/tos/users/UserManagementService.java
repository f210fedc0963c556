package com.fenvetro.tos.users;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.security.auth.SessionAuthInfo;
import com.fenvetro.security.auth.client.SessionsManager;
import com.fenvetro.security.auth.data.AuthenticationInfo;
import com.fenvetro.security.auth.data.AuthenticationInfoFilter;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.api.IncompatibilityException;
import com.fenvetro.tos.api.ReceivedItemNotFoundException;
import com.fenvetro.tos.api.SecurityTokenNotFoundException;
import com.fenvetro.tos.api.SecurityTokenUpdateException;
import com.fenvetro.tos.api.SharedConfigUniquenessException;
import com.fenvetro.tos.api.UserConfigurationResponse;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.api.UserUniquenessException;
import com.fenvetro.tos.auth.AuthenticatorService;
import com.fenvetro.tos.auth.MaskedString;
import com.fenvetro.tos.auth.oauth.exception.AccountsMigratedException;
import com.fenvetro.tos.auth.oauth.exception.OAuthException;
import com.fenvetro.tos.auth.oauth.model.OAuthAuthenticationDetail;
import com.fenvetro.tos.auth.twofactor.PollingException;
import com.fenvetro.tos.auth.twofactor.TwoFactorMandatoryException;
import com.fenvetro.tos.config.ReceivedConfigItem;
import com.fenvetro.tos.config.UserConfigData;
import com.fenvetro.tos.config.UserConfigItem;
import com.fenvetro.tos.data.AdminUser;
import com.fenvetro.tos.data.ChangeAuthenticationMethodRequest;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.DomainSegmentPair;
import com.fenvetro.tos.data.ErrorReport;
import com.fenvetro.tos.data.ErrorReportFilter;
import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.data.IndividualRecord;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.data.UserIdentity;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserProfile;
import com.fenvetro.tos.data.UserRecord;
import com.fenvetro.tos.data.UserVersion;
import com.fenvetro.tos.data.VersionInfo;
import com.fenvetro.tos.data.tags.MobilePlatform;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.enums.UserRecordType;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.enums.UserStatus;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.users.session.LastSessionInfo;
import com.fenvetro.tos.users.session.LiveSessionInfo;
import com.fenvetro.tos.users.session.SessionDeviceType;
import com.fenvetro.util.LongMap;
import com.fenvetro.util.LongSet;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.AuthenticationException;

import org.jetbrains.annotations.NotNull;

/**
 * Remote service interface, so every argument and return value crosses the remote boundary.
 * SAVED_ORDERS_PROP_KEY and COLOR_GROUP_PREFIX are repeated with the same literals in
 * UserPropertiesService and UserProfileIndividualRecordService, so changing one copy alone makes
 * the interfaces disagree on property keys. The getProfile and getBasicProfile methods come from
 * UserProfileService, not from this body.
 */
@RMIServiceInterface
public interface UserManagementService extends AuthenticatorService, SessionsManager, UserProfileService {

    /** Tag to be used in signature property */
    public static final String SIGNATURE_TAG = "SIGNATURE";

    /**
     * The key for saved orders of this type in the user properties.
     *
     * @see UserManagementService#getUserProperty(int, AbstractProperty)
     */
    public static final String SAVED_ORDERS_PROP_KEY = "S_OR";

    /**
     * The prefix for color group keys of this type in the user properties.
     *
     * @see UserManagementService#getUserProperty(int, AbstractProperty)
     */
    public static final String COLOR_GROUP_PREFIX = "COLOR_GROUP_";

    // ==================== Registration and profile management ====================

    public int register(String login, MaskedString password, String domainName) throws RemoteException, UserUniquenessException;

    /**
     * Same as the three-argument register, but the record type is chosen by the caller. Unlike the
     * overloads without a type, this one declares the uniqueness exception first.
     */
    public int register(String login, MaskedString password, String domainName, UserRecordType type) throws UserUniquenessException, RemoteException;

    /**
     * Adds a firm code to the basic registration. The five-argument overload below documents the
     * firm code as optional.
     */
    public int register(String login, String firmCode, MaskedString password, String domainName) throws RemoteException, UserUniquenessException;

    /**
     * Registers an {@link IndividualRecord} for the user with the specified information and returns individual id.
     *
     * @param login login chosen by user
     * @param firmCode user's firm code specified during registration (optional)
     * @param password password chosen by user
     * @param domainName name of the domain
     * @param segment user segment
     * @return id of the created IndividualRecord for the user
     * @throws RemoteException as defined
     * @throws UserUniquenessException when user with given login already exists
     */
    public int register(String login, String firmCode, MaskedString password, String domainName, UserSegment segment) throws RemoteException, UserUniquenessException;

    /**
     * Returns the id assigned to the new IndividualRecord. Unlike register, it declares no
     * UserUniquenessException.
     */
    public int registerIndividual(IndividualRecord ir) throws RemoteException;

    public void updateIndividual(IndividualRecord ir) throws RemoteException;

    /**
     * Short form of updateUser that changes only login and status. It declares
     * UserUniquenessException because a new login may clash with an existing one.
     */
    public void updateUser(UserKey userKey, String login, UserStatus status) throws UserNotFoundException, UserUniquenessException, RemoteException;

    /**
     * Full form of updateUser. Every field is passed explicitly, so callers must supply current
     * values for fields they do not mean to change.
     */
    public void updateUser(UserKey userKey, String login, UserStatus status, int typeCode, SupportDepartment support,
                           UserSegment userSegment, OrderManagementSystem oms,
                           String employeeId, boolean clearing) throws UserNotFoundException, UserUniquenessException, RemoteException;

    /**
     * Changes a password for the current user to the given new one.
     *
     * @param oldPassword the old password to check
     * @param newPassword the new password to confirm
     * @param domainName name of the domain
     * @throws RemoteException
     * @throws AuthenticationException if the old password is not correct
     * @see #changeAuthenticationMethod(ChangeAuthenticationMethodRequest)
     */
    public void changePassword(MaskedString oldPassword, MaskedString newPassword, String domainName) throws RemoteException, AuthenticationException;

    /**
     * Returns an int and declares token-related exceptions besides AuthenticationException.
     * Callers must handle both a wrong credential and a missing or failed security token update.
     */
    public int changeAuthenticationMethod(ChangeAuthenticationMethodRequest request)
            throws RemoteException, UserNotFoundException, AuthenticationException, SecurityTokenNotFoundException, SecurityTokenUpdateException;

    /**
     * Declares only UserNotFoundException and takes no password, so the caller gets the passcode
     * from login and domain alone.
     */
    public String registerAndGetTwoFactorPasscode(String login, String domainName) throws UserNotFoundException;

    public Collection<IndividualRecord> getIndividuals() throws RemoteException;

    public Collection<DomainInfo> getAllDomains() throws RemoteException;

    // ==================== Roles and its related ====================

    public Collection<IRoleInfo> getUserRoles(int userId) throws RemoteException;

    /**
     * Unlike getUserRoles, this takes no user id and covers every role known to the service.
     */
    public Collection<IRoleInfo> getAllUserRoles() throws RemoteException;

    /**
     * Only creation declares UserUniquenessException. updateRole and deleteRole report problems
     * only through RemoteException.
     */
    public IRoleInfo createRole(String roleName) throws RemoteException, UserUniquenessException;

    public IRoleInfo updateRole(int roleId, String roleName) throws RemoteException;

    public void deleteRole(int roleId) throws RemoteException;

    /**
     * Takes no arguments and returns nothing, so any failed check can reach the caller only as a
     * RemoteException.
     */
    public void checkDB() throws RemoteException;

    /**
     * Changes one role for one user per call, with the flag giving the wanted state.
     * updateUserRoles instead sets the whole role collection at once.
     */
    public void assignRole(int userId, IRoleInfo roleInfo, boolean assigned) throws RemoteException;

    // ==================== Other stuff ====================

    public Collection<UserRecord> lookupUsersWhoNotChangePasswordSince(long expirationTS) throws RemoteException;

    /**
     * Gets user property.
     */
    public String getUserProperty(int userId, AbstractProperty propKey);

    /**
     * Declares UserUniquenessException, so a profile update can be rejected when it clashes with
     * another user.
     */
    public void updateProfile(UserProfile userProfile) throws RemoteException, UserUniquenessException;

    // ==================== Manage admin records ====================

    public Collection<AdminUser> adminUsers() throws RemoteException;

    /**
     * Updates an existing admin record and can fail on a uniqueness clash, just like the admin
     * register overload.
     */
    public void update(AdminUser au) throws RemoteException, UserUniquenessException;

    /**
     *
     * @param login login name
     * @param password password
     * @param domainName name of the domain
     * @param firstName user first name
     * @param roles a collection of user roles to assign
     * @param tosUser is registering user a TOS user
     * @param isAdmin is new user an admin user
     * @return an {@link AdminUser} object
     * @throws RemoteException if registration failed due to internal errors
     * @throws UserUniquenessException if a user with the same login name already exists
     */
    public AdminUser register(String login, MaskedString password, String domainName, String firstName,
                              Collection<IRoleInfo> roles, boolean tosUser, boolean isAdmin)
            throws RemoteException, UserUniquenessException;

    /**
     * Unlike changePassword(oldPassword, newPassword, domainName), this takes a user id and no old
     * password. It does not declare AuthenticationException.
     */
    public void changePassword(int id, MaskedString newPassword) throws RemoteException;

    /**
     * Bulk form of updateIndividual. The whole collection goes across in one remote call.
     */
    public void updateIndividuals(Collection<IndividualRecord> individuals) throws RemoteException;

    /**
     * Returns an user key for specified raw user key, which can be used for identify user and require additional
     * information.
     *
     * @param rawKey an {@link UserKey} object for specified user
     * @return an user key
     * @throws UserNotFoundException if specified user has not been found
     * @throws RemoteException is raised in case when system error has been occurred during processing data
     */
    public UserKey resolveUserKey(UserKey rawKey) throws RemoteException, UserNotFoundException;

    /**
     * List form of resolveUserKey, for a raw key that can resolve to more than one user key.
     */
    public List<UserKey> getResolvedUserKeys(UserKey rawKey) throws RemoteException, UserNotFoundException;

    /**
     * Looks up by numeric id and declares no UserNotFoundException, unlike the UserKey-based
     * lookups.
     */
    public UserKey getUserKey(int userId) throws RemoteException;

    /**
     * Takes a LongSet and returns a LongMap keyed by the same ids. Int user ids are widened to
     * long for the keys.
     */
    public LongMap<UserKey> getUserKeys(LongSet userIds) throws RemoteException;

    public Collection<UserVersion> getUserVersions() throws RemoteException;

    /**
     * The boxed Long return type allows null, so unboxing it directly can throw
     * NullPointerException.
     */
    public Long getUserRegistrationDate() throws RemoteException;

    /**
     * Looks up a key from domain, login and external id together. It declares
     * UserNotFoundException when there is no match.
     */
    public UserKey getUserKey(DomainInfo domain, String login, String externalUserId)
            throws RemoteException, UserNotFoundException;

    /**
     * Takes no DomainInfo, unlike updateExternalUser. It returns the resulting UserKey.
     */
    public UserKey updateLegacyTDAUser(String login, String tdaUserId)
            throws RemoteException, UserNotFoundException;

    /**
     * Can fail both when the user is absent and when the new external id clashes with another
     * user.
     */
    public UserKey updateExternalUser(DomainInfo domain, String login, String externalUserId)
            throws RemoteException, UserNotFoundException, UserUniquenessException;

    /**
     * Gets all user properties as map keys and values.
     *
     * @param key An {@link UserKey} object.
     * @return user properties map.
     * @throws RemoteException is raised in case when system error has been occurred during processing data.
     * @throws UserNotFoundException is raised in case when user with input {@code key} is not found in system.
     */
    public Map<String, String> getUserProperties(UserKey key) throws RemoteException, UserNotFoundException;

    /**
     * Updates existing user properties.
     *
     * @param key An {@link UserKey} object.
     * @param properties A map of properties as keys and values
     * @return {@link UserVersion} object.
     * @throws RemoteException is raised in case when system error has been occurred during processing data.
     * @throws UserNotFoundException is raised in case when user with input {@code key} is not found in system.
     */
    public UserVersion updateUserProperties(UserKey key, Map<String, String> properties) throws RemoteException, UserNotFoundException;

    /**
     * Single-type form. The overload below fetches several types in one call and returns one key
     * set per type.
     */
    public Set<String> getUserConfigurationKeys(UserKey key, UserConfigurationType type) throws UserNotFoundException, RemoteException;

    /**
     * The result is keyed by configuration type, so each requested type maps to its own key set.
     */
    public Map<UserConfigurationType, Set<String>> getUserConfigurationKeys(
            UserKey key, Collection<UserConfigurationType> types)
            throws UserNotFoundException, RemoteException;

    /**
     * Gets the map of configurations for the specified user context and types identifiers.
     *
     * @param userKey an {@link UserKey} object
     * @param type A type which define a group of specified configurations.
     * @param keys A list of configurations keys.
     * @return A {@link UserConfigurationResponse} object with a map of configurations.
     * @throws RemoteException is raised in case when system error has been occurred during processing data.
     * @throws UserNotFoundException is raised in case when user with input {@code key} is not found in system.
     */
    public UserConfigurationResponse<Map<String, String>> getUserConfigurations(UserKey userKey,
                                                                                UserConfigurationType type,
                                                                                Collection<String> keys)
            throws UserNotFoundException, RemoteException;

    /**
     * Gets zipped user configurations for the specified user tag names.
     *
     * @param userKey      An {@link UserKey} object that defined user.
     * @param type         A type which define a group of specified configurations.
     * @param userTagNames A list of user tag names.
     * @return A {@link UserConfigurationResponse} object with a map of configurations.
     * @throws RemoteException       is raised in case when system error has been occurred during processing data.
     * @throws UserNotFoundException is raised in case when user with input {@code key} is not found in system.
     */
    public UserConfigurationResponse<Map<String, byte[]>> getUserZippedConfigurations(UserKey userKey,
                                                                                      UserConfigurationType type,
                                                                                      Collection<String> userTagNames)
            throws UserNotFoundException, RemoteException;

    /**
     * Updates (appends or overrides) configurations for the specified user context.
     *
     * @param key An {@link UserKey} object.
     * @param type A configuration type.
     * @param configData a map of configurations as keys and values.
     * @return new user version.
     * @throws RemoteException is raised in case when system error has been occurred during processing data.
     * @throws UserNotFoundException is raised in case when user defined with input {@code key} is not found within system.
     * @throws IllegalArgumentException is raised in case when specified {@code key} should not have any properties.
     */
    public UserVersion updateUserConfigurations(UserKey key, UserConfigurationType type,
                                                Map<String, String> configData)
            throws UserNotFoundException, IllegalArgumentException, RemoteException;

    /**
     * Receives zipped user configurations by specified map of {@code userTagName}: {@code user_configuration}
     *
     * @param key        An {@link UserKey} object.
     * @param type       A configuration type.
     * @param configData a map of configurations as keys and values.
     * @return new user version.
     * @throws RemoteException          is raised in case when system error has been occurred during processing data.
     * @throws UserNotFoundException    is raised in case when user defined with input {@code key} is not found within system.
     * @throws IllegalArgumentException is raised in case when specified {@code key} should not have any properties.
     */
    public UserVersion updateUserZippedConfigurations(UserKey key, UserConfigurationType type,
                                                      Map<String, byte[]> configData)
            throws UserNotFoundException, IllegalArgumentException, RemoteException;

    /**
     * Receives a zipped user configuration given as {@link UserConfigData}, which holds the tag name of the
     * configuration and its binary representation.
     *
     * @param key        An {@link UserKey} object.
     * @param configData {@link UserConfigData} object with the tag name and the binary data of the configuration.
     * @return new user version.
     * @throws UserNotFoundException    is raised in case when user defined with input {@code key} is not found within system.
     * @throws IllegalArgumentException is raised in case when provided configuration data is not valid.
     * @throws RemoteException          is raised in case when system error has been occurred during processing data.
     */
    public UserVersion updateUserZippedConfiguration(UserKey key, UserConfigData configData)
            throws UserNotFoundException, IllegalArgumentException, RemoteException;

    /**
     * Receives list of user's top level received config items.
     * Each item represents a group of shared configs.
     *
     * @param key An {@link UserKey} object.
     * @return list of UserConfigItem tied with user key.
     * @throws RemoteException          is raised in case when system error has been occurred during processing data.
     * @throws UserNotFoundException    is raised in case when user defined with input {@code key} is not found within system.
     * @throws IllegalArgumentException is raised in case when some user properties for given type will not be found
     */
    public List<UserConfigItem> getReceivedUserConfiguration(UserKey key)
            throws UserNotFoundException, IllegalArgumentException, RemoteException;

    /**
     * Deletes user's received top level config item and clears all associated subscriptions.
     *
     * @param userKey An {@link UserKey} object.
     * @param item    {@link UserConfigItem} object
     * @throws RemoteException       is raised in case when system error has been occurred during processing data.
     * @throws UserNotFoundException is raised in case when user defined with input {@code key} is not found within system.
     */
    public void clearReceivedUserConfiguration(UserKey userKey, UserConfigItem item)
            throws UserNotFoundException, IllegalArgumentException, RemoteException;

    /**
     * Deletes user configurations by all specified keys.
     *
     * @param key An {@link UserKey} object.
     * @param type A configuration type.
     * @param keys a list of configuration keys to clean.
     * @return new user version.
     * @throws RemoteException is raised in case when system error has been occurred during processing data.
     * @throws UserNotFoundException is raised in case when user defined with input {@code key} is not found within system.
     */
    public UserVersion deleteUserConfigurations(UserKey key, UserConfigurationType type,
                                                Collection<String> keys)
            throws UserNotFoundException, RemoteException;

    /**
     * Returns 'true' if user have a configured trading password.
     */
    public boolean isTradingPasswordConfigured(UserKey key) throws UserNotFoundException, RemoteException;

    /**
     * Checks trading password.
     */
    public boolean checkTradingPassword(UserKey key, MaskedString oldPassword) throws UserNotFoundException, RemoteException;


    /**
     * Takes the old trading password alongside the new one. checkTradingPassword can verify the
     * old one first.
     */
    public void changeTradingPassword(UserKey key, MaskedString oldPassword, MaskedString newPassword)
            throws UserNotFoundException, RemoteException;

    //==================== User permissions management ====================

    /**
     * Gets user properties as permission key and value.
     *
     * @param userKey an {@link UserKey} object.
     * @return Map with user permissions as permission key and value.
     * @throws RemoteException is raised in case when system error has been occurred during processing data.
     * @throws UserNotFoundException is raised in case when user with defined {@code userKey} is not found within system.
     * @see #updateUserPermissions(UserKey, Map)
     */
    public Map<String, String> getUserPermissions(UserKey userKey) throws RemoteException, UserNotFoundException;

    /**
     * The result maps each requested permission to its owners, keyed by UserKey with a rule value
     * per owner. updatePermissions accepts the same shape back.
     */
    public Map<Permission, Map<UserKey,Object>> findPermissionOwners(List<Permission> permissions) throws RemoteException, UserNotFoundException;

    /**
     * Takes the same nested map shape that findPermissionOwners returns, so a lookup result can be
     * edited and sent back.
     */
    public void updatePermissions(Map<Permission, Map<UserKey,Object>> permissionChangeRequests) throws RemoteException, UserNotFoundException;

    /**
     * Replaces user permissions.
     *
     * @param userKey an {@link UserKey} object.
     * @param permissions The map with permissions as keys and values.
     * @throws RemoteException is raised in case when system error has been occurred during processing data.
     * @throws UserNotFoundException is raised in case when user with defined {@code userKey} is not found within system.
     * @see #getUserPermissions(UserKey)
     */
    public void updateUserPermissions(UserKey userKey, Map<String, String> permissions)
        throws RemoteException, UserNotFoundException;

    /**
     * Roles are given here as numeric ids. updateUserRoles takes IRoleInfo objects instead.
     */
    public void updateUserRolesAndPermissions(UserKey userKey, Collection<Integer> roleIds, Map<String, String> permissions)
            throws RemoteException, UserNotFoundException;

    /**
     * Sets user roles.
     *
     * @param userKey an {@link UserKey} object.
     * @param roles roles to be set
     * @throws RemoteException is raised in case when system error has been occurred during processing data.
     * @throws UserNotFoundException is raised in case when user with defined {@code userKey} is not found within system.
     * @see #getUserRoles(int)
     */
    public void updateUserRoles(UserKey userKey, Collection<IRoleInfo> roles)
        throws RemoteException, UserNotFoundException;

    /**
     * Retrieves permissions set for user for specified OMS.
     *
     * @param userKey User key.
     * @param oms Order Management System name.
     * @return Permissions set.
     * @throws RemoteException if an error occurred.
     * @throws UserNotFoundException if user is not found in data storage.
     */
    Collection<KeyValueRule> getNgOmsUserPermissions(UserKey userKey, String oms) throws RemoteException, UserNotFoundException;

    // ==================== User pages management ====================

    public Map<String, List<String>> getPages(UserKey user) throws RemoteException, UserNotFoundException;

    /**
     * Returns the full group-to-pages map after the change, not only the updated group.
     */
    public Map<String, List<String>> updatePage(UserKey userKey, String groupName, List<String> pageNames)
            throws RemoteException, UserNotFoundException;

    /**
     * Removes the whole group under groupName and returns the remaining map.
     */
    public Map<String, List<String>> deletePage(UserKey userKey, String groupName)
            throws RemoteException, UserNotFoundException;

    public DomainSegmentPair getUserDomainSegment(String domain) throws RemoteException;

    public void sendTransmitIsUp() throws RemoteException;

    // ==================== Error Reports ====================

    public int saveErrorReport(ErrorReport er) throws RemoteException;

    /**
     * Error report requests are addressed by user id. rejectErrorReportRequest and
     * acceptErrorReportRequest below take the same id.
     */
    public void requestErrorReport(int userId) throws RemoteException;

    public void rejectErrorReportRequest(int userId) throws RemoteException;

    public void acceptErrorReportRequest(int userId) throws RemoteException;

    public Collection<ErrorReport> findErrorReports(ErrorReportFilter filter) throws RemoteException;

    /**
     * Returns the attachment as raw bytes addressed by its int id.
     */
    public byte[] getAttachment(int attId) throws RemoteException;

    /**
     * Retrieves last session info.
     *
     * @param userKey An {@link UserKey} object.
     * @param deviceType device by which user was connected to the session
     * @return {@link LastSessionInfo} object
     */
    public LastSessionInfo requestLastUserSession(UserKey userKey, SessionDeviceType deviceType) throws RemoteException;

    /**
     * Unlike requestLastUserSession, this needs a specific session id alongside the user and
     * device type.
     */
    public LiveSessionInfo requestLiveUserSession(UserKey userKey, SessionDeviceType deviceType, long sessionId) throws RemoteException;

    public DomainInfo getDomainById(int id) throws RemoteException;

    /**
     * Declares PollingException and TwoFactorMandatoryException, so callers must handle the
     * two-factor outcomes as well as a version incompatibility.
     */
    public TOSSessionToken authenticateWithVersion(String login, MaskedString password, VersionInfo versionInfo, 
            String domainId, List<InetAddress> addresses, Map<String, String> properties)
      throws IncompatibilityException, RemoteException, PollingException, TwoFactorMandatoryException;
    
    /**
     * Declares no RemoteException. Failures surface as OAuth, host resolution, migration or
     * version exceptions instead.
     */
    public TOSSessionToken createSessionFromAccessTokenWithVersion(String accessToken, List<InetAddress> addresses,
            String clientId, VersionInfo versionInfo, String domainId, Map<String, String> properties)
            throws IncompatibilityException, OAuthException, UnknownHostException, AccountsMigratedException;
    
    /**
     * Same as createSessionFromAccessTokenWithVersion without a VersionInfo. It returns a
     * SessionAuthInfo rather than a TOSSessionToken.
     */
    public SessionAuthInfo createSessionFromAccessToken(String accessToken, List<InetAddress> addresses,
            String clientId, String domainId, Map<String, String> properties)
            throws OAuthException, UnknownHostException, AccountsMigratedException;

    /**
     * Continues authentication by a previously issued hash instead of login and password. It
     * declares the same exceptions as authenticateWithVersion.
     */
    public TOSSessionToken authenticateTwoFactorWithVersion(String authenticationHash, VersionInfo versionInfo, List<InetAddress> addresses, Map<String, String> properties) 
      throws IncompatibilityException, RemoteException, PollingException, TwoFactorMandatoryException;

    public void reportTwoFactorRequestCanceled(@NotNull String authenticationHash);

    public OAuthAuthenticationDetail validateTokenCredentials(String accessToken, String userPassword, List<InetAddress> addresses) throws RemoteException;

    public OAuthAuthenticationDetail renewRefreshToken(String authId, String domain, List<InetAddress> addresses) throws RemoteException;

    public OAuthAuthenticationDetail validatePasswordCredentials(String username, String domain, MaskedString password,
                                                     List<InetAddress> addresses) throws RemoteException;

    public String createRegistrationToken(String clientId, String authId, List<InetAddress> addresses) throws RemoteException;

    public String createPlaceholderToken(String clientId, String authId, List<InetAddress> addresses) throws RemoteException;

    /**
     * Returns nothing, so a rejected passcode or unknown user can only be reported by an
     * exception.
     */
    public void validateOneTimePasscode(String clientId, String authId, String passcode, List<InetAddress> addresses) throws UserNotFoundException;

    /**
     * Retrieves authentication info objects based on provided criteria.
     * @param filter object to be checked, not {@code null}
     */
    public List<AuthenticationInfo> searchAuthenticationInfos(AuthenticationInfoFilter filter) throws RemoteException;

    /**
     * @param ids is set of authentication infos ids to be fetched
     * @return list of desired authentication infos matching provided {@code ids}
     */
    public List<AuthenticationInfo> getAuthenticationInfosByIds(Collection<String> ids) throws RemoteException;

    /**
     * @param creationTime date since all sessions will be fetched
     * @return list of session ids created since provided timestamp {@code creationTime}
     */
    public List<String> getSessionIdsSince(long creationTime) throws RemoteException;

    /**
     * Retrieves all active sessions of user by account and closes them
     *
     * @param account to detect user sessions
     * @param reason for session close
     */
    public void closeSessionsByAccount(String account, String reason);

    /**
     * Update closing reason of session
     *
     * @param sessionId id of session
     * @param reason for session close
     */
    public void updateClosedSessionsReason(String sessionId, String reason);

    /**
     * Checks password for a user via authentication process on provided credentials.
     * @param userKey {@link UserKey} object, not {@code null}
     * @param password user password, not {@code null}
     * @param clientId id of client to authenticate, not {@code null}
     * @param addresses list of addresses for login, not {@code null}
     * @return true - if {@code password} is correct for provided {@code userKey},
     *          false - is {@code password} doesn't match
     */
    public boolean checkPassword(UserKey userKey, MaskedString password, String clientId, List<InetAddress> addresses)
      throws RemoteException;

    /**
     * Unlocks user's gui with provided {@code password}
     * @param password user password, not {@code null}
     * @return true - if provided {@code password} matches to the user
     */
    public boolean unlockUserGui(MaskedString password) throws RemoteException, PollingException, TwoFactorMandatoryException;

    /**
     * Check whether user has permission for Portfolio Alerts.
     * @return {@code true} if user has permission for Portfolio Alerts, and {@code false} otherwise
     */
    public boolean checkPortfolioAlertsPermission(UserKey userKey) throws RemoteException, UserNotFoundException;

    /**
     * Gets the identity of the user.
     * @param userKey {@link UserKey} object that specifies user
     * @return {@link UserIdentity} object that has user identifier
     */
    public UserIdentity getUserIdentity(UserKey userKey) throws RemoteException, UserNotFoundException;

    /**
     * Get a user record by user domain and login
     *
     * @param domain string representation of the domain {@link DomainInfo#getId()}
     * @param login  user login string
     * @return UserRecord, if it was found, null otherwise
     */
    UserRecord findUserRecordByDomainAndLogin(String domain, String login) throws RemoteException;

    /**
     * Retrieves an individual record for a user by record id specified.
     *
     * @param id int
     * @return IndividualRecord object
     * @throws RemoteException if an error occurred
     */
    IndividualRecord getIndividualRecord(int id) throws RemoteException;

    /**
     * Retrieves list of user's received top level config items.
     * Each item represents a group of shared configs.
     *
     * @return value of {@code List<ReceivedConfigItem>}
     */
    List<ReceivedConfigItem> getUserReceivedItems() throws RemoteException;

    /**
     * Adds config item data to User Received Configurations list
     *
     * @param item of type {@link ReceivedConfigItem}
     *
     * @throws RemoteException              If unable to resolve user key from provided config item data
     * @throws UserNotFoundException        The user with provided UserKey is not found
     * @throws SharedConfigUniquenessException if any received items containing shared config share same UUID
     */
    void addUserReceivedItem(ReceivedConfigItem item) throws RemoteException, UserNotFoundException, SharedConfigUniquenessException;

    /**
     * Deletes config item data from User Received Configurations list
     *
     * @param item of {@link ReceivedConfigItem}
     *
     * @throws RemoteException If unable to identify config item to remove from input user key and lineageId
     * @throws ReceivedItemNotFoundException The user's received item with corresponding lineage ID is not found
     */
    void deleteUserReceivedItem(ReceivedConfigItem item) throws RemoteException, ReceivedItemNotFoundException;

    /**
     * Sets direct lineage subscription status.
     *
     * @param lineageId of user
     * @param subscribed flag
     *
     * @throws RemoteException              If unable to resolve user key from provided config item data
     * @throws ReceivedItemNotFoundException The user's received item with corresponding lineage ID is not found
     */
    void setLineageSubscription(String lineageId, boolean subscribed) throws RemoteException, ReceivedItemNotFoundException;

    /**
     * Deletes user's received top level config item with corresponding lineage ID and clears all associated subscriptions.
     *
     * @param lineageId of user
     *
     * @throws RemoteException              If unable to resolve user key from provided config item data
     * @throws ReceivedItemNotFoundException The user's received item with corresponding lineage ID is not found
     */
    void deleteUserLineage(String lineageId) throws RemoteException, ReceivedItemNotFoundException;

    /**
     * Settings are stored and read by name only, with no UserKey parameter.
     */
    void saveSettings(String name, Map<String, String> map) throws RemoteException;
    Map<String, String> loadSettings(String name) throws RemoteException;

    /**
     * Saves mobile settings for provided {@link UserKey}.
     */
    void saveMobileSettings(UserKey userKey, MobilePlatform platform, Map<String, String> mobileSettings, String version)
            throws UserNotFoundException, RemoteException;

    /**
     * Loads mobile settings for provided {@link UserKey}.
     */
    LoadMobileSettingsResponse loadMobileSettings(UserKey userKey, MobilePlatform platform)
            throws UserNotFoundException, RemoteException;

    /**
     * Deletes mobile settings for provided {@link DeleteMobileSettingRequest}.
     */
    void deleteMobileSettings(DeleteMobileSettingRequest request, String version)
            throws UserNotFoundException, RemoteException;

    /**
     * @param fromId (inclusive)
     * @param toId (exclusive)
     * @return List of user ids in a range of ids
     * @throws RemoteException if users were not queried for any reason.
     */
    List<Integer> getUserIds(int fromId, int toId) throws RemoteException;

    /**
     * Declares no checked exceptions, unlike most lookups in this interface.
     */
    SessionAuthInfo getSessionAuthInfo(String token);

    /**
     * Deprecated, but still part of the remote contract, so removing it changes the interface that
     * callers bind to.
     */
    @Deprecated
    void pingSession(String token) throws RemoteException;

    /**
     * @param login principal name
     * @param domain domain of the principal
     */
    Set<UserRecord> lookupAccountLinkedPrincipals(String login, DomainInfo domain) throws RemoteException;

    /**
     * This method is a bulk request to check if specified logins has permission with provided value.
     *
     * @param logins Collection of user logins.
     * @param libraryName Permission library name.
     * @param permissionName Permission name.
     * @return Map of login / permission rule pairs.
     */
    Map<String, Object> checkPermissionsForUsers(Collection<String> logins, String libraryName, String permissionName);
}
