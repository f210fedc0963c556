package com.fenvetro.security.auth.permissions;

/**
 * Gives one access to one permission, and to the permissions it implies when allowed; NONE to
 * every other.
 */
public class BasicRule extends AbstractRule {
    private static final long serialVersionUID = 1L;

    private final Permission permission;
    private final Access access;

    public BasicRule(Permission permission, Access access) {
        this.permission = permission;
        this.access = access;
    }

    @Override
    public String getKey() {
        return permission.getName();
    }

    @Override
    public String getValue() {
        return access.name();
    }

    @Override
    public Access check(Permission p) {
        if (permission.equals(p))
            return access;
        if (permission instanceof ImplyingPermission && ((ImplyingPermission) permission).implies(p, access))
            return Access.ALLOW;
        return Access.NONE;
    }

    @Override
    public String getDescription() {
        return access + " " + permission.getDescription();
    }

    /**
     * The permission's name up to its last dot, e.g. "tos.general" for "tos.general.MULTIPLE_LOGIN".
     */
    @Override
    public String getContext() {
        String key = getKey();
        int dot = key.lastIndexOf('.');
        return dot > 0 ? key.substring(0, dot) : key;
    }
}
