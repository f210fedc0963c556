/*
 * Holds one shared placeholder passport for the undefined user key with status NEW.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.UserStatus;

public class UndefinedUserPassportHolder {
    public static final UserPassport UNDEFINED = UserPassportFactory.create(
            UserKey.UNDEFINED, UserStatus.NEW
    );
}
