/*
 * Builds a starting passport at version 0 with no roles, defined rules or accounts, whose
 * effective rule set UserRulesLogic derives from those empty inputs; the shorter overload supplies
 * the system domain, system type and the TOS order management system.
 */
package com.fenvetro.tos.data;

import com.fenvetro.security.auth.permissions.AccessRuleSet;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.UserStatus;
import com.fenvetro.tos.enums.UserType;

import java.util.Collections;

/**
 * Factory for creation of initial user passport.
 */
public class UserPassportFactory {

	private UserPassportFactory() {}

	public static UserPassport create(UserKey userKey, UserStatus status) {
		return UserPassportFactory.create(userKey, DomainInfo.SYSTEM, status, UserType.SYSTEM, OrderManagementSystem.TOS);
	}

	public static UserPassport create(UserKey userKey, DomainInfo domainInfo, UserStatus status, UserType type,
		OrderManagementSystem orderManagementSystem)
	{
		UserVersion userVersion = new UserVersion(userKey, 0);
		// For the system user id this holds only the system permission; otherwise it is own-write
		// plus default chat rules downgraded to view, since no account is funded.
		AccessRuleSet effectiveRuleSet = UserRulesLogic.buildEffectiveRuleSet(
			Collections.emptySet(),
			Collections.emptySet(),
			userVersion,
			Collections.emptyList(),
			UserRulesLogic.EMPTY,
			userVersion
		);
		return new UserPassport(userVersion, domainInfo, status, type, orderManagementSystem, effectiveRuleSet);
	}
}
