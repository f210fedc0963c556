/*
 * Creates the UserAccountManagementService descriptor and registers three methods. One takes a
 * UserKey; the other two take no arguments, given as empty Class arrays.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.accounts.UserAccountManagementService;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

public class UserAccountManagementDescriptor extends BeanDescriptor {
    public static final UserAccountManagementDescriptor INSTANCE = new UserAccountManagementDescriptor();
    public static final BeanMethod GET_USER_PASSPORT = INSTANCE.addMethod("getUserPassport", new Class[]{UserKey.class});
    public static final BeanMethod GET_ROLES_PASSPORTS = INSTANCE.addMethod("getRolesPassports", new Class[0]);
    public static final BeanMethod GET_CURRENT_PASSPORT = INSTANCE.addMethod("getCurrentPassport", new Class[0]);

    private UserAccountManagementDescriptor() {
        // Passes 49 with the service's class name and class object. This value differs from the
        // first argument of every other descriptor in these files.
        super(49, UserAccountManagementService.class.getName(), UserAccountManagementService.class);
    }
}
