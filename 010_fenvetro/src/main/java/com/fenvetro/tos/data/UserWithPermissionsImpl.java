/*
 * Holds one user's identity and profile data along with the rule set that decides what the user
 * may do. Every permission check goes through check, which first asks the rule set about the
 * system permission once and remembers the answer. If that answer is allow, it grants everything;
 * otherwise it asks the rule set about the requested permission. isAllowed turns that result into
 * a boolean. It also keeps per-permission answers for support and staff permissions in a lazily
 * created map, while other permissions are checked again on every call. Both caches are transient,
 * so a deserialized copy starts empty and fills them again on use.
 */
package com.fenvetro.tos.data;

import com.fenvetro.security.auth.AuthUtils;
import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.AccessRuleSet;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.enums.UserStatus;
import com.fenvetro.tos.enums.UserType;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.permissions.SystemPermission;
import com.fenvetro.tos.permissions.chat.SupportPermission;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class UserWithPermissionsImpl implements Serializable, UserWithPermissions {

    private final UserVersion userVersion;
    private final DomainInfo domainInfo;
    private final String externalUserId;
    private final UserSegment userSegment;
    private final Set<IRoleInfo> roles;

    private final AccessRuleSet accessRuleSet;
    private final UserStatus status;
    private final UserType type;
    // Rules defined for the user
    private final Set<KeyValueRule> accessRules;

    /**
     * Null until the first check call, then holds whether the rule set allows the system
     * permission. Because it is transient, a deserialized instance recomputes it on its next
     * check.
     */
    private transient volatile Boolean isSystemAllowed;

    /**
     * Created on the first isAllowed call for a support or staff permission. After that it maps
     * each such permission to its first computed answer, so later changes in what check would
     * return are not seen for those permissions.
     */
    private transient volatile ConcurrentHashMap<Permission, Boolean> supportAndStaffPermissions;

    protected UserWithPermissionsImpl(UserVersion userVersion,
                                      UserStatus status, UserType type,
                                      DomainInfo domainInfo,
                                      UserSegment userSegment,
                                      String externalUserId,
                                      Collection<IRoleInfo> roles,
                                      @NotNull AccessRuleSet accessRuleSet,
                                      Set<KeyValueRule> definedRules) {
        this.status = status;
        this.type = type;
        this.userVersion = userVersion;
        this.domainInfo = domainInfo;
        this.userSegment = userSegment;
        this.externalUserId = externalUserId;
        // The TreeSet copy sorts the roles by their natural order. It drops roles that compare as
        // equal, and it throws if the elements are not mutually comparable. Later changes to the
        // caller's collection do not reach this set.
        this.roles = Collections.unmodifiableSet(new TreeSet<>(roles));
        this.accessRuleSet = accessRuleSet;
        // Copied into a HashSet so the caller's set can change afterwards without effect. A null
        // definedRules throws NullPointerException here.
        this.accessRules = Collections.unmodifiableSet(new HashSet<>(definedRules));
    }

    public Collection<KeyValueRule> getAccessRules() {
        return accessRules;
    }

    public UserStatus getStatus() {
        return status;
    }

    public UserType getType() {
        return type;
    }

    public Set<IRoleInfo> getRoles() {
        return roles;
    }

    /**
     * Returns the same object as getUserVersion, typed as its UserKey view.
     */
    public UserKey getUserKey() {
        return userVersion;
    }

    public UserVersion getUserVersion() {
        return userVersion;
    }

    public DomainInfo getDomainInfo() {
        return domainInfo;
    }

    /**
     * When the stored user code is a qualified login, AuthUtils extracts the bare login from it.
     * Any other code is returned unchanged.
     */
    public String getLoginName() {
        String code = getUserVersion().getUserCode();
        if (AuthUtils.isQualifiedLogin(code)) {
            return AuthUtils.getLogin(code);
        }
        return code;
    }

    public UserSegment getUserSegment() {
        return userSegment;
    }

    public String getExternalUserId() {
        return externalUserId;
    }

    public boolean isAllowed(Permission perm) {
        if (perm instanceof SupportPermission || perm instanceof StaffPermission) {
            if (supportAndStaffPermissions == null) {
                supportAndStaffPermissions = new ConcurrentHashMap<>();
            }
            // computeIfAbsent stores the boolean the first time a given permission is asked for. A
            // system-permission grant therefore gets cached as true for each permission looked up
            // here.
            return supportAndStaffPermissions.computeIfAbsent(perm, p -> check(p) == Access.ALLOW);
        } else {
            return check(perm) == Access.ALLOW;
        }
    }

    /**
     * Returns Access.ALLOW without consulting the rule set for perm when the system permission is
     * allowed. Otherwise it returns exactly what the rule set gives for perm, which can be a value
     * other than ALLOW.
     */
    public Access check(Permission perm) {
        // System permission grants everything; its result is cached after the first check
        if (isSystemAllowed == null)
            isSystemAllowed = accessRuleSet.check(SystemPermission.INSTANCE) == Access.ALLOW;
        if (isSystemAllowed)
            return Access.ALLOW;
        final Access access = accessRuleSet.check(perm);
        return access;
    }

    @Override
    public String toString() {
        // For user id 42, version 3 and user code "abc" this yields "UP#42<3> abc".
        return "UP#" + userVersion.getUserId() + "<" + userVersion.getVersion() + "> " + userVersion.getUserCode();
    }
}
