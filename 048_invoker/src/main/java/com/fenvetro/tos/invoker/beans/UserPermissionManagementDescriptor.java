/*
 * Exposes findPermissionOwners, which takes a raw List, through its own descriptor under code
 * 0x3A. It still points at UserManagementService, the same service class that
 * UserManagementDescriptor registers under 0x11.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.users.UserManagementService;

import java.util.List;

public class UserPermissionManagementDescriptor extends BeanDescriptor {

    /** Instance of {@link UserPermissionManagementDescriptor}. */
    public static final UserPermissionManagementDescriptor INSTANCE = new UserPermissionManagementDescriptor();

    public static final BeanMethod FIND_PERMISSION_OWNERS =
        INSTANCE.addMethod("findPermissionOwners", List.class);

    private UserPermissionManagementDescriptor() {
        super(0x3A, UserManagementService.class);
    }
}
