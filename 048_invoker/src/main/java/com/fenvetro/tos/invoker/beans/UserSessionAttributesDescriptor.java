/*
 * Registers updateSessionAttributes of UserSessionAttributesService, which takes one
 * UpdateSessionAttributesRequest, on one descriptor instance under code 0x1F.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.users.session.UpdateSessionAttributesRequest;
import com.fenvetro.tos.users.session.UserSessionAttributesService;

public final class UserSessionAttributesDescriptor extends BeanDescriptor {

    public static final UserSessionAttributesDescriptor INSTANCE = new UserSessionAttributesDescriptor();

    public static final BeanMethod UPDATE_SESSION_ATTRIBUTES = INSTANCE.addMethod("updateSessionAttributes",
        UpdateSessionAttributesRequest.class);

    private UserSessionAttributesDescriptor() {
        // The service name is written as a string literal matching the imported class's fully
        // qualified name. Unlike getName(), it will not follow the class if the class is renamed
        // or moved.
        super(0x1F, "com.fenvetro.tos.users.session.UserSessionAttributesService", UserSessionAttributesService.class);
    }
}
