package com.fenvetro.tos.ui.user.config;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;

/**
 * Provides access to new user flag
 */
public class NewUserUtil {

    public static final PropertyKey<Boolean> IS_NEW_USER_KEY = new PropertyKey<>(); // True value is set if new user

    private NewUserUtil() {
    }

    /**
     * Checks if new user flag is set in specified PropertyContext.
     *
     * @param context PropertyContext instance to check flag
     * @return True if flag is set, false - otherwise
     */
    public static boolean isNewUser(PropertyContext context) {
        // An absent flag means the user is not new.
        Boolean isNewUser = IS_NEW_USER_KEY.getValue(context);
        return isNewUser != null && isNewUser;
    }

}
