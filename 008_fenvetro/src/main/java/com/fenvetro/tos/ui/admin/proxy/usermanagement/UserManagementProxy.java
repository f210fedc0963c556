/*
 * Gives admin screens asynchronous access to user, role, domain, passport, permission and account
 * operations, and delivers every outcome to the registered UserManagementProxyListener callbacks.
 * Each instance stores itself in its ContextDescriptor under KEY, so other code reaches it through
 * lookup. Many calls send a Request with this object as listener, and requestCompleted picks the
 * branch by comparing the request's bean method. Other calls chain CompletableFutures and notify
 * listeners from whenComplete. Responses fill caches of admin users, domains, role infos, role
 * names and ACLs. The role cache decides which user topics the MessageAgent subscribes to, and
 * each incoming UserMessage triggers a fresh passport request. Account keys that report
 * isNgOmsAccount are resolved or imported before the call that depends on them.
 */
package com.fenvetro.tos.ui.admin.proxy.usermanagement;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.security.auth.AuthUtils;
import com.fenvetro.security.auth.messages.UserMessage;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.CancelSupport;
import com.fenvetro.tos.api.UnexpectedException;
import com.fenvetro.tos.auth.MaskedString;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountNote;
import com.fenvetro.tos.data.AccountPacked;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.AdminUser;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.data.IndividualRecord;
import com.fenvetro.tos.data.OmsAssociatedUserKey;
import com.fenvetro.tos.data.RoleInfo;
import com.fenvetro.tos.data.UpdateAccountRequest;
import com.fenvetro.tos.data.UserAccountSummary;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.UserProfile;
import com.fenvetro.tos.data.UserRecord;
import com.fenvetro.tos.data.UserSearchResponse;
import com.fenvetro.tos.data.restriction.AccountRestrictionBase;
import com.fenvetro.tos.data.restriction.AccountTradeRestriction;
import com.fenvetro.tos.data.restriction.TradeRestrictionsChanges;
import com.fenvetro.tos.enums.AccountPermission;
import com.fenvetro.tos.enums.ErrorCategory;
import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.enums.UserManagementSystem;
import com.fenvetro.tos.enums.UserSearchCriterion;
import com.fenvetro.tos.enums.UserStatus;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.invoker.beans.ExternalServicesDescriptor;
import com.fenvetro.tos.invoker.beans.ForexReportDescriptor;
import com.fenvetro.tos.invoker.beans.SchwUserManagementDescriptor;
import com.fenvetro.tos.invoker.beans.UserAccountManagementDescriptor;
import com.fenvetro.tos.invoker.beans.UserLookupManagementDescriptor;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.invoker.beans.UserPermissionManagementDescriptor;
import com.fenvetro.tos.invoker.beans.UserRegistrationDescriptor;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.messages.UserMessageBase;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.ui.admin.cselector.UserWithAccounts;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.LogHelper;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.net.SessionAttributesHolder;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.session.SessionAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.users.LookupUsersRequest;
import com.fenvetro.tos.users.LookupUsersResponse;
import com.fenvetro.tos.users.UserUtils;
import com.fenvetro.tos.users.session.LastSessionInfo;
import com.fenvetro.tos.users.session.LiveSessionInfo;
import com.fenvetro.tos.users.session.SessionDeviceType;
import com.fenvetro.tos.util.BaseValidationUtils;
import com.fenvetro.tos.util.ValidationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Supplied with descriptor of application displays this class provides access to user management functions:
 * search {@link LookupUsersRequest}, {@link #getProfile(com.fenvetro.tos.data.UserKey)}),
 * updating profile {@link #updateProfile(UserProfile)}, updating user permissions
 * {@link #updateUserPermissions(UserKey, Map)} }.
 */
public class UserManagementProxy implements MessageListener, RequestListener<Request> {

    /**
     * Slot in the context descriptor that holds this proxy. The constructor fills it and lookup
     * reads it back.
     */
    public static final PropertyKey<UserManagementProxy> KEY = new PropertyKey<>(UserManagementProxy.class);

    /**
     * Orders admin users by login name, ignoring case, so "bob" sorts before "Carol".
     * requestCompleted uses it to sort cachedAdminUsers.
     */
    public static final Comparator<AdminUser> COMPARATOR =
            Comparator.comparing(AdminUser::getLoginName, String.CASE_INSENSITIVE_ORDER);

    /**
     * Returns instance of <code>UserManagementProxy</code> that has been set up for an application with descriptor
     * <code>cd</code>.
     *
     * @param cd context descriptor for an application.
     * @return instance of UserManagementProxy for the application.
     */
    public static UserManagementProxy lookup(ContextDescriptor cd) {
        // Returns whatever KEY holds for cd, which is the proxy whose constructor last ran with
        // that descriptor.
        return KEY.getValue(cd);
    }

    private static final Logging log = Logging.getLogging(UserManagementProxy.class);

    // constants
    private static final String ID_LOOKUP = "ID_LOOKUP"; // Property to indicate that request is 'get account ID'.
    /**
     * Shown through displayWarningMessage when a SYNC_SCHWAB_USER response reports
     * isDefaultSegmentAssigned.
     */
    private static final String INVALID_SEGMENT = "Client access not available due to " +
        "invalid segment. Go to Client Central to update the primary account.";

    /**
     * Set from outside through setSelectedUserProfile. findAccountSummariesByUser reads it to drop
     * stale results and writes the accounts it finds into it.
     */
    private UserWithAccounts selectedUserProfile;
    /**
     * Filled only by general (non ID_LOOKUP) lookups, from records whose ACL is non-null. Entries
     * are only added or overwritten per key, never removed, so lookupUserAcl can return a value
     * from an earlier search.
     */
    private final Map<UserKey, String> aclMap = new HashMap<>();
    /**
     * Swapped for a new sorted list on each GET_ALL_DOMAINS response. It starts empty, so
     * getCachedDomainInfos does not return null before the first reply.
     */
    private List<DomainInfo> cachedDomainInfos = Collections.emptyList(); // cached collection of DomainInfos
    /**
     * Swapped for a new sorted copy on each ADMIN_USERS response. It starts empty for the same
     * reason as cachedDomainInfos.
     */
    private List<AdminUser> cachedAdminUsers = Collections.emptyList(); // cached collection of AdminUsers
    /**
     * Stays null until the first GET_ALL_USER_ROLES response. After that each response replaces it
     * with a new list of role codes.
     */
    private List<String> cachedRoleNames; // Cached collection of names of roles
    /**
     * Cleared and refilled in place, never reassigned. Callers of getCachedRoleInfos therefore
     * hold the same list object the next roles response rewrites. register also depends on it to
     * turn role codes into role objects.
     */
    private final List<IRoleInfo> cachedRoleInfos = new ArrayList<>(); // Cached collection of roleInfos
    // List of listeners for the proxy
    private final List<UserManagementProxyListener> listenerList = new CopyOnWriteArrayList<>();

    /**
     * Passed to every request, so all traffic from this proxy belongs to one application context.
     */
    private final ContextDescriptor cd;
    /**
     * Receives pushed messages for the role user topics chosen in resubscribe, and delivers them
     * to messageReceived.
     */
    private final MessageAgent messageAgent;
    private final SessionAgent sessionAgent;

    /**
     * KEY is bound and set before any request goes out, so lookup(cd) works as soon as the
     * constructor returns. The four requests sent here only start the work. Their results arrive
     * later through requestCompleted, so the caches stay empty or null until then.
     */
    public UserManagementProxy(ContextDescriptor cd) {
        this.cd = cd;
        cd.bind(KEY);
        KEY.setValue(cd, this);

        // The listener is set before the role response can arrive, so the resubscribe it triggers
        // will lead to messages reaching messageReceived.
        messageAgent = new MessageAgent(cd);
        messageAgent.setListener(this);

        sessionAgent = new SessionAgent(cd);

        // Before we do anything make sure that admin panel data is up-to-date.
        adminUsers();
        // The roles response also sets the message subscriptions, so this request is needed before
        // any passport-refresh messages can arrive.
        requestAllUserRoles();
        requestAllDomains();

        // Make sure user passport has been acquired.
        getUserPassport(CurrentUserProperty.KEY.getUserKey(cd));
    }

    /**
     * Delegates straight to the SessionAgent. The future completes from the agent's reply and
     * bypasses the listeners.
     */
    public CompletableFuture<LastSessionInfo> getLastSessionInfo(UserKey userKey, SessionDeviceType deviceType) {
        return sessionAgent.getLastSessionInfo(userKey, deviceType);
    }

    /**
     * Same delegation as getLastSessionInfo, for the live session of the given device type.
     */
    public CompletableFuture<LiveSessionInfo> getLiveSessionInfo(UserKey userKey, SessionDeviceType deviceType) {
        return sessionAgent.getLiveSessionInfo(userKey, deviceType);
    }

    /*
        Request events implementation ==================================================================================
     */
    /**
     * Inspects result of completed asynchronous request and dispatches events to all registered listeners
     * based on the request's result.
     */
    @Override
    public void requestCompleted(Request request) {

        // Dispatch user search result.
        if (request.getMethod() == UserLookupManagementDescriptor.LOOKUP_USERS) {
            // Errors are checked before cancellation, so a cancelled request that failed still
            // reaches the error branch. Only a successful but cancelled lookup is dropped without
            // notice.
            if (!request.checkError()) {
                if (request.isCancelled()) return;

                // Any non-null ID_LOOKUP property marks an ID lookup instead of a general search.
                // The same object is handed back to getUserIDCallBack, so callers can match the
                // answer to their question.
                Object parameters = request.getProperty(ID_LOOKUP);
                LookupUsersResponse response = (LookupUsersResponse) request.getResult();
                if (parameters == null) {
                    // General search.
                    LookupUsersRequest lookupUsersRequest = (LookupUsersRequest) request.getParams()[0];

                    // looking for all users having acl
                    LookupUsersResponse lookupUsersResponse = (LookupUsersResponse) request.getResult();
                    // ACLs are gathered before listeners run, so a listener can call lookupUserAcl
                    // for any returned user from inside its callback.
                    Collection<UserRecord> users = lookupUsersResponse.getUsers();
                    for (UserRecord userRecord : users) {
                        if (userRecord.getAcl() != null) {
                            aclMap.put(userRecord.getUserKey(), userRecord.getAcl());
                        }
                    }

                    // User data is masked by LogHelper before logging.
                    log.debug("requestCompleted: invoking lookupUsersCallBack " + LogHelper.trimWithMask(users));
                    // The original search text and criterion go back with the response, so a
                    // listener can tell whether a reply belongs to its current query.
                    String pattern = lookupUsersRequest.getParameter();
                    UserSearchCriterion criterion = lookupUsersRequest.getCriterion();
                    for (UserManagementProxyListener listener : listenerList)
                        listener.lookupUsersCallBack(lookupUsersResponse, pattern, criterion);
                } else {
                    // Exactly one user record is expected for an ID lookup.
                    Collection<UserRecord> users = response.getUsers();
                    // An ID lookup needs exactly one record. Zero or several results only produce
                    // a debug line, and no listener hears about them.
                    if (users.size() != 1) {
                        log.debug("! while client ID lookup got undefined user records qty: " + users.size());
                    } else {
                        // With exactly one record, its user id is masked in the log and then
                        // passed to every listener with the caller's lookup object.
                        UserRecord ur = users.iterator().next();
                        log.debug("found user id " + ValidationUtils.mask(ur.getUserId()) +
                            " for login " + BaseValidationUtils.mask(ur.getQualifiedLogin()));
                        for (UserManagementProxyListener listener : listenerList)
                            listener.getUserIDCallBack(ur.getUserId(), parameters);
                    }
                }
            } else if (ErrorCategory.getErrorCategory(request.getError()) == ErrorCategory.SECURITY
                || request.getError() instanceof UnexpectedException) {
                // Inform listeners about security error (e.g. lack of access)
                for (UserManagementProxyListener listener : listenerList)
                    listener.failLookupUsersCallBack(request.getError());
            }
            // For failed lookups, listeners are told only when the error category is SECURITY or
            // the error is an UnexpectedException. Other lookup errors end here without a
            // callback.
            return;
        }

        // Dispatch account creation/update events.
        if (request.getMethod() == AccountManagementDescriptor.UPDATE_ACCOUNT
                || request.getMethod() == AccountManagementDescriptor.UPDATE_ACCOUNT_WITH_IDENTITY) {
            // Each listener gets either failUpdateAccount with the error or gotUpdateAccount with
            // the AccountIdentity result, for both plain and identity-carrying updates.
            for (UserManagementProxyListener listener : listenerList) {
                if (request.checkError())
                    listener.failUpdateAccount(request.getError());
                else
                    listener.gotUpdateAccount((AccountIdentity)request.getResult());
            }
            return;
        }

        // Dispatch account permission assignment result.
        if (request.getMethod() == AccountManagementDescriptor.ASSIGN_PERMISSION
                || request.getMethod() == AccountManagementDescriptor.ASSIGN_ACCOUNT_AND_USER_PERMISSION) {
            // Covers both assignment methods. Listeners see success as a bare gotAssignPermission
            // with no payload.
            for (UserManagementProxyListener listener : listenerList) {

                if (request.checkError())
                    listener.failAssignAccountPermission(request.getError());
                else
                    listener.gotAssignPermission();
            }
            return;
        }

        // Dispatch account permission.
        if (request.getMethod() == AccountManagementDescriptor.GET_PERMISSION) {
            // The user and account come from the request parameters in the order
            // getAccountPermission sent them, so the failure callback can name them even when
            // there is no result.
            UserKey user = (UserKey)request.getParams()[0];
            AccountKey account = (AccountKey)request.getParams()[1];
            AccountPermission permission = (AccountPermission)request.getResult();
            for (UserManagementProxyListener listener : listenerList) {
                if (request.checkError())
                    listener.failGetAccountPermission(user, account, request.getError());
                else
                    listener.gotAccountPermission(user, account, permission);
            }
            return;
        }

        // Dispatch updated user profile.
        if (request.getMethod() == UserManagementDescriptor.UPDATE_PROFILE) {
            log.debug("requestCompleted: update_profile() returned...");
            // On failure listeners get failUpdateUser and the branch ends before the success
            // callback.
            if (request.checkError()) {
                for (UserManagementProxyListener listener : listenerList)
                    listener.failUpdateUser(request.getError());
                return;
            }
            // Success reports the profile the caller sent, taken from params[0], and not a
            // server-returned copy.
            UserProfile user_profile = (UserProfile)request.getParams()[0];
            for (UserManagementProxyListener listener : listenerList)
                listener.updateUserCallBack(user_profile);
            return;
        }

        // Dispatch admin persons.
        if (request.getMethod() == UserManagementDescriptor.ADMIN_USERS) {
            // The server collection is copied before sorting. The sort therefore works on a list
            // this proxy owns, and the field always holds a fresh sorted list.
            cachedAdminUsers = new ArrayList<AdminUser>((Collection<AdminUser>)request.getResult());
            Collections.sort(cachedAdminUsers, COMPARATOR);

            log.debug("requestCompleted: adminUsers() returned...");
            for (UserManagementProxyListener listener : listenerList)
                listener.adminUsersCallBack(cachedAdminUsers);

            return;
        }

        // Dispatch domains.
        if (request.getMethod() == UserManagementDescriptor.GET_ALL_DOMAINS) {

            // Same copy-then-sort pattern as admin users, ordered by DomainInfo.NAME_COMPARATOR.
            cachedDomainInfos = new ArrayList<DomainInfo>((Collection<DomainInfo>)request.getResult());
            Collections.sort(cachedDomainInfos, DomainInfo.NAME_COMPARATOR);

            log.debug("requestCompleted: getDomains() returned...");
            for (UserManagementProxyListener listener : listenerList)
                listener.getDomainsCallback(cachedDomainInfos);

            return;
        }

        // Dispatch roles.
        if (request.getMethod() == UserManagementDescriptor.GET_ALL_USER_ROLES) {
            // Update role info cache.
            cachedRoleInfos.clear();
            // The list is refilled in place and sorted by code name before resubscribe and the
            // role-name rebuild read it. Both then see the new roles in sorted order.
            cachedRoleInfos.addAll((Collection<IRoleInfo>)request.getResult());
            Collections.sort(cachedRoleInfos, RoleInfo.CODENAME_COMPARATOR);

            // Resubscribe to user role topics.
            resubscribe();

            // Update role name cache.
            List<String> role_names = new ArrayList<String>();
            // Role names follow the sorted role infos. For roles with codes "B" and "A" the sorted
            // infos give names ["A", "B"].
            for (IRoleInfo cached_role : cachedRoleInfos)
                role_names.add(cached_role.getCode());
            // A new list is assigned, not the old one mutated, so a names list handed to listeners
            // earlier keeps its contents.
            cachedRoleNames = role_names;

            log.debug("requestCompleted: getRoles() returned...");
            for (UserManagementProxyListener listener : listenerList)
                listener.getRolesCallBack(cachedRoleNames);

            return;
        }

        // Dispatch newly registered administrative users.
        if (request.getMethod() == UserManagementDescriptor.REGISTER_NEW_ADMIN) {

            log.debug("requestCompleted: register() returned... ");

            AdminUser admin_user = null;
            // Success is judged here by getError() == null. On failure listeners get a null
            // AdminUser together with the error.
            if (request.getError() == null) {
                // Attach the requested roles to the registered user.
                admin_user = (AdminUser)request.getResult();
                // params[4] is the IRoleInfo list that register built from the cached roles. It is
                // attached because the returned user carries no roles of its own.
                admin_user.setUserRoles((Collection)request.getParams()[4]);
                log.debug("requestCompleted: register() returned adminuser id = " +
                        ValidationUtils.mask(admin_user.user_id));
            }

            for (UserManagementProxyListener listener : listenerList)
                listener.addAdminUserCallBack(admin_user, request.getError());

            return;
        }

        // Dispatch updated administrative user, if such person was changed.
        if (request.getMethod() == UserManagementDescriptor.UPDATE_ADMIN_USER) {
            // The AdminUser sent in params[0] is reused as the result. delete() empties its roles
            // before sending, so empty roles here mean a removal, and that is reported as
            // deleteAdminUserCallBack whatever the error.
            AdminUser admin_user = (AdminUser)request.getParams()[0];
            log.debug("requestCompleted: updateAdminUser() returned...");

            if (admin_user.getUserRoles().isEmpty()) {
                for (UserManagementProxyListener listener : listenerList)
                    listener.deleteAdminUserCallBack(admin_user);
                return;
            }

            // Non-empty roles are reported as an update, with the request error (null on success)
            // passed along.
            fireAdminUserUpdated(admin_user, request.getError());

            return;
        }

        // Dispatch request result for getting current daytrading limits.
        if (request.getMethod() == AccountManagementDescriptor.GET_DAYTRADING_LIMITS) {
            // A successful result is passed on as a raw Collection of limits.
            for (UserManagementProxyListener listener : listenerList) {

                if (request.checkError())
                    listener.failGetDaytradingLimits(request.getError());
                else
                    listener.gotDaytradingLimits((Collection)request.getResult());
            }
            return;
        }

        // Dispatch request result for update of daytrading limits.
        if (request.getMethod() == AccountManagementDescriptor.UPDATE_DAYTRADING_LIMITS) {
            // The update result is passed to gotDtbpSet as a raw Set.
            for (UserManagementProxyListener listener : listenerList) {
                if (request.checkError())
                    listener.failUpdateDaytradingLimits(request.getError());
                else
                    listener.gotDtbpSet((Set)request.getResult());
            }
            return;
        }

        // Password changes report only failures. A successful change produces no listener
        // callback.
        if (request.getMethod() == UserManagementDescriptor.CHANGE_ADMIN_PASSWORD ||
            request.getMethod() == UserManagementDescriptor.CHANGE_USER_PASSWORD) {
            if (request.checkError()) {
                for (UserManagementProxyListener listener : listenerList)
                    listener.failChangePassword(request.getError());
            }
            return;
        }

        // The account key in params[0] goes with both outcomes, so listeners can match the notes
        // to the account they asked about.
        if (request.getMethod() == AccountManagementDescriptor.GET_ACCOUNT_NOTES) {
            for (UserManagementProxyListener listener : listenerList) {
                if (request.checkError())
                    listener.failGetAccountNotes((AccountKey)request.getParams()[0], request.getError());
                else
                    listener.gotGetAccountNotes((AccountKey)request.getParams()[0],
                        (Collection<AccountNote>)request.getResult());
            }
            return;
        }

        // Like password changes, UPDATE_USER reports only failures.
        if (request.getMethod() == UserManagementDescriptor.UPDATE_USER) {
            if (request.checkError()) {
                for (UserManagementProxyListener listener : listenerList)
                    listener.failUpdateUser(request.getError());
            }
            return;
        }

        // Failure is reported with the AccountVersion that was requested. Success is reported with
        // the AccountSummary result alone.
        if (request.getMethod() == AccountManagementDescriptor.GET_ACCOUNT_SUMMARY) {
            for (UserManagementProxyListener listener : listenerList) {
                if (request.checkError())
                    listener.failGetAccountSummary((AccountVersion) request.getParams()[0], request.getError());
                else
                    listener.gotAccountSummary((AccountSummary) request.getResult());
            }
            return;
        }

        // The result map is paired with the user key from params[0], so listeners know whose
        // permissions arrived.
        if (request.getMethod() == UserManagementDescriptor.GET_USER_PERMISSIONS) {
            for (UserManagementProxyListener listener : listenerList)
                listener.gotUserPermissions(
                        (UserKey) request.getParams()[0], (Map) request.getResult());
            return;
        }

        // The owners map is forwarded as is. The request is only sent when the current passport
        // allows CONTROL_FEATURE_PERMISSIONS.
        if (request.getMethod() == UserPermissionManagementDescriptor.FIND_PERMISSION_OWNERS) {
            for (UserManagementProxyListener listener : listenerList)
                listener.gotPermissionOwners((Map) request.getResult());
            return;
        }

        // failUpdatePermissions is called on every completion, with whatever getError returns.
        // Elsewhere in this method a null error stands for success.
        if (request.getMethod() == UserManagementDescriptor.UPDATE_PERMISSIONS) {
            for (UserManagementProxyListener listener : listenerList)
                listener.failUpdatePermissions(request.getError());
            return;
        }

        // This branch has no return, so the checks below still run. None of them matches this
        // method.
        if (request.getMethod() == UserManagementDescriptor.GET_NGOMS_USER_PERMISSIONS) {
            Collection<KeyValueRule> accessRules = (Collection<KeyValueRule>)request.getResult();
            for (UserManagementProxyListener listener : listenerList)
                listener.gotNgOmsUserPermissions(accessRules);
        }

        // Reached from the constructor, from getUserPassport, and from messageReceived. Every
        // listener gets the new passport.
        if (request.getMethod() == UserAccountManagementDescriptor.GET_USER_PASSPORT) {
            UserPassport passport = (UserPassport) request.getResult();
            for (UserManagementProxyListener listener : listenerList)
                listener.gotUserPassport(passport);
            return;
        }

        // The list of role passports is forwarded unchanged.
        if (request.getMethod() == UserAccountManagementDescriptor.GET_ROLES_PASSPORTS) {
            List<UserPassport> passports = (List<UserPassport>) request.getResult();
            for (UserManagementProxyListener listener : listenerList)
                listener.gotRolesPassports(passports);
            return;
        }

        // params[0] is the account key doForexFinancing sent. On failure the error is logged with
        // the method name, and listeners receive only the key.
        if (request.getMethod() == AccountManagementDescriptor.DO_FOREX_FINANCING) {
            for (UserManagementProxyListener listener : listenerList) {
                AccountKey accountKey = (AccountKey) request.getParams()[0];
                if (request.checkError()) {
                    log.error(String.format("Error performing %s", request.getMethod()), request.getError());
                    listener.failFinancing(accountKey);
                } else
                    listener.gotFinancing(accountKey);
            }
        }
        // Same pattern as financing, for the DO_FOREX_SETTLEMENT request.
        if (request.getMethod() == AccountManagementDescriptor.DO_FOREX_SETTLEMENT) {
            for (UserManagementProxyListener listener : listenerList) {
                AccountKey accountKey = (AccountKey) request.getParams()[0];
                if (request.checkError()) {
                    log.error(String.format("Error performing %s", request.getMethod()), request.getError());
                    listener.failSettlement(accountKey);
                } else
                    listener.gotSettlement(accountKey);
            }
        }

    }

    /**
     * Builds one user topic per cached role, using the role's user id, and hands the full list to
     * the message agent. A role removed from the cache therefore drops out of the next
     * subscription list.
     */
    private void resubscribe() {
        List<String> topics = new ArrayList<String>();
        for (IRoleInfo role_info : cachedRoleInfos)
            topics.add(UserMessageBase.getUserTopic(role_info.getUserId()));
        messageAgent.setSubscription(topics);
    }

    @Override
    public void messageReceived(MessageBase message) {
        // The cast through Object lets the instanceof test and the cast compile whatever the
        // static relation between MessageBase and UserMessage is.
        if ((Object) message instanceof UserMessage) {
            int userId = ((UserMessage) (Object) message).getUserId();
            // A message about a user re-requests that user's passport by id. The reply then
            // reaches listeners through the GET_USER_PASSPORT branch.
            getUserPassport(UserKey.createById(userId));
        }
    }

    // Replaces a known malformed user code with the form expected by the server.
    private static UserKey convertBadUserKey(UserKey userKey) {
        // For a user code of exactly "testuser@tos", returns a new key with the same id and code
        // "testuser@tos@tos". A null or different code returns the same key object.
        if (userKey.getUserCode() != null && userKey.getUserCode().equals("testuser@tos"))
            return UserKey.create(userKey.getUserId(), "testuser@tos@tos");
        return userKey;
    }

    /**
     * Reverses convertBadUserKey: "testuser@tos@tos" becomes "testuser@tos" and any other key
     * comes back unchanged.
     */
    private static UserKey convertBadUserKeyBack(UserKey userKey) {
        if (userKey.getUserCode() != null && userKey.getUserCode().equals("testuser@tos@tos"))
            return UserKey.create(userKey.getUserId(), "testuser@tos");
        return userKey;
    }

    /**
     * Every listener receives the same user and error, with a null error meaning success.
     */
    private void fireAdminUserUpdated(AdminUser admin_user, Throwable e) {
        for (UserManagementProxyListener listener : listenerList)
            listener.updateAdminUserCallBack(admin_user, e);
    }

    /**
     * Returns User profile that has been previously requested.
     *
     * @return User profile after the previous request.
     */
    public UserWithAccounts getSelectedUserProfile() {
        // Returns null until setSelectedUserProfile has been called.
        return selectedUserProfile;
    }

    /**
     * Returns null for users not seen in a general lookup, or whose record carried no ACL.
     */
    public String lookupUserAcl(UserKey userKey) {
        return aclMap.get(userKey);
    }

    public void setSelectedUserProfile(UserWithAccounts user) {
        selectedUserProfile = user;
    }

    public void findAccountSummariesByUser(UserKey userKey, AccountPermission minPermission) {
        // The summaries request is sent with AccountPermission.VIEW and with the user key passed
        // through convertBadUserKey.
        CompletionStage<Collection<UserAccountSummary>> findSummariesPromise =
                new FindUserAccountSummariesRequest(cd, convertBadUserKey(userKey), AccountPermission.VIEW).send();
        findSummariesPromise.whenComplete((accounts, error) -> {
            // If the selected profile has switched to another user id while the request was in
            // flight, the late result is dropped. This keeps one user's accounts from being
            // attached to another user. It also needs selectedUserProfile to be set.
            if (selectedUserProfile.getProfile().getUserId() != userKey.getUserId())
                return;

            if (error != null) {
                // The error is shown in a dialog and logged, and no listener callback follows.
                Dialogs.showError(null, error, "Error occurred while searching for user info");
                log.error("Error occurred while searching for user info", error);
                return;
            }

            // A null account collection becomes an empty list, so listeners never see null
            // accounts.
            selectedUserProfile.setAccounts(accounts == null ? Collections.emptyList() : accounts);
            listenerList.forEach(listener -> listener.getProfileCallBack(selectedUserProfile));
        });
    }

    /*
    Request Management methods ======================================================================================
   */
    /**
     * Performs search request for users in all supported user management systems.
     */
    public CancelSupport lookupUsers(String parameter, UserSearchCriterion criterion) {
        // Searches the four systems TOS, ECA, NGOMS and SCHW.
        return lookupUsers(parameter, criterion,
                EnumSet.of(UserManagementSystem.TOS, UserManagementSystem.ECA, UserManagementSystem.NGOMS,
                        UserManagementSystem.SCHW));
    }

    /**
     * Performs search request for users belonging to a specified subset of user management systems.
     */
    public CancelSupport lookupUsers(String parameter, UserSearchCriterion criterion,
                                    Set<UserManagementSystem> userManagementSystems) {
        // Each requested system is added to the request. An empty set sends a lookup with no
        // systems named.
        LookupUsersRequest lookupUsersRequest = new LookupUsersRequest(parameter, criterion);
        userManagementSystems.stream().forEach(lookupUsersRequest::addUserManagementSystem);
        Request request = new Request(this, cd, UserLookupManagementDescriptor.LOOKUP_USERS,
                new Object[]{lookupUsersRequest});
        request.setListener(this).send();

        // The Request is returned as the CancelSupport handle. Once cancelled, a successful result
        // is dropped in requestCompleted.
        return request;
    }

    /**
     * Requests {@link UserProfile} obtained from {@link UserRecord} by GET_PROFILE call
     * for user specified by userKey.
     */
    public void getProfile(UserKey userKey, UserRecord userRecord) {
        // The supplied search record lets the compound request rebuild the profile for SCHW users.
        new ClientInfoCompoundRequest(userKey, userRecord).doRequest();
    }

    /**
     * Requests {@link UserProfile} obtained from {@link UserRecord} by GET_PROFILE call
     * for user specified by userKey together with his accounts information.
     */
    public void getProfile(UserKey userKey) {
        // Without a search record the SCHW profile rebuild is skipped and the server profile is
        // used as is.
        new ClientInfoCompoundRequest(userKey).doRequest();
    }

    /**
     * Requests updating of the given user profile.
     */
    public void updateProfile(UserProfile profile) {
        // The outcome reaches listeners through the UPDATE_PROFILE branch of requestCompleted.
        new Request(this, cd, UserManagementDescriptor.UPDATE_PROFILE, new Object[]{profile}).setListener(this).send();
    }

    public void createRole(String name) {
        new Request(this, cd, UserManagementDescriptor.CREATE_ROLE, new Object[]{name}).send();
    }

    public void deleteRole(int role_user_id) {
        new Request(this, cd, UserManagementDescriptor.DELETE_ROLE, new Object[]{role_user_id}).send();
    }

    /**
     * Requests user passport associated with the given key.
     */
    public void getUserPassport(UserKey userKey) {
        // Replies arrive through requestCompleted, which passes the passport to every listener's
        // gotUserPassport.
        new Request(this, cd, UserAccountManagementDescriptor.GET_USER_PASSPORT, new Object[]{userKey})
                .setListener(this).send();
    }

    public void findPermissionOwners(List<Permission> permissions) {
        // Sent only when a passport is already in the context and allows
        // CONTROL_FEATURE_PERMISSIONS. Otherwise nothing is sent and no listener is told.
        UserPassport passport = UserPassportProperty.lookup(cd);
        if (passport != null && passport.isAllowed(StaffPermission.CONTROL_FEATURE_PERMISSIONS)) {
            new Request(this, cd, UserPermissionManagementDescriptor.FIND_PERMISSION_OWNERS, new Object[]{permissions}).
                    setListener(this).send();
        }
    }

    public void updatePermissions(Map<Permission, Map<UserKey, Object>> stack) {
        // Same passport gate as findPermissionOwners. The map is keyed by permission and then by
        // user key.
        UserPassport passport = UserPassportProperty.lookup(cd);
        if (passport != null && passport.isAllowed(StaffPermission.CONTROL_FEATURE_PERMISSIONS)) {
            new Request(this, cd, UserManagementDescriptor.UPDATE_PERMISSIONS, new Object[]{stack}).
                    setListener(this).send();
        }
    }

    public void getAccount(AccountKey key) {
        // The key is resolved (and an external NgOms account imported) first. The packed account
        // is then fetched as the latest version of the resolved key, so both steps run in order.
        CompletableFuture<AccountKey> resolvedAccountKeyPromise = resolveOrImportExternalAccount(key);
        CompletableFuture<AccountPacked> packedAccountPromise = resolvedAccountKeyPromise.thenCompose(resolvedKey ->
                Request.send(cd, AccountManagementDescriptor.GET_ACCOUNT_PACKED,
                        new Object[]{AccountVersion.createLatestByKey(resolvedKey)}));
        packedAccountPromise.whenComplete((accountPacked, error) -> {
            if (error != null) {
                // Either step can fail. The error arrives wrapped in a CompletionException and is
                // unwrapped before listeners see it.
                listenerList.forEach(listener -> listener.failGetAccount(unwrapCompletionException(error)));
                return;
            }

            Account account = accountPacked.getAccount();
            listenerList.forEach(listener -> listener.gotAccount(account, cd));
        });
    }

    public void updateUserPermissions(UserKey user_key, Map<String, String> user_permissions) {
        // The whole permission map is sent in one request keyed by string names.
        new Request(this, cd, UserManagementDescriptor.UPDATE_USER_PERMISSIONS, new Object[]{user_key,
        user_permissions}).setListener(this).send();
    }

    /**
     * Requests updating user's roles of <code>user_key</code> to be <code>roles</code>.
     */
    public void updateUserRolesAndPermissions(
            UserKey user_key, Collection<Integer> roles, Map<String, String> user_permissions) {
        // Roles are sent as role ids, together with the permission map, in a single request.
        new Request(this, cd, UserManagementDescriptor.UPDATE_USER_ROLES_AND_PERMISSIONS, new Object[]{user_key,
                roles, user_permissions}).setListener(this).send();
    }

    /**
     * Requests all NGOMS permissions accessible for given <code>userKey</code>.
     */
    public void getNgOmsUserPermissions(UserKey userKey, String externalUserId) {
        // The result reaches listeners through the GET_NGOMS_USER_PERMISSIONS branch as a
        // collection of KeyValueRule.
        new Request(this, cd, UserManagementDescriptor.GET_NGOMS_USER_PERMISSIONS, new Object[]{userKey,
                externalUserId}).setListener(this).send();
    }

    /**
     * Requests complete list of users having admin permissions.
     */
    public void adminUsers() {
        // Also sent from the constructor. Each reply replaces cachedAdminUsers with a sorted copy.
        new Request(this, cd, UserManagementDescriptor.ADMIN_USERS, new Object[0]).setListener(this).send();
    }

    /**
     * Requests passports of the roles.
     */
    public void getRolesPassports() {
        // Results go to gotRolesPassports through requestCompleted.
        new Request(this, cd, UserAccountManagementDescriptor.GET_ROLES_PASSPORTS, new Object[0]).setListener(this)
                .send();
    }

    /**
     * Returns list of previously requested admin users.
     */
    public List<AdminUser> getCachedAdminUsers() {
        // Each admin-users response replaces this reference, so a list fetched earlier keeps the
        // old entries.
        return cachedAdminUsers;
    }

    private void requestAllDomains() {
        // Called from the constructor. Each reply replaces cachedDomainInfos with a sorted copy.
        new Request(this, cd, UserManagementDescriptor.GET_ALL_DOMAINS, new Object[0]).setListener(this).send();
    }

    /**
     * Requests complete set of available administrative roles.
     */
    public void requestAllUserRoles() {
        // Each reply clears and refills cachedRoleInfos, rebuilds cachedRoleNames and resubscribes
        // to role topics.
        new Request(this, cd, UserManagementDescriptor.GET_ALL_USER_ROLES, new Object[0]).setListener(this).send();
    }

    /**
     * Returns list of previously requested domains.
     */
    public List<DomainInfo> getCachedDomainInfos() {
        // Empty until the first domains response, then a list sorted by name.
        return cachedDomainInfos;
    }

    /**
     * Returns list of cached user role names.
     */
    public List<String> getCachedRoleNames() {
        // Null until the first roles response has been handled.
        return cachedRoleNames;
    }

    /**
     * Returns collection of all roles.
     */
    public Collection<IRoleInfo> getCachedRoleInfos() {
        // Returns the cached list itself. Callers see it change in place when the next roles
        // response is handled.
        return cachedRoleInfos;
    }

    /**
     * Requests registers new administrative user.
     */
    public void register(final AdminUser user, final String password) {
        // create roles collection for user out of role codes
        List<IRoleInfo> roles = new ArrayList<IRoleInfo>();
        // Role codes are matched against the cached roles. Codes with no cached role are dropped,
        // and before the first roles response every code is dropped. Codes ["ADMIN", "X"] with
        // only ADMIN cached send one role.
        Collection<String> userRoleCodes = user.getUserRoleCodes();

        for (IRoleInfo ri : cachedRoleInfos) {
            if (userRoleCodes.contains(ri.getCode()))
                roles.add(ri);
        }

        // Parameter order matters. The roles list sits at index 4, and requestCompleted reads it
        // back from there to attach to the new user. The password is wrapped in MaskedString.
        new Request(this, cd, UserManagementDescriptor.REGISTER_NEW_ADMIN, new Object[]{user.login_name,
                new MaskedString(password), user.email, user.full_name, roles, user.isActiveDirectoryAccount, false})
                .setListener(this).send();
    }

    /**
     * Updates administrative user user to have parameters of <code>user</code> changing password old_password to
     * new_password.
     */
    public void update(final AdminUser user, final String old_password, final String new_password) {
        // The user update is always sent first. A password request follows only when new_password
        // is non-null, and the two complete on their own.
        new Request(this, cd, UserManagementDescriptor.UPDATE_ADMIN_USER, new Object[]{user}).setListener(this).send();
        if (new_password != null) { // if we have new password
            // With the old password known, CHANGE_ADMIN_PASSWORD gets both passwords plus
            // "TOSADMIN". Without it, CHANGE_USER_PASSWORD is sent by user id with the new
            // password only.
            if (old_password != null)
                new Request(this, cd, UserManagementDescriptor.CHANGE_ADMIN_PASSWORD,
                        new Object[]{new MaskedString(old_password), new MaskedString(new_password), "TOSADMIN"}, true)
                        .setListener(this).send();
            else
                new Request(this, cd, UserManagementDescriptor.CHANGE_USER_PASSWORD,
                        new Object[]{user.user_id, new MaskedString(new_password)}).setListener(this).send();
        }
    }

    /**
     * Requests for <code>user</code> to have no user roles, therefore be being excluded from admin users.
     */
    public void delete(AdminUser user) {
        // The caller's AdminUser is changed in place. The empty role set makes requestCompleted
        // report deleteAdminUserCallBack for this update.
        user.setUserRoles(Collections.emptySet());
        new Request(this, cd, UserManagementDescriptor.UPDATE_ADMIN_USER, new Object[]{user}).setListener(this).send();
    }

    public void refreshUserToAccountRelationships(AccountKey key) {
        // Only the account code is sent. The Boolean result, or the error, goes straight to
        // listeners from the future.
        Request.<Boolean>send(cd, UserRegistrationDescriptor.REFRESH_RELATIONSHIPS, new Object[]{key.getAccountCode()})
                .whenComplete((result, error) -> {
                    if (error != null) {
                        listenerList.forEach(listener -> listener.failRefreshRelationships(error));
                        return;
                    }

                    listenerList.forEach(listener -> listener.gotRefreshRelationships(result));
                });
    }

    /**
     * Requests FX account associated with specified account.
     */
    public void getOrCreateForexAccount(AccountKey accountKey) {
        // The bean method is picked from the caller's key, while the request itself takes the
        // resolved key once resolution finishes.
        CompletableFuture<AccountKey> resolvedAccountKeyPromise = resolveOrImportExternalAccount(accountKey);
        BeanMethod bm = accountKey.isNgOmsAccount()
                ? ExternalServicesDescriptor.GET_OR_CREATE_NGOMS_FOREX_ACCOUNT
                : ForexReportDescriptor.GET_OR_CREATE_FOREX_ACCOUNT;
        CompletableFuture<String> fxAccountPromise = resolvedAccountKeyPromise
                .thenCompose(resolvedKey -> new Request(this, cd, bm, new Object[]{resolvedKey}, true)
                        .toCompletableFuture());
        // Failures from resolution or creation are unwrapped and reported once. Success passes the
        // returned string on as it is.
        fxAccountPromise.whenComplete((result, error) -> {
            if (error != null) {
                listenerList.forEach(l -> l.failGetOrCreateForexAccount(unwrapCompletionException(error)));
                return;
            }

            listenerList.forEach(l -> l.gotGetOrCreateForexAccount(result));
        });
    }

    /**
     * Requests an update of account information.
     */
    public void updateAccount(UpdateAccountRequest uar) {
        // Results reach listeners as gotUpdateAccount or failUpdateAccount in requestCompleted.
        new Request(this, cd, AccountManagementDescriptor.UPDATE_ACCOUNT, new Object[]{uar}).setListener(this).send();
    }

    public void updateAccountWithIdentity(UpdateAccountRequest uar, AccountIdentity identity) {
        // Shares its dispatch branch with UPDATE_ACCOUNT, so listeners cannot tell the two apart.
        new Request(this, cd, AccountManagementDescriptor.UPDATE_ACCOUNT_WITH_IDENTITY, new Object[]{uar, identity})
                .setListener(this).send();
    }

    /**
     * Requests updating user <code>user_key</code> of permission <code>account_permission</code> to the specified
     * <code>account_key</code> account.
     */
    public void assignAccountPermission(
            UserKey user_key, AccountKey account_key, AccountPermission account_permission, boolean activate) {
        // Uses ASSIGN_ACCOUNT_AND_USER_PERMISSION, with activate as the fourth parameter.
        new Request(this, cd, AccountManagementDescriptor.ASSIGN_ACCOUNT_AND_USER_PERMISSION,
                new Object[]{user_key, account_key, account_permission, activate}).setListener(this).send();
    }

    /**
     * Requests permission of user <code>user_key</code> to the specified <code>account_key</code> account.
     */
    public void getAccountPermission(UserKey user_key, AccountKey account_key) {
        // requestCompleted reads the user and account back from params[0] and params[1] in this
        // order.
        new Request(this, cd, AccountManagementDescriptor.GET_PERMISSION, new Object[]{user_key, account_key})
                .setListener(this).send();
    }

    /**
     * Asks listeners to show the user with the given login.
     */
    public void showUserByLogin(String login) {
        // Sends no request. It only asks each listener to show that login.
        for (UserManagementProxyListener listener : listenerList)
            listener.showUserByLogin(login);
    }
    /**
     * Registers user management request listener.
     */
    public void addUserManagementProxyListener(UserManagementProxyListener listener) {
        // A null listener is ignored. The same listener added twice is notified twice, because the
        // list does not check for duplicates.
        if (listener == null) {
            return;
        }
        // The copy-on-write list lets listeners add or remove themselves during a dispatch loop
        // without disturbing it.
        listenerList.add(listener);
    }

    /**
     * Removes user management request listener.
     */
    public void removeUserManagementProxyListener(UserManagementProxyListener listener) {
        if (listener == null) {
            return;
        }
        // Removes one occurrence. A listener added twice stays registered once.
        listenerList.remove(listener);
    }

    public void createAccountNote(AccountNote accountNote) {
        // Waits for an NgOms account to be resolved or imported before creating the note. The
        // resolved key is not used, and the note is sent as given.
        CompletableFuture<AccountKey> resolvedAccountKeyPromise = resolveOrImportExternalAccount(accountNote.getAccountKey());
        BeanMethod bm = accountNote.getAccountKey().isNgOmsAccount()
                ? AccountManagementDescriptor.CREATE_NGOMS_ACCOUNT_NOTE
                : AccountManagementDescriptor.CREATE_ACCOUNT_NOTE;
        CompletableFuture<AccountNote> createNotePromise = resolvedAccountKeyPromise.thenCompose(irrelevant ->
                new Request(this, cd, bm, new Object[]{accountNote}, true).toCompletableFuture());
        createNotePromise.whenComplete((result, error) -> {
            if (error != null) {
                listenerList.forEach(l -> l.failCreateAccountNote(unwrapCompletionException(error)));
                return;
            }

            // Listeners receive the AccountNote the server returned.
            listenerList.forEach(l -> l.gotCreateAccountNote(result));
        });
    }

    public void closeAccountNote(AccountNote accountNote) {
        CompletableFuture<AccountKey> resolvedAccountKeyPromise = resolveOrImportExternalAccount(accountNote.getAccountKey());
        // The bean method here is chosen by the note's own isNgOms flag, while the resolution step
        // is still driven by its account key.
        BeanMethod bm = accountNote.isNgOms()
                ? AccountManagementDescriptor.CLOSE_NGOMS_ACCOUNT_NOTE
                : AccountManagementDescriptor.CLOSE_ACCOUNT_NOTE;
        CompletableFuture<AccountNote> closeNotePromise = resolvedAccountKeyPromise.thenCompose(irrelevant ->
                new Request(this, cd, bm, new Object[]{accountNote}, true).toCompletableFuture());
        closeNotePromise.whenComplete((result, error) -> {
            if (error != null) {
                listenerList.forEach(l -> l.failCloseAccountNote(unwrapCompletionException(error)));
                return;
            }

            // Success carries no payload.
            listenerList.forEach(UserManagementProxyListener::gotCloseAccountNote);
        });
    }

    public void updateAccountTradeRestrictions(List<AccountTradeRestriction> create,
                                               List<AccountTradeRestriction> update,
                                               List<AccountTradeRestriction> close) {
        // Search for NG and OMS external accounts that might require import into client's account list
        Collection<AccountTradeRestriction> ngOmsRestrictions = Stream.of(create, update, close)
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .filter(restriction ->
                    restriction.getAccountKey() != null && restriction.getAccountKey().isNgOmsAccount())
                .collect(Collectors.toList());
        // Convert TDA account codes into internal account codes

        // reduce() combines all account resolution promises into a single one
        CompletableFuture<Void> resolvedAccountsPromise = CompletableFuture.completedFuture((Void) null);
        // Each NgOms key is resolved separately. When one resolves, every restriction with the
        // same TDA account code gets the resolved key. reduce chains all these futures with
        // thenCombine onto a completed start, so the result completes only when every resolution
        // has. Two keys give done.thenCombine(p1).thenCombine(p2).
        resolvedAccountsPromise = ngOmsRestrictions.stream()
                .map(AccountRestrictionBase::getAccountKey)
                .map(this::resolveOrImportExternalAccount)
                .map(resolvedAccountPromise -> resolvedAccountPromise.thenAccept(resolvedKey ->
                        // Account keys with same TDA account codes must be replaced by corrected keys
                        ngOmsRestrictions.stream()
                                .filter(restriction ->
                                        resolvedKey.getTDAAccountCode()
                                                .equals(restriction.getAccountKey().getTDAAccountCode()))
                                .forEach(restriction -> restriction.setAccountKey(resolvedKey))
                ))
                .reduce(resolvedAccountsPromise, (promise1, promise2) -> promise1.thenCombine(promise2,
                        (result1, result2) -> null));
        // The NgOms variant is used as soon as any restriction in any of the three lists has an
        // NgOms key.
        BeanMethod bm = ngOmsRestrictions.isEmpty()
                ? AccountManagementDescriptor.UPDATE_ACCOUNT_TRADE_RESTRICTIONS
                : AccountManagementDescriptor.UPDATE_NGOMS_ACCOUNT_TRADE_RESTRICTIONS;
        // TradeRestrictionsChanges is built inside the lambda, after the resolution future
        // completes, so it holds the corrected keys written into the restrictions.
        CompletableFuture<Map<String, Integer>> promise = resolvedAccountsPromise
                .thenCompose(irrelevant ->
                        new Request(this, cd, bm, new Object[]{new TradeRestrictionsChanges(create, update, close)},
                                true).toCompletableFuture());
        promise.whenComplete((result, error) -> {
            if (error != null) {
                listenerList.forEach(l -> l.failUpdateAccountTradeRestrictions(unwrapCompletionException(error)));
                return;
            }

            listenerList.forEach(l -> l.gotUpdateAccountTradeRestrictions(result));
        });
    }

    /**
     * Requests changing user_key to have login new_login, status new_status, domain new_domain_id,
     * support department supportedBy and comment comment.
     */
    public void updateUser(UserKey user_key, String new_login, UserStatus new_status, int new_domain_id,
                           SupportDepartment supportedBy, String comment) {
        // Fixed positional layout: the fifth and sixth slots are sent as null and the last flag as
        // false, between supportedBy and the comment.
        new Request(this, cd, UserManagementDescriptor.UPDATE_USER, new Object[]{user_key, new_login, new_status,
                new_domain_id, supportedBy, null, null, comment, false}).setListener(this).send();
    }

    public void getAccountSummary(AccountVersion account_version) {
        // Listeners get gotAccountSummary, or failGetAccountSummary with the same AccountVersion.
        new Request(this, cd, AccountManagementDescriptor.GET_ACCOUNT_SUMMARY,
                new Object[]{account_version}).setListener(this).send();
    }

    public void doForexSettlement(AccountKey accountKey) {
        // requestCompleted reads the account key back from params[0] for both outcomes.
        new Request(this, cd, AccountManagementDescriptor.DO_FOREX_SETTLEMENT,
                new Object[]{accountKey}).setListener(this).send();
    }

    public void doForexFinancing(AccountKey accountKey) {
        // Like settlement, the key in params[0] identifies the account in the callback.
        new Request(this, cd, AccountManagementDescriptor.DO_FOREX_FINANCING,
                new Object[]{accountKey}).setListener(this).send();
    }

    public void refreshAndLoadUser (UserRecord userRecord) {
        UserKey userKey = userRecord.getUserKey();
        // Three paths: SCHW users are synced first, ECA users and records pending synchronization
        // are refreshed first, and everyone else is loaded straight away through getProfile.
        if (UserUtils.isSchwUser(userKey)) {
            Map<String, String> sessionAttributes = SessionAttributesHolder.SESSION_ATTRIBUTES.getValue(cd);
            String customerId = userRecord.getExternalUserId();
            String qualifiedLogin = userRecord.getQualifiedLogin();
            // The login name is the part of the qualified login before the first "@": "jdoe@dom"
            // gives "jdoe". With no "@", or with a null or empty login, the value is used
            // unchanged.
            int atIndex = StringUtils.isNotEmpty(qualifiedLogin) ? qualifiedLogin.indexOf("@") : -1;
            // drop domain part
            String loginName = atIndex >= 0 ?
                qualifiedLogin.substring(0, atIndex) : qualifiedLogin;
            // Parameter order is customer id, empty string, false, login name, and the request is
            // built with the trailing true flag.
            Request refreshRequest = new Request(this, cd, SchwUserManagementDescriptor.SYNC_SCHWAB_USER,
                new Object[]{customerId, "", false, loginName}, true);
            sendRefreshRequestAndLoadUser(userKey, refreshRequest, userRecord);
        } else if (userRecord.isPendingSynchronization() || UserUtils.isEcaUser(userKey)) {
                // This path needs the key to be an OmsAssociatedUserKey. Any other type fails the
                // cast with a ClassCastException.
                OmsAssociatedUserKey ecaUserKey = (OmsAssociatedUserKey) userKey;
                String principal = AuthUtils.getLogin(ecaUserKey.getUserCode());
                // The login and domain are both split from the user code. The domain is looked up
                // by its code and sent as a DomainInfo.
                DomainInfo domain = DomainInfo.getDomainByCode(AuthUtils.getDomain(ecaUserKey.getUserCode()));
                Request refreshRequest = new Request(this, cd, UserRegistrationDescriptor.REFRESH_USER,
                        new Object[]{principal, domain, true}, true);
                sendRefreshRequestAndLoadUser(userKey, refreshRequest, userRecord);
            } else {
            // No refresh is needed, so the profile, passport and accounts are loaded at once with
            // the search record attached.
            getProfile(userKey, userRecord);
        }
    }

    private void sendRefreshRequestAndLoadUser (UserKey userKey, Request refreshRequest, UserRecord userRecord) {
        // A per-request listener replaces this proxy's dispatcher, so these results never pass
        // through requestCompleted.
        refreshRequest.setListener(request -> {
                    if (request.checkError()) {
                        log.error("Error occurred while refreshing user", request.getError());
                        // A failed refresh stops here. No profile is loaded, and listeners get
                        // only failRefreshUser.
                        listenerList.forEach(listener -> listener.failRefreshUser(request.getError()));
                        return;
                    }

                    UserKey refreshedUserKey;
                    // A sync returns a UserSearchResponse that carries the key and warning flags.
                    // REFRESH_USER returns the UserKey directly.
                    if (request.getMethod() == SchwUserManagementDescriptor.SYNC_SCHWAB_USER) {
                        UserSearchResponse userSearchResponse = (UserSearchResponse)request.getResult();
                        refreshedUserKey = userSearchResponse.getUserKey();
                        if (userSearchResponse.isVerbalPasswordAvailable()) {
                            listenerList.forEach(UserManagementProxyListener::gotAccountVerbalPassword);
                        }
                        // The segment warning is shown as well as the profile load that follows,
                        // not in place of it.
                        if (userSearchResponse.isDefaultSegmentAssigned()) {
                            // Display warning about invalid segment to an administrator
                            listenerList.forEach(listener ->
                                    listener.displayWarningMessage(INVALID_SEGMENT));
                        }
                    } else {
                        refreshedUserKey = (UserKey) request.getResult();
                    }

                    // TOS users are loaded by their original key
                    getProfile(UserUtils.isTOSUser(userKey) ? userKey : refreshedUserKey, userRecord);
                })
                .send();
    }

    /**
     * Non-NgOms keys come back at once as a completed future. NgOms keys are sent as a copy from
     * AccountKey.createByKey with flag false, and the future completes with the server's resolved
     * key.
     */
    private CompletableFuture<AccountKey> resolveOrImportExternalAccount(AccountKey accountKey) {
        CompletableFuture<AccountKey> resolvedAccountKeyFuture;
        if (accountKey.isNgOmsAccount()) {
            resolvedAccountKeyFuture = Request.<AccountKey>send(cd, AccountManagementDescriptor.RESOLVE_OR_IMPORT_EXTERNAL_ACCOUNT,
                    new Object[]{AccountKey.createByKey(accountKey), false})
                    .toCompletableFuture();
        } else {
            resolvedAccountKeyFuture = CompletableFuture.completedFuture(accountKey);
        }
        return resolvedAccountKeyFuture;
    }

    private static Throwable unwrapCompletionException(Throwable t) {
        // A CompletionException with a cause yields that cause, so a wrapped IllegalStateException
        // is reported as itself. Any other throwable, or a CompletionException without a cause, is
        // returned unchanged.
        return t instanceof CompletionException && t.getCause() != null ? t.getCause() : t;
    }

    /**
     * Fetches profile, passport and account summaries at the same time into one UserWithAccounts.
     * Listeners get getProfileCallBack only after all three succeed. Each failure shows its own
     * error dialog, and a single failure stops the callback.
     */
    private class ClientInfoCompoundRequest {
        /**
         * Filled field by field as each part completes. It is read only after allOf has completed.
         */
        private final UserWithAccounts userWithAccounts = new UserWithAccounts();
        private final UserKey userKey;
        /**
         * Null when the profile was requested without a search record. In that case the SCHW
         * rebuild step is skipped.
         */
        private final UserRecord userRecord;

        private ClientInfoCompoundRequest(UserKey userKey) {
            this(userKey, null);
        }

        private ClientInfoCompoundRequest (UserKey userKey, UserRecord userRecord) {
            this.userKey = userKey;
            this.userRecord = userRecord;
        }

        public void doRequest () {
            // The profile request uses the key as given, while the passport and summaries use the
            // convertBadUserKey form.
            CompletableFuture<?> getProfileFuture = completable(
                    Request.send(cd, UserManagementDescriptor.GET_PROFILE, new Object[]{userKey}),
                    userWithAccounts::setProfile);
            CompletableFuture<?> getUserPassportFuture = completable(
                    Request.send(cd, UserAccountManagementDescriptor.GET_USER_PASSPORT,
                            new Object[]{convertBadUserKey(userKey)}),
                    userWithAccounts::setPassport);
            CompletionStage<Collection<UserAccountSummary>> findSummariesPromise =
                new FindUserAccountSummariesRequest(cd, convertBadUserKey(userKey), AccountPermission.VIEW).send();
            CompletableFuture<?> findAccountSummariesFuture = completable(
                    findSummariesPromise,
                    accounts -> userWithAccounts.setAccounts(accounts == null ? Collections.emptyList() : accounts));
            // allOf completes exceptionally if any part fails. The handler then does nothing, so
            // listeners hear nothing beyond the dialogs already shown.
            CompletableFuture.allOf(getProfileFuture, getUserPassportFuture, findAccountSummariesFuture)
                    .whenComplete((voidResult, error) -> {
                        if (error == null) {
                            // Runs only after the profile is set, because the rebuild copies the
                            // server record before overriding some of its fields.
                            if (userRecord != null && UserUtils.isSchwUser(userRecord.getUserKey())) {
                                setUserProfileDataForSchwUser();
                            }
                            listenerList.forEach(listener -> listener.getProfileCallBack(userWithAccounts));
                        }
                    });
        }

        /**
         * Replaces the loaded profile with one whose record keeps the server fields but takes its
         * login from the key and its full name from the search record. It adds one
         * IndividualRecord built from the search record's contact data.
         */
        private void setUserProfileDataForSchwUser () {
            final UserProfile userProfile = userWithAccounts.getProfile();
            final UserRecord userRecordOfProfile = userProfile.getUserRecord();
            final UserRecord.Builder builder = UserRecord.createBuilder().copyFrom(userRecordOfProfile);
            // SCHWAB UserRecord may have an incorrect qualified login; take it from the user key
            builder.setQualifiedLogin(userKey.getUserCode());
            // use the full name from the search result record
            builder.setFullName(userRecord.getFullName());

            UserProfile.Builder userProfileBuilder = new UserProfile.Builder()
                    .setUserRecordBulder(builder);
            IndividualRecord ir = IndividualRecord.builder()
                    .name(userRecord.getCompositeName())
                    .address(userRecord.getCompositeAddress())
                    .homePhone(userRecord.getHomePhone())
                    .officePhone(userRecord.getPhone())
                    .ssn(userRecord.getTaxId())
                    .email(userRecord.getEmailAddress())
                    .dob(userRecord.getDateOfBirth()).build();

            // Exactly one individual is attached. Individuals in the server profile are not copied
            // into the rebuilt one.
            userProfileBuilder.setIndividuals(Collections.singletonList(ir));
            userWithAccounts.setProfile(userProfileBuilder.createUserProfile(false));
        }

        /**
         * whenComplete passes the original outcome on, so a failure handled here with a dialog
         * still makes the returned future fail, and allOf sees it. On success the consumer stores
         * the result before allOf can complete.
         */
        private <T> CompletableFuture<?> completable(
                CompletionStage<T> stage, Consumer<T> onSuccess) {
            return stage
                .whenComplete((result, error) -> {
                    if (error != null) {
                        Dialogs.showError(null, error, "Error occurred while searching for user info");
                        log.error("Error occurred while searching for user info", error);
                        return;
                    }

                    // Runs only without an error. A null success result goes to the consumer
                    // unchanged, and the accounts consumer turns it into an empty list.
                    onSuccess.accept(result);
                })
                .toCompletableFuture();
        }
    }

}
