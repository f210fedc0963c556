/*
 * Callback contract for user-management operations. Each method is abstract, so an implementor
 * must supply every one; UserManagementProxyAdapter does so with empty bodies for listeners that
 * handle only a few. Results and failures arrive through separate methods, usually a got or
 * CallBack method paired with a fail method that takes a Throwable. Extending EventListener, a
 * marker interface with no methods, adds no obligations.
 */
package com.fenvetro.tos.ui.admin.proxy.usermanagement;

import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountNote;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.AdminUser;
import com.fenvetro.tos.data.DaytradingParameters;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.UserProfile;
import com.fenvetro.tos.enums.AccountPermission;
import com.fenvetro.tos.enums.UserSearchCriterion;
import com.fenvetro.tos.ui.admin.cselector.UserWithAccounts;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.users.LookupUsersResponse;

import java.util.Collection;
import java.util.EventListener;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adding or changing a method here also needs a matching method in UserManagementProxyAdapter,
 * since that concrete class would otherwise fail to compile.
 */
public interface UserManagementProxyListener extends EventListener {

    public void lookupUsersCallBack(LookupUsersResponse response, String searchPattern, UserSearchCriterion searchCriterion);

    public void failLookupUsersCallBack(Throwable error);

    /**
     * Delivers the profile, account summaries and passport together in one UserWithAccounts
     * holder.
     */
    public void getProfileCallBack(UserWithAccounts profile_and_summaries);

    public void adminUsersCallBack(List<AdminUser> admin_users);

    public void getRolesCallBack(Collection<String> roles);

    /**
     * Add and update report both outcomes here, with error carrying any failure, while delete
     * takes no error.
     */
    public void addAdminUserCallBack(AdminUser admin_user, Throwable error);

    public void updateAdminUserCallBack(AdminUser admin_user, Throwable error);

    public void deleteAdminUserCallBack(AdminUser admin_user);

    public void showUserByLogin(String login);

    public void updateUserCallBack(UserProfile user_rec);

    /**
     * The user ID arrives as a primitive int, together with an untyped Object of extra parameters.
     */
    public void getUserIDCallBack(int user_id, Object additional_parameters);

    public void gotUpdateAccount(AccountIdentity ai);

    public void gotDaytradingLimits(Collection<DaytradingParameters> limits);

    /**
     * Receives a set of account keys, despite the parameter name limits.
     */
    public void gotDtbpSet(Set<AccountKey> limits);

    public void gotGetOrCreateForexAccount(String accountId);

    public void failGetDaytradingLimits(Throwable error);

    public void failUpdateAccount(Throwable error);

    public void failUpdateDaytradingLimits(Throwable error);

    public void failGetOrCreateForexAccount(Throwable error);

    public void gotAssignPermission();

    public void failAssignAccountPermission(Throwable error);

    public void gotAccountPermission(UserKey user, AccountKey accountKey, AccountPermission permission);

    /**
     * Keyed by user and account, so an implementor can match a failure to the query the success
     * callback would have answered.
     */
    public void failGetAccountPermission(UserKey user, AccountKey accountKey, Throwable error);

    public void failChangePassword(Throwable error);

    public void failUpdateUser(Throwable error);

    public void failGetAccountNotes(AccountKey account_key, Throwable error);

    public void gotGetAccountNotes(AccountKey account_key, Collection<AccountNote> account_notes);

    public void failCreateAccountNote(Throwable error);

    public void gotCreateAccountNote(AccountNote account_note);

    public void failCloseAccountNote(Throwable error);

    public void gotCloseAccountNote();

    public void failUpdateAccountTradeRestrictions(Throwable error);

    public void gotUpdateAccountTradeRestrictions(Map<String, Integer> errors);

    public void gotAccountSummary(AccountSummary account_summary);

    public void failGetAccountSummary(AccountVersion accountVersion, Throwable error);

    public void gotUserPermissions(UserKey user_key, Map<String, String> permissions);

    /**
     * Maps each Permission to the users holding it, with an Object value per user whose type is
     * not fixed here.
     */
    public void gotPermissionOwners(Map<Permission, Map<UserKey, Object>> map);

    public void failUpdatePermissions(Throwable error);
    
    public void gotNgOmsUserPermissions(Collection<KeyValueRule> accessRules);

    public void gotUserPassport(UserPassport passport);

    public void gotRolesPassports(List<UserPassport> rolesPassports);

    /**
     * Delivers a list of DomainInfo; no failure callback for domains is declared.
     */
    public void getDomainsCallback(List<DomainInfo> cachedDomains);


    /**
     * The only callback that also receives a ContextDescriptor.
     */
    public void gotAccount(Account account, ContextDescriptor cd);

    public void failGetAccount(Throwable e);

    public void failRefreshRelationships(Throwable e);

    /**
     * Reports only a boolean flag, not any refreshed data.
     */
    public void gotRefreshRelationships(boolean isEnabled);

    public void failRefreshUser(Throwable e);

    public void gotFinancing(AccountKey accountKey);

    /**
     * This failure carries just the AccountKey and no Throwable; failSettlement does the same.
     */
    public void failFinancing(AccountKey accountKey);

    public void gotSettlement(AccountKey accountKey);

    public void failSettlement(AccountKey accountKey);

    /**
     * Signals completion with no arguments, like gotAssignPermission and gotCloseAccountNote.
     */
    public void gotAccountVerbalPassword();
	
	/**
	 * Carries a message for display rather than an operation result.
	 */
	public void displayWarningMessage(String message);
}
