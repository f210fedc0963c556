/*
 * Stores the logged-in user's UserKey in a context and derives the user id, code and domain checks
 * from it, reading UserKey.UNDEFINED when nothing is stored. Each domain check takes the domain
 * that AuthUtils extracts from the user code and compares it, ignoring case, with a fixed domain
 * name.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.security.auth.AuthUtils;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.jetbrains.annotations.NonNls;

/**
 * Class represents a set of properties of the current (default) logged in user.
 */
public class CurrentUserProperty extends PropertyKey<UserKey> {
    public static final CurrentUserProperty KEY = new CurrentUserProperty();

    @NonNls
    private static final String TDA_DOMAIN = "TDA";

    @NonNls
    private static final String TDW_DOMAIN = "TDW";

    public static boolean isTDAUser(ContextDescriptor cd) {
        return TDA_DOMAIN.equalsIgnoreCase(AuthUtils.getDomain(KEY.getUserKey(cd).getUserCode()));
    }

    public static boolean isTDWUser(ContextDescriptor cd) {
        return TDW_DOMAIN.equalsIgnoreCase(AuthUtils.getDomain(KEY.getUserKey(cd).getUserCode()));
    }

    public int getUserId(ContextDescriptor cd) {
        return getUserKey(cd).getUserId();
    }

    public String getUserCode(ContextDescriptor cd) {
        return getUserKey(cd).getUserCode();
    }

    public UserKey getUserKey(ContextDescriptor cd) {
        UserKey uk = getValue(cd);
        return uk != null ? uk : UserKey.UNDEFINED;
    }

    public void setUserKey(ContextDescriptor cd, UserKey value) {
        // The key is passed through UserKey.toUserKey before it is stored, rather than being
        // stored as given.
        setValue(cd, UserKey.toUserKey(value));
    }

    @Override
    protected boolean shallFire(UserKey old_value, UserKey new_value) {
        // Null and UNDEFINED are treated as the same user, so a switch between them does not fire.
        UserKey uk1 = old_value != null ? old_value : UserKey.UNDEFINED;
        UserKey uk2 = new_value != null ? new_value : UserKey.UNDEFINED;
        return !uk1.equals(uk2);
    }
}
