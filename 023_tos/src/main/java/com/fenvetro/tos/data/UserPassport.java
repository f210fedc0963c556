package com.fenvetro.tos.data;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.AccessRuleSet;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.tos.enums.AccountPermission;
import com.fenvetro.tos.enums.CNBCMode;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.Segment;
import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.enums.UserStatus;
import com.fenvetro.tos.enums.UserType;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.permissions.GeneralPermission;
import com.fenvetro.tos.permissions.account.AccountAccess;
import com.fenvetro.util.IndexedSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A passport of a logged in user.
 */
public class UserPassport extends UserWithPermissionsImpl {

	private static final long serialVersionUID = -1651607134510232218L;

	private final String tokenSN;
	private final IndexedSet<Long, AccountWithPermission> accountPermissions;
	private final boolean isStale;
	private final SupportDepartment supportedBy;
	private final String oldLoginName;
	private final OrderManagementSystem orderManagementSystem;
	private final boolean isActiveDirectoryAccount;
	private final boolean twoFactorMandatory;

	/**
	 * Lazily built caches. They are transient, so they start empty after deserialization and are
	 * rebuilt on first use. They are volatile, so a cached value is seen by all threads. Two
	 * threads may both compute a value, but they get the same result.
	 */
	private transient volatile List<AccountWithPermission> accountPermissionsOrdered;
	private transient volatile IndexedSet<String, AccountWithPermission> accountPermissionsByCode;
	private transient volatile Boolean hasFundedAccount;
	private transient volatile Boolean hasOrangeAccount;
	private transient volatile Boolean hasGreenAccount;

	// ========== constructors ==========

	UserPassport(UserVersion userVersion, DomainInfo domainInfo, UserStatus status, UserType type,
		OrderManagementSystem orderManagementSystem, @NotNull AccessRuleSet effectiveRuleSet)
	{
		// Builds a passport with no token, roles, defined rules, support department, old login,
		// segment or external id. Its account set is the shared empty UserRulesLogic.EMPTY.
		this(userVersion, domainInfo, status, type, null, Collections.emptyList(), Collections.emptySet(), false, null, null,
			null, null, orderManagementSystem, false, UserRulesLogic.EMPTY, effectiveRuleSet);
	}

	public UserPassport(UserVersion userVersion, DomainInfo domainInfo, UserStatus status, UserType type, String tokenSN, Collection<IRoleInfo> roles,
		Set<KeyValueRule> definedRules, boolean isStale, SupportDepartment supportedBy, String oldLoginName, UserSegment userSegment, String externalUserId,
		OrderManagementSystem orderManagementSystem, boolean isActiveDirectoryAccount, IndexedSet<Long, AccountWithPermission> accountPermissions,
		@NotNull AccessRuleSet accessRuleSet)
	{
		super(userVersion, status, type, domainInfo, userSegment, externalUserId, roles, accessRuleSet, definedRules);
		this.tokenSN = tokenSN;
		this.accountPermissions = accountPermissions;
		this.isStale = isStale;
		this.supportedBy = supportedBy;
		this.oldLoginName = oldLoginName;
		this.orderManagementSystem = orderManagementSystem;
		this.isActiveDirectoryAccount = isActiveDirectoryAccount;
		// This must run after super(). isAllowed reads the rule set that super() stores.
		// Two-factor is mandatory only for HK segment users who lack the exemption permission.
		this.twoFactorMandatory = isHKUser() && !isAllowed(GeneralPermission.EXEMPT_MANDATORY_TWO_FACTOR);
	}

	// ========== static helpers ==========

	/**
	 * Resolves user data segmentation into resulting segment of a passport holder similar to
	 * {@link com.fenvetro.tos.enums.Segment#resolve(com.fenvetro.tos.enums.UserSegment, DomainInfo)}.
	 */
	public static Segment resolve(UserWithPermissions passport) {
		return Segment.resolve(passport.getUserSegment(), passport.getDomainInfo());
	}

	/**
	 * Determines if CNBC mode (chat, video) is available for user passport.
	 *
	 * @param cnbcMode CNBC mode (usually from the user storage)
	 * @param passport passport to check
	 * @return <code>true</code> if CNBC mode is available
	 */
	public static boolean hasWatchCNBCVideoPermission(CNBCMode cnbcMode, UserWithPermissions passport) {
		Access access = passport.check(FeaturePermission.WATCH_CNBC_VIDEO);
		// && binds tighter than ||. ALLOW always wins, and an explicit DENY always loses. The
		// stored cnbcMode decides only when no rule applies (NONE).
		return access == Access.ALLOW || access == Access.NONE && cnbcMode == CNBCMode.ON;
	}

	/**
	 * If needed provide a null-safe access to his order management system.
	 * @param userPassport user's passport
	 * @return {@link com.fenvetro.tos.enums.OrderManagementSystem} if userPassport is not null, {@link OrderManagementSystem#TOS} otherwise.
	 */
	public static OrderManagementSystem getOrderManagementSystem(UserPassport userPassport) {
		// A null passport is treated as a TOS user.
		return userPassport != null ? userPassport.getOrderManagementSystem() : OrderManagementSystem.TOS;
	}

	/**
	 * Determines whether some of provided accounts is a funded account.
	 */
	public static boolean hasFundedAccount(IndexedSet<Long, AccountWithPermission> accountPermissions) {
		// An empty set yields false.
		for (AccountWithPermission awp : accountPermissions) {
			if (awp.isFunded()) {
				return true;
			}
		}
		return false;
	}

	// ========== methods ==========

	public boolean hasFundedAccount() {
		// The value is computed once per instance, because the account set is final.
		if(hasFundedAccount == null) {
			hasFundedAccount = hasFundedAccount(accountPermissions);
		}
		return hasFundedAccount;
	}

	public boolean hasGreenAccounts() {
		if(hasGreenAccount == null) {
			for (AccountWithPermission key : accountPermissions) {
				// Account id -1 is the dummy "all accounts" entry, not a real account, so it is
				// skipped.
				if (key.getAccountId() == -1) {
					continue;
				}

				if (key.isTDAGreenAccount()) {
					// The cache is set on the first green account. If the set is empty or holds
					// only -1, the result is false.
					return (hasGreenAccount = true);
				}
			}
			return (hasGreenAccount = false);
		} else
			return hasGreenAccount;
	}

	public boolean hasOrangeAccounts() {
		if(hasOrangeAccount == null) {
			for (AccountWithPermission key : accountPermissions) {
				if (key.getAccountId() == -1) {
					continue;
				}

				// A real account counts as orange when it is not green. Green and orange are not
				// exclusive: a mixed set makes both methods return true.
				if (!key.isTDAGreenAccount()) {
					return (hasOrangeAccount = true);
				}
			}
			return (hasOrangeAccount = false);
		} else
			return hasOrangeAccount;
	}

	public AccountKey getAccountKey(int accountId) {
		return accountPermissions.getByKey(accountId);
	}

	public String getTokenSN() {
		return tokenSN;
	}

	public OrderManagementSystem getOrderManagementSystem() {
		return orderManagementSystem;
	}

	public boolean isActiveDirectoryAccount() {
		return isActiveDirectoryAccount;
	}

	public List<AccountWithPermission> getAccounts() {
		// The volatile field is read once, so the method returns the list it checked or built.
		List<AccountWithPermission> accounts = accountPermissionsOrdered;
		if (accounts == null) {
			accounts = new ArrayList<>(accountPermissions);

			// Uses the natural ordering of AccountWithPermission. The result is unmodifiable, so
			// it can be shared by all callers.
			Collections.sort(accounts);
			accounts = Collections.unmodifiableList(accounts);
			accountPermissionsOrdered = accounts;
		}
		return accounts;
	}

	public boolean hasDomain(DomainInfo domain) {
		// This compares references. The domain must be the same DomainInfo instance, not just an
		// equal one.
		return getDomainInfo() == domain;
	}

	public boolean isStale() {
		return isStale;
	}

	public SupportDepartment getSupportedBy() {
		return supportedBy;
	}

	public String getOldLoginName() {
		return oldLoginName;
	}

	public boolean isHKUser() {
		return getUserSegment() == UserSegment.HKASIA_TDA;
	}

	public boolean isSGUser() {
		return getUserSegment() == UserSegment.SINGAPORE_TDA;
	}

	public boolean isTwoFactorMandatory() {
		return twoFactorMandatory;
	}

	// ========== deprecated methods ==========

	private static AccountIdentity createDummyIdentity(int accountId) {
		// Carries only the id. The account code is the empty string.
		return new AccountIdentity.Builder().setAccountKey(AccountKey.create(accountId, "")).build();
	}

	/**
	 * Checks if user's account has the specified permission.
	 * This method also checks the permission for the dummy account -1, which grants access to all accounts.
	 *
	 * @deprecated this method should be usage free
	 */
	@Deprecated
	private boolean hasAccountPermission(String accountCode, AccountPermission permission) {
		// A grant on dummy account -1 covers every account. AccountAccess.valueOf throws
		// IllegalArgumentException if the permission name has no matching AccountAccess constant.
		if (isAllowed(AccountAccess.valueOf(permission.name()).to(createDummyIdentity(-1))))
			return true;
		// The first account with a matching code decides the result.
		for (AccountWithPermission awp : accountPermissions)
			if (awp.account_code.equals(accountCode))
				return awp.getPermission().contains(permission);
		IndexedSet<String, AccountWithPermission> apbc = accountPermissionsByCode;
		if (apbc == null)
			accountPermissionsByCode = apbc = new IndexedSet<>(AccountKey.CODE_INDEXER, accountPermissions);
		AccountWithPermission awp = apbc.getByKey(accountCode);
		return awp != null && awp.getPermission().contains(permission);
	}

	@Deprecated
	public boolean hasAccountPermission(AccountKey accountKey, AccountPermission permission) {
		// Only unresolved keys, looked up by account code, are supported. Resolved keys throw.
		if (accountKey.isResolved()) {
			throw new UnsupportedOperationException("hasAccountPermission with account id");
		}
		return hasAccountPermission(accountKey.getAccountCode(), permission);
	}

	/**
	 * Checks whether the passport holder has permission to access personalized data such as costs and commissions for
	 * the specified account ID.
	 *
	 * An account with a negative ID always has all personalized permissions.
	 *
	 * @return true if account has permission to access personalisation data.
	 *
	 * @deprecated this method should be usage free
	 */
	@Deprecated
	public boolean hasPersonalizedAccountPermission(int accountId, AccountPermission permission) {
		if (accountId < 0)
			return true;

		AccountWithPermission awp = accountPermissions.getByKey(accountId);
		return awp != null && awp.getPermission().contains(permission);
	}

	public IndexedSet<Long, AccountWithPermission> getAccountPermissions() {
		return accountPermissions;
	}

}
