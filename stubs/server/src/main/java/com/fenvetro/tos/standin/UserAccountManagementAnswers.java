/*
 * Part of the trading server stand-in (stubs/server): UserAccountManagementService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.AccessRule;
import com.fenvetro.security.auth.permissions.BasicRule;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountWithPermission;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.data.RoleInfo;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.UserRulesLogic;
import com.fenvetro.tos.data.UserVersion;
import com.fenvetro.tos.enums.AccountPermission;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.enums.UserStatus;
import com.fenvetro.tos.enums.UserType;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.permissions.GeneralPermission;
import com.fenvetro.tos.permissions.account.QuoteRule;
import com.fenvetro.tos.permissions.account.QuoteSource;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.permissions.chat.ChatRule;
import com.fenvetro.tos.permissions.chat.SupportPermission;
import com.fenvetro.util.IndexedSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers the passport calls: a user's passport holds the permissions, real-time quote sources and
 * chat room access that the data file gives the user, and the user's accounts, which the user may trade.
 */
public class UserAccountManagementAnswers {
    private final TradingServerStandIn server;

    public UserAccountManagementAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public UserPassport getUserPassport(UserKey userKey) throws UserNotFoundException {
        return passport(server.findUser(userKey));
    }

    public UserPassport getCurrentPassport() {
        return passport(server.getSessions().current().user);
    }

    UserPassport passport(StandInData.User user) {
        UserVersion version = new UserVersion(UserKey.create(user.id, user.login), server.getUserVersion(user));
        Set<KeyValueRule> definedRules = new LinkedHashSet<>();
        for (String name : user.permissions)
            definedRules.add(new BasicRule(permission(name), Access.ALLOW));
        for (String source : user.quotes)
            definedRules.add(new QuoteRule(QuoteSource.valueOf(source), Access.ALLOW));
        user.chatAccess.forEach((chatId, access) -> definedRules.add(new ChatRule(chatId, ChatAccess.valueOf(access))));
        List<AccountWithPermission> accounts = new ArrayList<>();
        for (String code : user.accounts) {
            StandInData.Account account = server.getData().findAccount(code);
            accounts.add(new AccountWithPermission(account.id, account.code, null, null, account.title,
                AccountStatus.FUNDED, account.paper ? AccountPermission.ADJUST : AccountPermission.TRADE,
                AccountKey.NGOMS_ID_UNDEFINED));
        }
        IndexedSet<Long, AccountWithPermission> accountPermissions = new IndexedSet<>(AccountKey.ID_INDEXER, accounts);
        List<IRoleInfo> roles = new ArrayList<>();
        for (String code : user.roles)
            roles.add(RoleInfo.findInternalRoleByName(code));
        return new UserPassport(version, DomainInfo.TOS, UserStatus.NEW, UserType.OTHER, null, roles,
            definedRules, false, SupportDepartment.TOS, null, UserSegment.UNDEFINED, null, OrderManagementSystem.TOS,
            false, accountPermissions, UserRulesLogic.buildEffectiveRuleSet(definedRules, Collections.<AccessRule>emptySet(),
                version, roles, accountPermissions, version));
    }

    private static Permission permission(String name) {
        try {
            return FeaturePermission.valueOf(name);
        } catch (IllegalArgumentException e) {
            try {
                return GeneralPermission.valueOf(name);
            } catch (IllegalArgumentException notGeneral) {
                return SupportPermission.valueOf(name);
            }
        }
    }
}
