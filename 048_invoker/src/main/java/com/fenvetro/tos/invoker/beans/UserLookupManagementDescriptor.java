/*
 * Creates the UserLookupManagementService descriptor with a single registered method, lookupUsers,
 * which takes one LookupUsersRequest.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.users.LookupUsersRequest;
import com.fenvetro.tos.users.UserLookupManagementService;

public class UserLookupManagementDescriptor extends BeanDescriptor {
    /**
     * Declared before LOOKUP_USERS because static initializers run in textual order and that
     * constant calls addMethod on it.
     */
    public static final UserLookupManagementDescriptor INSTANCE = new UserLookupManagementDescriptor();
    public static final BeanMethod LOOKUP_USERS = INSTANCE.addMethod("lookupUsers", new Class[]{LookupUsersRequest.class});

    private UserLookupManagementDescriptor() {
        super(52, UserLookupManagementService.class.getName(), UserLookupManagementService.class);
    }
}
