/*
 * Picks a client mode from a user's permissions by asking a permission-check function about each
 * mode's permission and taking the first that is allowed. resolveNotNull wraps this and
 * substitutes KEEP when no mode is allowed.
 */
package com.fenvetro.tos.permissions;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.UserWithPermissionsImpl;
import com.fenvetro.tos.permissions.cafe.CafeClientMode;
import com.fenvetro.tos.permissions.cafe.CafeClientPermission;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CafeClientPermissionResolver {

    private CafeClientPermissionResolver() {
    }

    @NotNull
    public static CafeClientMode resolveNotNull(UserPassport passport) {
        CafeClientMode mode = resolve(passport);
        return mode == null ? CafeClientMode.KEEP : mode;
    }

    @Nullable
    public static CafeClientMode resolve(UserPassport passport) {
        // The passport is cast to UserWithPermissionsImpl and its check method is used as the
        // lookup. A passport of any other runtime type throws ClassCastException here.
        return resolve((Function<CafeClientPermission, Access>) ((UserWithPermissionsImpl) (Object) passport)::check);
    }

    @Nullable
    public static CafeClientMode resolve(Function<CafeClientPermission, Access> function) {
        // Modes are tried in declaration order, so when several are allowed the earliest declared
        // one wins.
        for (CafeClientMode mode : CafeClientMode.values()) {
            if (function.apply(mode.getPermission()) == Access.ALLOW) {
                return mode;
            }
        }
        // Reached when no permission answers exactly ALLOW.
        return null;
    }
}
