/*
 * Defines the built-in roles, each an id and a code registered in INTERNAL_ROLES while the class
 * initializes, plus read-only groupings of chat roles keyed by id. Lookups by id or name go
 * through that registry. getInstance returns the registered instance when one exists and otherwise
 * creates a new, non-internal role. Identity is the id: equals, hashCode and compareTo all use it.
 * readResolve swaps an internal role that was deserialized for the local instance, keeping one
 * object per built-in id.
 */
package com.fenvetro.tos.data;

import com.fenvetro.security.auth.AuthUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public final class RoleInfo implements IRoleInfo {
	private static final long serialVersionUID = 13798795598798L;

	/**
	 * Must stay declared above every createInternal call: static fields initialize in textual
	 * order, and the registry would otherwise still be null when the first role registers.
	 */
	private static final Map<Integer, IRoleInfo> INTERNAL_ROLES = new HashMap<>();
	/**
	 * Ids must be unique across every constant below, or class initialization fails inside
	 * createInternal.
	 */
	public static final IRoleInfo EVERYONE = createInternal(3, "everyone");
	public static final IRoleInfo AUTHENTICATED = createInternal(10, "AUTHENTICATED");
	public static final IRoleInfo CLIENT = createInternal(11, "CLIENT");
	public static final IRoleInfo STAFF = createInternal(12, "STAFF");
	public static final IRoleInfo LIAISON = createInternal(15, "LIAISON");
	public static final IRoleInfo ACCOUNT_MANAGER = createInternal(16, "ACCOUNT_MANAGER");
	public static final IRoleInfo LEGACY_TOS_CLIENT = createInternal(49, "LEGACY TOS CLIENT");
	public static final IRoleInfo MOBILE_SUPPORT = createInternal(26, "Mobile Application Support");
	public static final IRoleInfo TDA_MOBILE_SUPPORT = createInternal(27, "TDA Mobile Application Support");
	public static final IRoleInfo TDW_MOBILE_SUPPORT = createInternal(28, "TD Mobile Application Support");
	public static final IRoleInfo SG_MOBILE_SUPPORT = createInternal(25, "SG Mobile Application Support");
	public static final IRoleInfo HK_MOBILE_SUPPORT = createInternal(64, "HK Mobile Application Support");
	public static final IRoleInfo INTL_MOBILE_SUPPORT = createInternal(75, "INTL Mobile Application Support");


	// internal chat roles
	public static final IRoleInfo SUPPORT_CHAT_ROLE = createInternal(21, "Support Chat Role");
	public static final IRoleInfo CHAT_SUPPORT_MANAGER = createInternal(22, "Chat Support Manager");
	public static final IRoleInfo GENERAL_SUPPORT = createInternal(30, "General Support");
	public static final IRoleInfo TRADE_DESK = createInternal(31, "Trade Desk");
	public static final IRoleInfo ACCOUNTS_DEPT = createInternal(32, "Accounts Dept");
	public static final IRoleInfo TECHNICAL_SUPPORT = createInternal(33, "Technical Support");
	public static final IRoleInfo AUTOTRADE_SERVICE = createInternal(34, "Autotrade Service");
	public static final IRoleInfo FOREX_TRADING = createInternal(35, "Forex Trading");
	public static final IRoleInfo COMPILANCE_DEPT = createInternal(36, "Compliance Dept");
	// TDA support and client chat internal roles
	public static final IRoleInfo TDA_GENERAL_SUPPORT = createInternal(37, "TDA General Support");
	public static final IRoleInfo TDA_TRADE_DESK = createInternal(38, "TDA Trade Desk");
	public static final IRoleInfo TDA_ACCOUNTS_DEPT = createInternal(39, "TDA Accounts Dept");
	public static final IRoleInfo TDA_CLIENT = createInternal(43, "TDA Client");
	// TDW support and client chat internal roles
	public static final IRoleInfo TDW_GENERAL_SUPPORT = createInternal(40, "TD Direct Investing General Support");
	public static final IRoleInfo TDW_TRADE_DESK = createInternal(41, "TD Direct Investing Trade Desk");
	public static final IRoleInfo TDW_ACCOUNTS_DEPT = createInternal(42, "TD Direct Investing Accounts Dept");
	public static final IRoleInfo TDW_CLIENT = createInternal(29, "TD Direct Investing Client");
	// SG support and client chat internal roles
	public static final IRoleInfo SG_GENERAL_SUPPORT = createInternal(44, "SG General Support");
	public static final IRoleInfo SG_TRADE_DESK = createInternal(45, "SG Trade Desk");
	public static final IRoleInfo SG_ACCOUNTS_DEPT = createInternal(46, "SG Accounts Dept");
	public static final IRoleInfo SG_CLIENT = createInternal(47, "SG Client");
	// Hong Kong support and client chat internal roles
	public static final IRoleInfo HK_GENERAL_SUPPORT = createInternal(60, "HK General Support");
	public static final IRoleInfo HK_TRADE_DESK = createInternal(61, "HK Trade Desk");
	public static final IRoleInfo HK_ACCOUNTS_DEPT = createInternal(62, "HK Accounts Dept");
	public static final IRoleInfo HK_CLIENT = createInternal(63, "HK Client");
	public static final IRoleInfo ORANGE_CLIENT = createInternal(48, "Orange Client");

	// Intl support and client chat internal roles
	public static final IRoleInfo INTL_CLIENT = createInternal(74, "INTL Client");
	public static final IRoleInfo INTL_GENERAL_SUPPORT = createInternal(76, "INTL General Support");
	public static final IRoleInfo INTL_TRADE_DESK = createInternal(77, "INTL Trade Desk");
	public static final IRoleInfo INTL_ACCOUNTS_DEPT = createInternal(78, "INTL Accounts Dept");

	// TOS chat roles
	public static final Map<Integer, IRoleInfo> TOS_CHAT_ROLES = mapOf(SUPPORT_CHAT_ROLE,
		GENERAL_SUPPORT, TRADE_DESK, ACCOUNTS_DEPT, TECHNICAL_SUPPORT, AUTOTRADE_SERVICE, FOREX_TRADING,
		COMPILANCE_DEPT, MOBILE_SUPPORT, CHAT_SUPPORT_MANAGER);

	// TDA chat roles
	public static final Map<Integer, IRoleInfo> TDA_CHAT_ROLES = mapOf(TDA_GENERAL_SUPPORT,
		TDA_TRADE_DESK, TDA_ACCOUNTS_DEPT, TDA_MOBILE_SUPPORT);

	// TDW chat roles
	public static final Map<Integer, IRoleInfo> TDW_CHAT_ROLES = mapOf(TDW_GENERAL_SUPPORT,
		TDW_TRADE_DESK, TDW_ACCOUNTS_DEPT, TDW_MOBILE_SUPPORT);

	// SG chat roles
	public static final Map<Integer, IRoleInfo> SG_CHAT_ROLES = mapOf(SG_GENERAL_SUPPORT,
		SG_TRADE_DESK, SG_ACCOUNTS_DEPT, SG_MOBILE_SUPPORT);

	// HK chat roles
	public static final Map<Integer, IRoleInfo> HK_CHAT_ROLES = mapOf(HK_GENERAL_SUPPORT,
		HK_TRADE_DESK, HK_ACCOUNTS_DEPT, HK_MOBILE_SUPPORT);

	// INTL chat roles
	public static final Map<Integer, IRoleInfo> INTL_CHAT_ROLES = mapOf(INTL_GENERAL_SUPPORT,
			INTL_TRADE_DESK, INTL_ACCOUNTS_DEPT, INTL_MOBILE_SUPPORT);

	/**
	 * Union of the six regional groups. It must follow them because the static block runs in
	 * textual order. A shared id would map to the same registered instance, so overlapping entries
	 * cannot conflict.
	 */
	public static final Map<Integer, IRoleInfo> CHAT_ROLES = new HashMap<>();
	static {
		CHAT_ROLES.putAll(TOS_CHAT_ROLES);
		CHAT_ROLES.putAll(TDA_CHAT_ROLES);
		CHAT_ROLES.putAll(TDW_CHAT_ROLES);
		CHAT_ROLES.putAll(SG_CHAT_ROLES);
		CHAT_ROLES.putAll(HK_CHAT_ROLES);
		CHAT_ROLES.putAll(INTL_CHAT_ROLES);
	}

	/**
	 * Both roles are also in TOS_CHAT_ROLES, so isChatSupportRole being true implies isChatRole is
	 * true.
	 */
	public static final Map<Integer, IRoleInfo> CHAT_SUPPORT_ROLES = mapOf(SUPPORT_CHAT_ROLE,
		CHAT_SUPPORT_MANAGER);

	/**
	 * Keys each role by getUserId. A repeated id would keep the last role, and the map returned is
	 * read-only.
	 */
	private static Map<Integer, IRoleInfo> mapOf(IRoleInfo ... roles) {
		Map<Integer, IRoleInfo> map = new HashMap<>();
		for (IRoleInfo role : roles) {
			map.put(role.getUserId(), role);
		}
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Orders by code, with null codes first and two nulls equal; for example, null against "STAFF"
	 * gives -1.
	 */
	public static final Comparator<IRoleInfo> CODENAME_COMPARATOR = new Comparator<IRoleInfo>() {
		@Override
		public int compare(IRoleInfo k1, IRoleInfo k2) {
			if (k1.getCode() != null) {
				if (k2.getCode() != null) {
					return k1.getCode().compareTo(k2.getCode());
				} else {
					return 1;
				}
			}
			if (k2.getCode() != null) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	private final int userId;
	private final String code;

	private RoleInfo(int userId, String code) {
		this.userId = userId;
		this.code = code;
	}

	/**
	 * put returns any role already under the id, so a duplicate throws while the class is
	 * initializing, instead of silently replacing the earlier role.
	 */
	private static IRoleInfo createInternal(int userId, String code) {
		IRoleInfo roleInfo = new RoleInfo(userId, code);
		IRoleInfo registeredRoleInfo = INTERNAL_ROLES.put(userId, roleInfo);
		if (registeredRoleInfo != null) {
			// If we have two roles with same id it's good not to allow it to be hidden
			throw new IllegalArgumentException(String.format("Two roles have same ids: %s and %s", roleInfo,
				registeredRoleInfo));
		}
		return roleInfo;
	}

	/**
	 * Fails fast for ids outside the registry: 11 returns CLIENT, while 13 throws
	 * IllegalArgumentException.
	 */
	public static IRoleInfo getInternalRole(int userId) {
		IRoleInfo roleInfo = INTERNAL_ROLES.get(userId);
		if (roleInfo == null) {
			throw new IllegalArgumentException("No such internal role: U#" + userId);
		}
		return roleInfo;
	}

	/**
	 * For a registered id the code argument is ignored, so getInstance(12, "x") returns STAFF with
	 * code "STAFF". An unknown id gets a fresh, non-registered instance each time.
	 */
	public static IRoleInfo getInstance(int userId, String code) {
		IRoleInfo roleInfo = INTERNAL_ROLES.get(userId);
		return roleInfo != null ? roleInfo : new RoleInfo(userId, code);
	}

	/**
	 * A read-only live view of the registry, in the HashMap's unspecified order.
	 */
	public static Collection<IRoleInfo> getInternalRoles() {
		return Collections.unmodifiableCollection(INTERNAL_ROLES.values());
	}

	public static boolean isInternal(int userId) {
		return INTERNAL_ROLES.containsKey(userId);
	}

	public static IRoleInfo findInternalRoleByName(String name) {
		return findInternalRoleByName(name, null);
	}

	/**
	 * Scans every internal role, matching the code exactly and case-sensitively. A null name or no
	 * match returns defaultValue.
	 */
	public static IRoleInfo findInternalRoleByName(String name, IRoleInfo defaultValue) {
		if (name == null) {
			return defaultValue;
		}
		for (IRoleInfo role: getInternalRoles()) {
			if (name.equals(role.getCode())) {
				return role;
			}
		}
		return defaultValue;
	}

	public static boolean isChatRole(int userId) {
		return CHAT_ROLES.containsKey(userId);
	}

	public static boolean isChatSupportRole(int userId) {
		return CHAT_SUPPORT_ROLES.containsKey(userId);
	}

	@Override
	public int getUserId() {
		return userId;
	}

	public boolean isInternal() {
		return isInternal(userId);
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return code + " [U#" + userId + "]";
	}

	/**
	 * Natural order is by numeric id only, unlike CODENAME_COMPARATOR.
	 */
	@Override
	public int compareTo(IRoleInfo o) {
		return Integer.compare(userId, o.getUserId());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The exact-class check means a RoleInfo never equals another IRoleInfo implementation,
		// even one with the same id.
		if (o == null || getClass() != o.getClass()) return false;

		IRoleInfo roleInfo = (IRoleInfo) o;

		return userId == roleInfo.getUserId();
	}

	@Override
	public int hashCode() {
		// Uses the id itself, consistent with equals.
		return userId;
	}

	/**
	 * If we receive internal role from the remote side we must swap the instance with the local internal role instance.
	 */
	private Object readResolve() {
		// Roles with ids outside the registry keep the deserialized instance, so reference
		// comparison is reliable only for built-in roles.
		IRoleInfo roleInfo = INTERNAL_ROLES.get(userId);
		return roleInfo != null ? roleInfo : this;
	}

	@Override
	public UserKey toUserKey() {
		// Reuses the role id as the user id and qualifies the role code under the SYSTEM domain to
		// form the login.
		return UserKey.create(userId, AuthUtils.makeQualifiedLogin(DomainInfo.SYSTEM.getCode(), getCode()));
	}
}
