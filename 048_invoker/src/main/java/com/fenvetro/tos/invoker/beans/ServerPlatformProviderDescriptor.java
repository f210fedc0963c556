/*
 * Defines one descriptor for the server platform provider service with no methods registered. Its
 * name string comes from getName(), which gives the class's fully qualified name.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.users.provider.ServerPlatformProviderService;

public class ServerPlatformProviderDescriptor extends BeanDescriptor {
    /**
     * This is the only instance, because the constructor is private.
     */
    public static final ServerPlatformProviderDescriptor INSTANCE = new ServerPlatformProviderDescriptor();

    private ServerPlatformProviderDescriptor() {
        super(51, ServerPlatformProviderService.class.getName(), ServerPlatformProviderService.class);
    }
}
