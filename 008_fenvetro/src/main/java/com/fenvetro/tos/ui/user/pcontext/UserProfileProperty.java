/*
 * Singleton property key under which a context holds its UserProfile.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.UserProfile;

public class UserProfileProperty extends PropertyKey<UserProfile> {
    public static final UserProfileProperty KEY = new UserProfileProperty();
}
