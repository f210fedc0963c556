/*
 * Registers two refresh methods of UserRegistration on one descriptor instance under code 0x2D;
 * both take a String as their first argument.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.users.UserRegistration;

public class UserRegistrationDescriptor extends BeanDescriptor {

    /** Instance of {@link UserRegistrationDescriptor}. */
    public static final UserRegistrationDescriptor INSTANCE = new UserRegistrationDescriptor();

    /**
     * REFRESH_RELATIONSHIPS names the method "refreshUsersByAssignedAccount"; the string, not the
     * field name, identifies the method.
     */
    public static final BeanMethod REFRESH_RELATIONSHIPS = INSTANCE.addMethod(
        "refreshUsersByAssignedAccount", String.class);

    /**
     * Adds a DomainInfo and a primitive boolean after the String.
     */
    public static final BeanMethod REFRESH_USER = INSTANCE.addMethod(
        "refreshUser", String.class, DomainInfo.class, boolean.class);

    private UserRegistrationDescriptor() {
        super(0x2D, UserRegistration.class);
    }
}
