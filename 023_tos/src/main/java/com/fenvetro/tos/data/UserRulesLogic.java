package com.fenvetro.tos.data;

import com.fenvetro.security.auth.permissions.AccessRule;
import com.fenvetro.security.auth.permissions.AccessRuleSet;
import com.fenvetro.tos.enums.ChatRoom;
import com.fenvetro.tos.permissions.SystemPermission;
import com.fenvetro.tos.permissions.account.AccountAccess;
import com.fenvetro.tos.permissions.account.AccountRule;
import com.fenvetro.tos.permissions.account.CompleteQuoteRule;
import com.fenvetro.tos.permissions.account.QuoteRule;
import com.fenvetro.tos.permissions.cafe.CafeClientRule;
import com.fenvetro.tos.permissions.cafe.StrongCafeClientRule;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.permissions.chat.ChatRule;
import com.fenvetro.tos.permissions.chat.StrongChatRule;
import com.fenvetro.tos.permissions.invisibleshield.TosInvisibleShieldRule;
import com.fenvetro.tos.permissions.invisibleshield.TosStrongInvisibleShieldRule;
import com.fenvetro.tos.permissions.user.UserAccess;
import com.fenvetro.tos.permissions.user.UserRule;
import com.fenvetro.util.IndexedSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Encapsulates user rules logic.
 *
 *  <b>WARNING</b> This class should not used directly it is implementation detail of domain logic
 *  and it used only internally inside domains which depends on tos-model.
 */
public class UserRulesLogic {

	/**
	 * Shared empty account set, indexed by id, used by passports without accounts.
	 */
	public static final IndexedSet<Long, AccountWithPermission> EMPTY = new IndexedSet<>(AccountKey.ID_INDEXER, Collections.emptySet());

	private UserRulesLogic() {}

	/**
	 * Generate {@link AccessRuleSet} from provided rules. Can be used when importing pre-qualified rules from
	 * storage.
	 *
	 * @param rules Rules with subset of main ruleSet rules. Can be user's private {@link AccessRuleSet} from gateway
	 *              or all data rules parsed from storage.
	 * @return Generated set of rules.
	 */
	static AccessRuleSet generateRuleSet(Collection<? extends AccessRule> rules) {
		// All QuoteRules are merged into one CompleteQuoteRule, added after the other rules.
		List<QuoteRule> quoteRules = new ArrayList<>();
		List<AccessRule> allRules = new ArrayList<>();
		for (AccessRule accessRule : rules) {
			if (accessRule instanceof QuoteRule) {
				quoteRules.add((QuoteRule) accessRule);
			} else {
				allRules.add(accessRule);
			}
		}
		// This is added even when there are no quote rules, so every generated set holds exactly
		// one CompleteQuoteRule.
		allRules.add(new CompleteQuoteRule(quoteRules));
		return new AccessRuleSet(allRules);
	}

	/**
	 * This method should be used only for moving data from domain to domain.
	 */
	public static AccessRuleSet getDefinedRuleSet(UserPassport userPassport) {
		return generateRuleSet(userPassport.getAccessRules());
	}

	static void addImplicitRules(Collection<AccessRule> accessRules, Collection<IRoleInfo> roles,
			IndexedSet<Long, AccountWithPermission> accountPermissions, UserKey userKey)
	{
		// implicit rules
		accessRules.add(new UserRule(userKey.getUserId(), UserAccess.WRITE));
		// Each role grants READ on that role's user. The passport holder itself gets WRITE.
		for (IRoleInfo role: roles)
			// for roles we allow read access
			accessRules.add(new UserRule(role.getUserId(), UserAccess.READ));
		for (AccountWithPermission awp : accountPermissions)
			accessRules.add(new AccountRule(awp.getAccountId(), AccountAccess.valueOf(awp.getPermission().name())));
		for (ChatRoom room : ChatRoom.VALUES) {
			ChatRule rule = room.getDefaultAccessRule();
			// Without a funded account, any room whose default is not NONE is reduced to VIEW.
			// Rooms with default NONE keep their default rule.
			if (!UserPassport.hasFundedAccount(accountPermissions) && rule.getAccess() != ChatAccess.NONE)
				accessRules.add(new ChatRule(room.ordinal(), ChatAccess.VIEW));
			else
				accessRules.add(rule);
		}
	}

	public static AccessRuleSet buildEffectiveRuleSet(
		UserPassport userPassport,
		Collection<? extends AccessRule> definedRules,
		Collection<? extends AccessRule> rulesFromRoles
	) {
		// Delegates using the key, roles, accounts and version taken from the passport.
		return buildEffectiveRuleSet(definedRules, rulesFromRoles, userPassport.getUserKey(),
			userPassport.getRoles(), userPassport.getAccountPermissions(), userPassport.getUserVersion());
	}

	@NotNull
	public static AccessRuleSet buildEffectiveRuleSet(
		Collection<? extends AccessRule> definedRules,
		Collection<? extends AccessRule> rulesFromRoles,
		UserKey userKey,
		Collection<IRoleInfo> roles,
		IndexedSet<Long, AccountWithPermission> accountPermissions,
		UserVersion userVersion
	) {
		List<AccessRule> rules = new ArrayList<>();
		// The system user gets only SystemPermission. Defined, role and implicit rules are ignored
		// for it.
		if (userKey.getUserId() == UserKey.SYSTEM.getUserId()) {
			rules.add(SystemPermission.INSTANCE);
			return new AccessRuleSet(rules);
		}
		for (AccessRule rule : definedRules) {
				// Strong mode for rules that are "missing == deny".
			if (rule instanceof ChatRule)
				rules.add(new StrongChatRule((ChatRule) rule));
			else if (rule instanceof CafeClientRule)
				rules.add(new StrongCafeClientRule((CafeClientRule) rule));
			else if (rule instanceof TosInvisibleShieldRule)
				rules.add(new TosStrongInvisibleShieldRule((TosInvisibleShieldRule) rule));
			else
				rules.add(rule);
		}
		// Order of rules: defined rules first, then role rules, then implicit rules.
		// generateRuleSet then moves all quote rules into one combined rule at the end.
		rules.addAll(rulesFromRoles);
		addImplicitRules(rules, roles, accountPermissions, userVersion);
		return generateRuleSet(rules);
	}
}
