/*
 * Registers the single method copyUserPreferences of UserPrefMigrationService on one descriptor
 * instance under code 0x38.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.users.UserPrefMigrationService;

import java.util.List;

public class UserPrefMigrationDescriptor extends BeanDescriptor {

    /** Instance of {@link UserPrefMigrationDescriptor}. */
    public static final UserPrefMigrationDescriptor INSTANCE = new UserPrefMigrationDescriptor();

    /**
     * The arguments are two ints, a boolean and a raw List, in that order. The two ints share a
     * type, so only their position tells them apart.
     */
    public static final BeanMethod COPY_USER_PREFERENCES = INSTANCE.addMethod("copyUserPreferences",
        int.class, int.class, boolean.class, List.class);

    private UserPrefMigrationDescriptor() {
        super(0x38, UserPrefMigrationService.class);
    }
}
