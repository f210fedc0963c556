/*
 * Declares what permission evaluation reads about one user: identity, login, domain, version,
 * access rules, status, type, roles, segment and external id. It also offers two permission
 * queries, a boolean isAllowed and a check that returns an Access result.
 */
package com.fenvetro.tos.data;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.enums.UserStatus;
import com.fenvetro.tos.enums.UserType;

import java.util.Collection;
import java.util.Set;

/**
 * Low-level interface for permission evaluation environment.
 */
public interface UserWithPermissions {

    UserKey getUserKey();

    String getLoginName();

    DomainInfo getDomainInfo();
    UserVersion getUserVersion();

    Collection<KeyValueRule> getAccessRules();

    UserStatus getStatus();
    UserType getType();
    Set<IRoleInfo> getRoles();
    UserSegment getUserSegment();

    String getExternalUserId();

    boolean isAllowed(Permission permission);
    Access check(Permission permission);

}
