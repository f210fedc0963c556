/*
 * No-op implementation of UserManagementProxyListener: every method in this class has an empty
 * body, so a subclass overrides only the callbacks it needs and the rest do nothing. Results
 * mostly arrive through got or CallBack methods, and failures through fail methods that carry a
 * Throwable, though several outcomes have only one side. The class declares no fields, so an
 * instance holds no state of its own.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserManagementProxyAdapter implements UserManagementProxyListener {
    /**
     * Receives the search pattern and criterion along with the response, so an override can tie
     * the result to the query that produced it.
     */
    public void lookupUsersCallBack(LookupUsersResponse response, String searchPattern, UserSearchCriterion searchCriterion) { }

    public void failLookupUsersCallBack(Throwable error) { }

    public void getProfileCallBack(UserWithAccounts profile_and_summaries) { }

    public void adminUsersCallBack(List<AdminUser> admin_users) { }

    public void getRolesCallBack(Collection<String> roles) { }

    /**
     * Success and failure share this method; an override decides the outcome from error, and
     * updateAdminUserCallBack follows the same pattern.
     */
    public void addAdminUserCallBack(AdminUser admin_user, Throwable error) { }

    /**
     * Unlike add and update, deletion has no error parameter.
     */
    public void deleteAdminUserCallBack(AdminUser admin_user) { }

    public void updateAdminUserCallBack(AdminUser admin_user, Throwable error) { }

    public void showUserByLogin(String login) { }

    public void updateUserCallBack(UserProfile user_rec) { }

    /**
     * additional_parameters is typed Object, so an override must cast it to whatever the caller
     * supplied.
     */
    public void getUserIDCallBack(int user_id, Object additional_parameters) { }

    public void gotUpdateAccount(AccountIdentity ai) { }

    public void gotDaytradingLimits(Collection<DaytradingParameters> limits) { }

    public void failUpdateAccount(Throwable error) { }

    public void failGetDaytradingLimits(Throwable error) { }

    public void failUpdateDaytradingLimits(Throwable error) { }

    public void gotAssignPermission() { }

    public void failAssignAccountPermission(Throwable error) { }

    public void gotAccountPermission(UserKey user, AccountKey accountKey, AccountPermission permission) { }

    /**
     * The failure carries the same user and account keys as the success callback, letting an
     * override match either one to its request.
     */
    public void failGetAccountPermission(UserKey user, AccountKey accountKey, Throwable error) { }

    public void gotDtbpSet(Set<AccountKey> limits) { }

    /**
     * A password change has a failure callback but no matching success callback here.
     */
    public void failChangePassword(Throwable error) { }

    public void failUpdateUser(Throwable error) { }

    public void failGetAccountNotes(AccountKey account_key, Throwable error) { }

    public void gotGetAccountNotes(AccountKey account_key, Collection<AccountNote> account_notes) { }

    public void failCreateAccountNote(Throwable error) { }

    public void gotCreateAccountNote(AccountNote account_note) { }

    public void failCloseAccountNote(Throwable error) { }

    public void gotCloseAccountNote() { }

    public void failUpdateAccountTradeRestrictions(Throwable error) { }

    /**
     * The success path delivers a String-to-Integer map named errors, which an override has to
     * examine itself.
     */
    public void gotUpdateAccountTradeRestrictions(Map<String, Integer> errors) { }

    public void gotAccountSummary(AccountSummary account_summary) { }

    /**
     * A failure is identified by an AccountVersion, while success carries a full AccountSummary.
     */
    public void failGetAccountSummary(AccountVersion accountVersion, Throwable error) { }

    public void gotUserPermissions(UserKey user_key, Map<String, String> permissions) { }

    public void gotPermissionOwners(Map<Permission, Map<UserKey, Object>> map) { }

    public void failUpdatePermissions(Throwable error) { }

    public void gotNgOmsUserPermissions(Collection<KeyValueRule> accessRules) {}

    public void gotUserPassport(UserPassport passport) { }

    public void gotRolesPassports(List<UserPassport> rolesPassports) {}

    public void getDomainsCallback(List<DomainInfo> cachedDomains) {}

    public void gotGetOrCreateForexAccount(String accountId) {}

    public void failGetOrCreateForexAccount(Throwable error) {}

    /**
     * Also hands over the ContextDescriptor alongside the account.
     */
    public void gotAccount(Account account, ContextDescriptor cd) {}

    public void failGetAccount(Throwable error) {}

    public void failRefreshRelationships(Throwable error) {}

    public void gotRefreshRelationships(boolean isRefreshEnabledOrDisabled) {}

    public void failRefreshUser(Throwable error) {}

    @Override
    public void gotFinancing(AccountKey accountKey) { }

    @Override
    public void failFinancing(AccountKey accountKey) { }

    @Override
    public void gotSettlement(AccountKey accountKey) { }

    @Override
    public void failSettlement(AccountKey accountKey) { }

    @Override
    public void gotAccountVerbalPassword() { }
	
	/**
	 * Takes a plain message string rather than a result or a Throwable.
	 */
	public void displayWarningMessage(String error) { }
}
